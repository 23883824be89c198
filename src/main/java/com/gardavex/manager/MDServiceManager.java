/*
 * Sends transfer work to a task service through intents and binds to that service to receive its
 * callbacks. The add and restart methods build intents limited to this app's package. Their extras
 * carry a type, a direction, file paths or download info, and an id: -1 for new tasks, an existing
 * id for restarts. startService starts the service with type 2, binds it when no binder is held,
 * and registers mCallBack once connected. The callback forwards inserts, progress and status
 * changes to MsgViewHelper, and it reports analytics only after init has stored a Context.
 */
package com.gardavex.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.gardavex.PushApplication;
import com.gardavex.R;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.data.StatisticAction;
import com.gardavex.task.IMDTaskCallBack;
import com.gardavex.task.IMDTaskService;
import com.gardavex.utils.L;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.SPUtils;

public class MDServiceManager {
	private final String TAG = "MDServiceManager";
	private static MDServiceManager mMDServiceManager;
	private Context mContext;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static MDServiceManager getInstance() {
		if (mMDServiceManager == null) {
			mMDServiceManager = new MDServiceManager();
		}
		return mMDServiceManager;
	}

	public MDServiceManager() {
	}

	/**
	 * The stored context is what updateStatus and insertDownloadText check before sending
	 * analytics; until init runs, those events are skipped.
	 */
	public void init(Context context) {
		mContext = context;
	}


	
	/**
	 * Queues a new upload. The target device comes from the saved preference, not from a
	 * parameter. Extras are looked up by key, so key strings such as "up_dwon" must stay spelled
	 * exactly as they are wherever they are read.
	 */
	public void addMdppTask(Context context,int type,String upDown,String[] path) {
		Intent intent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("up_dwon",upDown);
		intent.putExtra("fname",path);		
		intent.putExtra("deviceid", PushApplication.getInstance().getSpUtil().getToDeviceId());
		intent.putExtra("id",-1L);		
		context.startService(intent);
	}

	/**
	 * Queues a new download described by one info string; unlike uploads, no device id is
	 * attached.
	 */
	public void addDownloadMdppTask(Context context, int type, String upDown,
			String info) {
		Intent intent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("up_dwon", upDown);
		intent.putExtra("download_info", info);
		intent.putExtra("id", -1L);
		context.startService(intent);
	}
	
	/**
	 * Re-queues an existing upload under the caller's id and device id instead of -1 and the saved
	 * device.
	 */
	public void restartMdppTask(Context context,int type,String upDown,String[] path,long id, int deviceid) {
		Intent intent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("up_dwon",upDown);
		intent.putExtra("fname",path);	
		intent.putExtra("id",id);	 
		intent.putExtra("deviceid", deviceid);
		context.startService(intent);
	}
	
	/**
	 * Re-queues an existing download under its id, again without a device id.
	 */
	public void restartDownloadMdppTask(Context context,int type,String upDown,String info,long id) {
        Intent intent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("up_dwon",upDown);
        intent.putExtra("download_info",info);
        intent.putExtra("id",id);
        context.startService(intent);
    }
	
	/**************************
	 * 
	 * BEGIN connect to mdpp service.
	 * 
	 **************************/

	private IMDTaskService mService;

