package com.gardavex.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.gardavex.utils.L;

public class MDTaskService extends Service{
	public static final String TAG="MDPP_MDTaskService";
	private MDTaskManager mTaskManager;
	private IMDTaskCallBack mMDTaskCallBack;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private IMDTaskService.Stub mBinder = new IMDTaskService.Stub() {
		@Override
		public void startManage() throws RemoteException {
			mTaskManager.startManage();
		}
		
		@Override
		public void addTask(String[] url,String[] fname, long id, int deviceid)
				throws RemoteException {
			mTaskManager.addTask(url,fname, mMDTaskCallBack, id, deviceid);
		}
		@Override
		public void pauseTask(String[] url) throws RemoteException {
		}
		@Override
		public void deleteTask(String[] url) throws RemoteException {
		}
		@Override
		public void continueTask(String[] url) throws RemoteException {
		}
		@Override
		public void registerCallback(IMDTaskCallBack cb)
				throws RemoteException {
			mMDTaskCallBack = cb;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mTaskManager = new MDTaskManager(this);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.d(TAG,"onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	};
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent != null) {
			String action = intent.getAction();
			if (action!=null&&action.equals(IMDTaskService.class.getName())) {
				int type = intent.getIntExtra("type", -1);
				switch (type) {
				case 2:
					if (!mTaskManager.isRunning()) {
						mTaskManager.startManage();
					}else{
						L.d("reBroadcastAddAllTask");
					}
					break;
				case 6:
					if (!mTaskManager.isRunning()) {
						mTaskManager.startManage();
					}else{
						L.d("reBroadcastAddAllTask");
					}
					String[] url = intent.getStringArrayExtra("url");
					String[] fname = intent.getStringArrayExtra("fname");
					long id=intent.getLongExtra("id", -1);
					int targetId=intent.getIntExtra("deviceid", -1);
					mTaskManager.addTask(url,fname, mMDTaskCallBack, id, targetId);
					break;
				case 8:
					if (!mTaskManager.isRunning()) {
						mTaskManager.startManage();
					}else{
						L.d("reBroadcastAddAllTask");
					}
					long did=intent.getLongExtra("id", -1);
					String downloadInfo=intent.getStringExtra("download_info");
					int messageId = intent.getIntExtra("dowanload_messageid", -1);
					mTaskManager.addTask(downloadInfo, mMDTaskCallBack, did,messageId);
					break;
				case 3:
					String[] purl = intent.getStringArrayExtra("url");
					mTaskManager.pauseTask(purl, mMDTaskCallBack);
					break;
				case 4:
					long dpid=intent.getLongExtra("id", -1);
					mTaskManager.deleteTask(dpid);
					break;
				case 5:
					String [] crul = intent.getStringArrayExtra("url");
					mTaskManager.continueTask(crul);
					break;
				case 7:
					mTaskManager.close(mMDTaskCallBack);
					break;
				default:
					break;
				}
			}
		}
	}
}
