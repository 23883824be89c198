package com.gardavex.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.CallLog;
import android.widget.Toast;

import com.gardavex.data.MsgFileStatus;
import com.gardavex.manager.MsgViewHelper;
import com.gardavex.net.FileDownLoadAsyncTask;
import com.gardavex.net.FileUploadAsyncTask;
import com.gardavex.net.PushFileAsyncTask;
import com.gardavex.utils.L;
import com.gardavex.utils.NewMessageHelper;
import com.gardavex.utils.StorageUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class MDTaskManager extends Thread {

	public static final String TAG = "MDPP_MDTaskManager";
	private static final int MAX_TASK_COUNT = 100;
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 1;

	private Boolean isRunning = false;
	private Context mContext;
	private TaskQueue mTaskQueue;
	private List<MDTask> mDownloadingTasks;
	private List<MDTask> mPausingTasks;

	public MDTaskManager(Context context) {
		super();
		mContext = context;
		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new ArrayList<MDTask>();
		mPausingTasks = new ArrayList<MDTask>();
	}
	
	//启动线程
	public void startManage(){
		this.isRunning = true;
		start();
		checkUncompleteTasks();
		NewMessageHelper.getInstance(mContext);
		HandlerThread thread = createAliveHandlerThread();
		ContentResolver resolver = mContext.getContentResolver();
		//监听短信变化
		Uri uriSms = Uri.parse("content://sms/");
        Handler handler = new Handler(thread.getLooper());
		NewMessageHelper.getInstance(mContext).startRun();
		SmsContentObserver observer = new SmsContentObserver(handler, mContext);
		resolver.registerContentObserver(uriSms, true, observer);
		//监听通话变化
        Handler callHandler = new Handler(thread.getLooper());
		CallContentObserver callobserver = new CallContentObserver(callHandler, mContext);
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callobserver);
	}
	//监听短信内容
	class SmsContentObserver extends ContentObserver {
		private Context mContext;
		public SmsContentObserver(Handler handler, Context context) {
			super(handler);
			mContext = context;
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			NewMessageHelper.getInstance(mContext).notifyNewMessage(false);
		}
	}
	//监听通话内容
	class CallContentObserver extends ContentObserver {
		public CallContentObserver(Handler handler, Context context) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	}
	//创建线程
	private HandlerThread createAliveHandlerThread() {
		HandlerThread threadReturn = new HandlerThread("HandlerThread");
		threadReturn.start();
		int count = 500;
		int i = 0;
		// wait a bounded number of short sleeps for the thread to become alive
		while (!threadReturn.isAlive() && i++ < count) {
			try {
				TimeUnit.MICROSECONDS.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (i == count) {
			threadReturn = null;
		}
		return threadReturn;
	}
	
	//关闭
	public void close(IMDTaskCallBack mMDTaskCallBack) {
		this.isRunning = false;
		this.pauseAllTask(mMDTaskCallBack);
		stop();
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	@Override
	public void run() {
		super.run();
		while (isRunning) {
			MDTask task = mTaskQueue.poll();
			mDownloadingTasks.add(task);
			task.execute();
		}
	}
	//添加发送队列
	public void addTask(String[] url, String[] fnames,
			IMDTaskCallBack mMDTaskCallBack, long id, int deviceid) {
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_LONG).show();
		} else {
			//判断是否是重发
			long taskId = getTaskId();
			if (id != -1) {
				taskId = id;
				if (mMDTaskCallBack != null) {
					try {
						mMDTaskCallBack.updateStatus(id,
								MsgFileStatus.UPLOAD_ING.ordinal());
					} catch (RemoteException e) {
						L.e(e);
						e.printStackTrace();
					}
				}
			}
			MDTask task = newMDTask(taskId, url, fnames, mMDTaskCallBack,
					deviceid);
			if (id == -1) {
				broadcastAddTask(task.getFileNames(), mMDTaskCallBack, taskId);
			}
			addTask(task, mMDTaskCallBack, id);
		}
	}
	//添加到任务队列
	private void addTask(MDTask task, IMDTaskCallBack mMDTaskCallBack, long id) {
		mTaskQueue.offer(task);
		if (this.isAlive() == false) {
			startManage();
		}
	}

	private void broadcastAddTask(String[] url,
			IMDTaskCallBack mMDTaskCallBack, long id) {
		L.d(TAG, "AddTask");
		if (mMDTaskCallBack != null) {
			try {
				mMDTaskCallBack.insertUpload(id, url);
			} catch (RemoteException e) {
				L.e(e);
				e.printStackTrace();
			}
		}
	}
	
	public boolean hasTask(String url) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			MDTask task = mDownloadingTasks.get(i);
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			mTaskQueue.get(i);
		}
		return false;
	}

	public MDTask getTask(int position) {
		if (position >= mDownloadingTasks.size()) {
			return mTaskQueue.get(position - mDownloadingTasks.size());
		} else {
			return mDownloadingTasks.get(position);
		}
	}
	//获取队列任务数量
	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}
	//获取下载任务数量
	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}
	//获取暂停队列
	public int getPausingTaskCount() {
		return mPausingTasks.size();
	}
	//获取总数量
	public int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount()
				+ getPausingTaskCount();
	}
	
	private long getTaskId() {
		return System.currentTimeMillis();
	}
	//检查未完成任务
	public void checkUncompleteTasks() {}
	
	//暂停任务
	public synchronized void pauseTask(String[] url,
			IMDTaskCallBack mMDTaskCallBack) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			MDTask task = mDownloadingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				pauseTask(task, mMDTaskCallBack);
			}
		}
	}
	//暂停所有任务
	public synchronized void pauseAllTask(IMDTaskCallBack mMDTaskCallBack) {
		for (int i = 0; i < mTaskQueue.size(); i++) {
			MDTask task = mTaskQueue.get(i);
			mTaskQueue.remove(task);
			mPausingTasks.add(task);
		}
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			MDTask task = mDownloadingTasks.get(i);
			if (task != null) {
				pauseTask(task, mMDTaskCallBack);
			}
		}
	}
	//删除任务
	public synchronized void deleteTask(String[] url) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			MDTask task = mDownloadingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				task.onCancelled();
				completeTask(task);
				return;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			MDTask task = mTaskQueue.get(i);
			if (task != null && task.getUrl().equals(url)) {
				mTaskQueue.remove(task);
			}
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			MDTask task = mPausingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				mPausingTasks.remove(task);
			}
		}
	}
	//重新开始
	public synchronized void continueTask(String[] url) {
		for (int i = 0; i < mPausingTasks.size(); i++) {
			MDTask task = mPausingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				continueTask(task);
			}
		}
	}
	//暂停下载
	public synchronized void pauseTask(MDTask task,
			IMDTaskCallBack mMDTaskCallBack) {
		if (task != null) {
			task.onCancelled();
			try {
				mDownloadingTasks.remove(task);
				MDTask task1 = newMDTask(getTaskId(), task.getUrl(),
						task.getFileNames(), mMDTaskCallBack, -1);
				mPausingTasks.add(task1);
			} catch (Exception e) {
				L.e(e);
				e.printStackTrace();
			}

		}
	}
	//继续下载
	public synchronized void continueTask(MDTask task) {
		if (task != null) {
			mPausingTasks.remove(task);
			mTaskQueue.offer(task);
		}
	}
	//完成任务
	public synchronized void completeTask(MDTask task) {
		if (mDownloadingTasks.contains(task))
			mDownloadingTasks.remove(task);
	}

	private MDTask newMDTask(long id, String[] url, String[] fnames,
			final IMDTaskCallBack mMDTaskCallBack, final int targetDeviceId) {
		MDTaskListener taskListener = new MDTaskListener() {
			@Override
			public void updateProcess(MDTask task) {
				if (mMDTaskCallBack != null) {
					try {
						mMDTaskCallBack.updateUploadProcess(id,
								task.getCurFile(), task.getCurSize(),
								task.getNetworkSpeed());
					} catch (Exception e) {
						L.i(TAG, "MDTaskCallBack.updateProcess" + e.toString());
					}
				}
			}
			@Override
			public void pre(MDTask task) {
				if (mMDTaskCallBack != null) {
					try {
						mMDTaskCallBack.updateStatus(id,
								MsgFileStatus.UPLOAD_ING.ordinal());
					} catch (RemoteException e) {
						L.e(e);
						e.printStackTrace();
					}
				}
			}
			@Override
			public void finish(MDTask task, boolean success) {
				L.d(TAG,"task id=" + task.getId() + "_finish");
				if (success) {
					new PushFileAsyncTask(mContext, targetDeviceId,mMDTaskCallBack, id)
							.execute(task.getFileNames());
				} else {
					if (mMDTaskCallBack != null) {
						try {
							mMDTaskCallBack.updateStatus(id, MsgFileStatus.UPLOAD_FAIL.ordinal());
						} catch (RemoteException e) {
							L.e(e);
							e.printStackTrace();
						}
					}
					L.d(TAG,"task id=" + task.getId() + "_upload error");
				}
				completeTask(task);
			}
			@Override
			public void error(MDTask task, Throwable error) {
				L.e(TAG, error.getMessage());
				error.printStackTrace();
			}
		};
		return new FileUploadAsyncTask(mContext, fnames, taskListener, id);
	}
	
	//添加下载任务
	public void addTask(String downInfo, IMDTaskCallBack mMDTaskCallBack,
			long id, int messageId) {
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_LONG).show();
		} else {
			long taskId = getTaskId();
			boolean downloadAgain = false;
			if (id != -1) {
				taskId = id;
				downloadAgain = true;
				if (mMDTaskCallBack != null) {
					try {
						mMDTaskCallBack.updateStatus(id,
								MsgFileStatus.DOWNLOAD_ING.ordinal());
					} catch (RemoteException e) {
						L.e(e);
						e.printStackTrace();
					}
				}
			}
			MDTask task = newDownMDTask(taskId, downInfo, mMDTaskCallBack,
					downloadAgain, messageId);
			addTask(task, mMDTaskCallBack, taskId);
		}
	}
	//新增下载任务
	private MDTask newDownMDTask(long id, String downloadInfo,
			final IMDTaskCallBack mMDTaskCallBack, final boolean downloadAgain,
			final int messageId) {
		MDTaskListener taskListener = new MDTaskListener() {
			@Override
			public void updateProcess(MDTask task) {
				try {
					if (mMDTaskCallBack != null)
						mMDTaskCallBack.updateDownloadProcess(id,
								task.getCurFile(), task.getCurSize(),
								task.getNetworkSpeed());
					else {
						MsgViewHelper.getInstance().updateDownloadMsgProcess(id, task.getCurFile(),
								task.getCurSize(), task.getNetworkSpeed());
					}
				} catch (Exception e) {
					L.i(TAG, "MDTaskCallBack.updateProcess" + e.toString());
				}
			}
			@Override
			public void pre(MDTask task) {
				L.d(TAG,"pre");
				try {
					if (mMDTaskCallBack != null){
						if (!downloadAgain) {
							mMDTaskCallBack.insertDownload(id, task.getMd5s(),
									task.getLocalPaths(), task.getFileSizes(),
									task.getDeviceName(), task.getDeviceId(),
									task.getDeviceType(), task.getSendDate(),task.needPre);
						} else {
							MsgViewHelper.getInstance().updateDownMsgStatus(id,
									MsgFileStatus.DOWNLOAD_ING, task.getLocalPaths());
						}
					}else{
						MsgViewHelper.getInstance().loadData(mContext);
						MsgViewHelper.getInstance().insertDownloadMsgEx(id, task.getMd5s(),
								task.getLocalPaths(), task.getFileSizes(),
								task.getDeviceName(), task.getDeviceId(),
								task.getDeviceType(), task.getSendDate(),true,task.needPre);
					}
				} catch (Exception e) {
					L.e(e);
					e.printStackTrace();
				}
			}
			@Override
			public void finish(MDTask task, boolean success) {
				L.d(TAG,"finish");
				if (!task.mHasExists && !task.needPre()) {
					try {
						if (mMDTaskCallBack!=null) {
							// message type 1 is a text message
							if(task.getMsgType() == 1) {
								mMDTaskCallBack.insertDownloadText(id,
										task.getContextMsg(),
										task.getDeviceName(),
										task.getDeviceId(),
										task.getDeviceType(),
										task.getSendDate());
							}else if(success)
								mMDTaskCallBack.updateStatus(id,
										MsgFileStatus.DOWNLOAD_SUCESS.ordinal());
							else
								mMDTaskCallBack.updateStatus(id,
										MsgFileStatus.DOWNLOAD_FAIL.ordinal());
						}else{
							if(task.getMsgType() == 1) {
								MsgViewHelper.getInstance().loadData(mContext);
								MsgViewHelper.getInstance().insertText(id,
										task.getContextMsg(),
										task.getDeviceName(),
										task.getDeviceId(),
										task.getDeviceType(),
										MsgFileStatus.DOWNLOAD_TEXT,
										task.getSendDate());
							}else if(success)
								MsgViewHelper.getInstance().updateMsgStatus(id,
										MsgFileStatus.DOWNLOAD_SUCESS);
							else
								MsgViewHelper.getInstance().updateMsgStatus(id,
										MsgFileStatus.DOWNLOAD_FAIL);
						}
					} catch (Exception e) {
						L.e(e);
						e.printStackTrace();
					}
				} 
				completeTask(task);
			}
			@Override
			public void error(MDTask task, Throwable error) {
			}
		};
		return new FileDownLoadAsyncTask(mContext, downloadInfo, 
				taskListener,downloadAgain, id, messageId);
	}
	
	public void deleteTask(long taskid) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			MDTask task = mDownloadingTasks.get(i);
			if (task != null && task.getId() == taskid) {
				task.onCancelled();
				completeTask(task);
				return;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			MDTask task = mTaskQueue.get(i);
			if (task != null && task.getId() == taskid) {
				mTaskQueue.remove(task);
			}
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			MDTask task = mPausingTasks.get(i);
			if (task != null && task.getId() == taskid) {
				mPausingTasks.remove(task);
			}
		}
	}
	private class TaskQueue {
		private Queue<MDTask> taskQueue;
		public TaskQueue() {
			taskQueue = new LinkedList<MDTask>();
		}
		public void offer(MDTask task) {
			taskQueue.offer(task);
		}
		public MDTask poll() {
			while (true) {
				if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
					MDTask task = taskQueue.poll();
					if (task != null) {
						return task;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public MDTask get(int position) {
			if (position >= size()) {
				return null;
			}
			return ((LinkedList<MDTask>) taskQueue).get(position);
		}
		public int size() {
			return taskQueue.size();
		}
		public boolean remove(int position) {
			return taskQueue.remove(get(position));
		}
		public boolean remove(MDTask task) {
			return taskQueue.remove(task);
		}
	}
}
