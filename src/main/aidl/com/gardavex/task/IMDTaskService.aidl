package com.gardavex.task;

import com.gardavex.task.IMDTaskCallBack;

// 传输任务服务的接口
interface IMDTaskService {
	void startManage();
	void addTask(in String[] url, in String[] fname, long id, int deviceid);
	void pauseTask(in String[] url);
	void deleteTask(in String[] url);
	void continueTask(in String[] url);
	void registerCallback(IMDTaskCallBack cb);
}
