package com.gardavex.data;

/**
 * MDServiceManager maps a raw status with values()[status], so each action must equal its ordinal.
 * Keep the declaration order matching the numbers.
 */
public enum MsgFileStatus {

	DOWNLOAD_ING(0),//下载ing
	DOWNLOAD_SUCESS(1),//下载完成
	DOWNLOAD_FAIL(2),//下载失败
	UPLOAD_ING(3),//上传ing
	UPLOAD_SUCCESS(4),//上传完成
	UPLOAD_FAIL(5),//上传失败
	DOWNLOAD_TEXT(6),//接受文本
	UPLOAD_TEXTSUCCESS(7),//上传文本完成
	UPLOAD_TEXTFAIL(8),//上传文本失败
	UPLOAD_TEXTING(9),//上传文本中
	DOWNLOAD_PRE(10); //预加载

	private final int action;
	
	private MsgFileStatus(int action) {
		this.action = action;
	}
	
	/**
	 * @return 取得 action的值。
	 */
	public int getAction() {
		return action;
	}
}
