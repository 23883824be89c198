/*
 * Holds one message record: its title, its list of file entries, the peer device, send and receive
 * times, a status, total and transferred byte counts, a speed and a WAN/LAN flag. Every field is
 * set on its own through plain setters. Nothing here derives allSize, allTransSize or status from
 * the file entries, so callers must keep them consistent.
 */
package com.gardavex.data;

import java.util.ArrayList;
import java.util.List;

//消息流
public class MsgData {

	//消息ID
	private long id;
	//消息标题
	private String title = "";
	//消息内容列表
	private List<MsgFileInfo> contentList = new ArrayList<MsgFileInfo>();
	//信息来源/去向的设备
	private MsgDevice device = new MsgDevice();
	//消息推送时间
	private long sendDate = 0;
	//消息接受时间
	private long receiveDate = 0;
	private boolean hasDisPlayContent = false;
	//消息状态
	private MsgFileStatus status = MsgFileStatus.DOWNLOAD_ING;
	//总文件大小
	private long allSize;
	//已传输文件大小
	private long allTransSize;
	//速度
	private long netSpeed;
	//发送的文件类型
	private FileType AllFileType = FileType.FILE;
	//传输网络类型   true广域网   false局域网
	private boolean isWan;
	public FileType getAllFileType() {
		return AllFileType;
	}
	public void setAllFileType(FileType allFileType) {
		AllFileType = allFileType;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAllTransSize() {
		return allTransSize;
	}
	public void setAllTransSize(long allTransSize) {
		this.allTransSize = allTransSize;
	}
	public MsgFileStatus getStatus() {
		return status;
	}
	public void setStatus(MsgFileStatus status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public MsgDevice getDevice() {
		return device;
	}
	public void setDevice(MsgDevice device) {
		this.device = device;
	}
	public long getSendDate() {
		return sendDate;
	}
	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}
	public long getReceiveDate() {
		return receiveDate;
	}
	public void setReceiveDate(long receiveDate) {
		this.receiveDate = receiveDate;
	}
	public boolean isHasDisPlayContent() {
		return hasDisPlayContent;
	}
	public void setHasDisPlayContent(boolean hasDisPlayContent) {
		this.hasDisPlayContent = hasDisPlayContent;
	}
	/**
	 * Returns the live list, not a copy, so adding or removing entries changes this message and
	 * what getAllCount reports.
	 */
	public List<MsgFileInfo> getFileList() {
		return contentList;
	}
	/**
	 * Keeps the passed list object itself, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setFileList(List<MsgFileInfo> contentList) {
		this.contentList = contentList;
	}
	/**
	 * The count comes only from the list size. For example, three file entries give 3, whatever
	 * allSize holds.
	 */
	public int getAllCount() {
		return contentList.size();
	}

	public long getAllSize() {
		return allSize;
	}
	public void setAllSize(long allSize) {
		this.allSize = allSize;
	}
	public void setNetSpeed(long speed) {
		this.netSpeed = speed;
		
	}
	public long getNetSpeed() {
		return netSpeed;
	}
	public boolean isWan() {
		return isWan;
	}
	public void setWan(boolean isWan) {
		this.isWan = isWan;
	}
	
}
