/*
 * Describes one file or text item inside a message: its name, size, local path, bytes transferred
 * so far, a numeric type, text content and its own transfer status. It is a plain holder, and each
 * field changes only through its setter.
 */
package com.gardavex.data;

//消息文件信息
public class MsgFileInfo {

	//文件名称
	private String fileName;
	//文件大小
	private long fileSize;
	//文件本地存储路径
	private String localPath;
	//文件传输大小
	private long transSize;
	//文件类型
	private int messageType = 1;
	//文件内容
	private String content = "";
	
	/**
	 * Each item starts as DOWNLOAD_ING, separately from the status kept on the enclosing MsgData.
	 */
	private MsgFileStatus status = MsgFileStatus.DOWNLOAD_ING;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getTransSize() {
		return transSize;
	}
	/**
	 * Not checked against fileSize, so a caller can store a transferred size larger than the file
	 * size.
	 */
	public void setTransSize(long transSize) {
		this.transSize = transSize;
	}
	public MsgFileStatus getStatus() {
		return status;
	}
	public void setStatus(MsgFileStatus status) {
		this.status = status;
	}
	
}