	private final IMDTaskCallBack.Stub mCallBack = new IMDTaskCallBack.Stub() {
		public void insertUpload(long id, String[] uri) throws RemoteException {
			// The first upload reported turns the help flag off; the flag is written only when it
			// is still true.
			SPUtils sp = PushApplication.getInstance().getSpUtil();
			if (sp.showHelp()) {
				sp.setShowHelp(false);
			}
			MsgViewHelper.getInstance().insertUploadMsg(id, uri);
		}

		// 上传的进度回调
		public void updateUploadProcess(long id, String upLoadUrl,
				long hasTransSize, long speed) throws RemoteException {
			MsgViewHelper.getInstance().updateUploadMsgProcess(id, upLoadUrl,
					hasTransSize, speed);
		}

		// 消息的状态回调（下载，上传的）
		public void updateStatus(long id, int status) throws RemoteException {
			// The status int is used as an index into MsgFileStatus.values(), so it must match the
			// enum's declaration order. For example, 4 maps to UPLOAD_SUCCESS, and a value outside
			// 0..10 throws ArrayIndexOutOfBoundsException.
			L.i(TAG, "updateStatus id:" + id + ",status:" + status);
			MsgViewHelper.getInstance().updateMsgStatus(id,
					MsgFileStatus.values()[status]);
			if(mContext != null){
				// The message is looked up after MsgViewHelper has handled the update, and the
				// branch below tests the status stored on that message rather than the raw
				// argument.
				MsgData itemData = MsgDataManager.getInstance().getMsgDataByID(id);
				if (itemData != null) {
					MsgFileStatus itemStatus = itemData.getStatus();
					FileType filetype = itemData.getAllFileType();
					// Only the four finished upload and download states send an analytics event;
					// in-progress and text states send none.
					if (itemStatus.equals(MsgFileStatus.DOWNLOAD_FAIL)) {
						analytics(filetype, false, false);
					} else if (itemStatus.equals(MsgFileStatus.DOWNLOAD_SUCESS)) {
						analytics(filetype, true, false);
					} else if (itemStatus.equals(MsgFileStatus.UPLOAD_FAIL)) {
						analytics(filetype, false, true);
					} else if (itemStatus.equals(MsgFileStatus.UPLOAD_SUCCESS)) {
						analytics(filetype, true, true);
					}
				}
			}
		}

		// 接收的文件
		public int insertDownload(long id, String[] uri, String[] localPath,
				long[] completedSize, String fromName, int fromId,
				int fromType, long senddate,boolean needPre)
				throws RemoteException {
			L.i(TAG, "insert id:" + id + ",size:" + uri.length);
			// Returns whatever insertDownloadMsgEx returns to the calling service, passing false
			// for its flag argument and needPre through unchanged.
			return MsgViewHelper.getInstance().insertDownloadMsgEx(id,
					uri, localPath, completedSize, fromName, fromId, fromType,
					senddate,false,needPre);
		}

		// 下载的进度回调
		public void updateDownloadProcess(long id, String downloadUrl,
				long hasTransSize, long speed) throws RemoteException {
			MsgViewHelper.getInstance().updateDownloadMsgProcess(id,
					downloadUrl, hasTransSize, speed);
		}

		//接受的文本
		public int insertDownloadText(long id, String uri, String fromName,
				int fromId, int fromType, long senddate) throws RemoteException {
			if (mContext != null) {
				// The received-text event is sent before the text is inserted, and only when a
				// context has been set.
				NdAnalyticsHelper.onEvent(mContext, StatisticAction.ReceiveText.value(), mContext.getString(R.string.statistic_receivetext));
			}
			return MsgViewHelper.getInstance().insertText(id, uri, fromName,
					fromId, fromType, MsgFileStatus.DOWNLOAD_TEXT, senddate);
		}

		/**
		 * 统计
		 * 
		 * @param filetype
		 * @param isSuccess
		 * @param isUpload
		 */
		protected void analytics(FileType filetype, boolean isSuccess,
				boolean isUpload) {
			// Builds the event label as the file-type string followed by the success or fail
			// string. This method is reached only from updateStatus after its mContext check.
			String info = mContext.getString(R.string.statistic_success);
			if (!isSuccess) {
				info = mContext.getString(R.string.statistic_fail);
			}

			// A file type other than FILE, MUSIC, PICTURE or VIDEO sends no event.
			if (isUpload) {
				if (filetype.equals(FileType.FILE)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.PushFile.value(), mContext
									.getString(R.string.statistic_pushfile)
									+ info);

				} else if (filetype.equals(FileType.MUSIC)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.PushMusic.value(), mContext
									.getString(R.string.statistic_pushmusic)
									+ info);
				} else if (filetype.equals(FileType.PICTURE)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.PushImage.value(), mContext
									.getString(R.string.statistic_pushimage)
									+ info);
				} else if (filetype.equals(FileType.VIDEO)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.PushVideo.value(), mContext
									.getString(R.string.statistic_pushvideo)
									+ info);
				}
			} else {
				if (filetype.equals(FileType.FILE)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.ReceiveFile.value(), mContext
									.getString(R.string.statistic_receivefile)
									+ info);
				} else if (filetype.equals(FileType.MUSIC)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.ReceiveMusic.value(), mContext
									.getString(R.string.statistic_receivemusic)
									+ info);
				} else if (filetype.equals(FileType.PICTURE)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.ReceiveImage.value(), mContext
									.getString(R.string.statistic_receiveimage)
									+ info);
				} else if (filetype.equals(FileType.VIDEO)) {
					NdAnalyticsHelper.onEvent(mContext,
							StatisticAction.ReceiveVideo.value(), mContext
									.getString(R.string.statistic_receivevideo)
									+ info);
				}
			}
		}
	};

	public void startService(Context context) {
		Intent intent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
		// Starting the service with type 2 before binding lets it run as a started service rather
		// than only while bound.
		intent.putExtra("type", 2);
		context.startService(intent);
		if (mService == null) {
			Intent bindIntent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
			// Binding errors are logged and swallowed, so the method returns normally and mService
			// stays null.
			try {
				context.bindService(bindIntent, mServiceConn,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				L.e(e);
				e.printStackTrace();
			}
		}
	}

	public void unbindService(Context context) {
		try {
			// An unbind error is logged and ignored, for example when the connection was never
			// bound. mService is not reset here.
			context.unbindService(mServiceConn);
		} catch (Exception e) {
			L.e(e);
			e.printStackTrace();
		}
	}

	private ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the task interface, then registers mCallBack so the
			// service can report back. If registration fails, the error is logged and mService
			// remains set.
			mService = IMDTaskService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallBack);
			} catch (RemoteException e) {
				L.e(e);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Queues a download identified by a message id, stored under the key "dowanload_messageid"
	 * with that exact spelling.
	 */
	public void addDownloadMdppTask(Context context, int type, String upDown,
			int messageId) {
		Intent intent = new Intent(IMDTaskService.class.getName()).setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("up_dwon", upDown);
		intent.putExtra("dowanload_messageid", messageId);
		intent.putExtra("id", -1L);
		context.startService(intent);
	}

	/**************************
	 * 
	 * END.
	 * 
	 **************************/
}
