package com.gardavex.task;

// 任务服务回调给界面的接口
interface IMDTaskCallBack {
	void insertUpload(long id, in String[] uri);
	void updateUploadProcess(long id, String upLoadUrl, long hasTransSize, long speed);
	void updateStatus(long id, int status);
	int insertDownload(long id, in String[] uri, in String[] localPath, in long[] completedSize,
			String fromName, int fromId, int fromType, long senddate, boolean needPre);
	void updateDownloadProcess(long id, String downloadUrl, long hasTransSize, long speed);
	int insertDownloadText(long id, String uri, String fromName, int fromId, int fromType, long senddate);
}
