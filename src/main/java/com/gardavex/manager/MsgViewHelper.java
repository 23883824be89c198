/*
 * Builds MsgData records for outgoing files, incoming files and text messages, stores them through
 * MsgDataManager, and updates their progress and status in place. loadData must run before any
 * insert, so the manager has its file path set. Progress updates change the objects in the
 * manager's list directly and do not save to disk, while the two status methods also call
 * saveJsonFile. Each change asks the UI to refresh by sending message 0 to the handler passed to
 * initHandler, when one is set.
 */
package com.gardavex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavex.PushApplication;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgDevice;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.utils.FileUtils;
import com.gardavex.utils.SPUtils;
import com.gardavex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgViewHelper {

	private static MsgViewHelper mMsgViewHelper;
	/**
	 * Receives what 0 after every change; while it is null, changes are made without any refresh.
	 */
	private Handler mHandler;

	public static MsgViewHelper getInstance() {
		if (mMsgViewHelper == null) {
			mMsgViewHelper = new MsgViewHelper();
		}
		return mMsgViewHelper;
	}

	public void initHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Adds a message to the list that the main screen shows. With a handler set, the add runs on
	 * the handler's thread and its refresh follows at once, so no layout finds the list changed
	 * before its notify; later updates from the UI thread come after it and find the row.
	 */
	private void addMsg(final MsgData msgData) {
		Runnable add = new Runnable() {
			public void run() {
				MsgDataManager.getInstance().addJson(msgData);
				if (mHandler != null)
					mHandler.handleMessage(mHandler.obtainMessage(0));
			}
		};
		// Runs inline when there is no handler or when the caller is already on the handler's
		// looper, and otherwise posts the add to that looper.
		if (mHandler == null || mHandler.getLooper() == Looper.myLooper())
			add.run();
		else
			mHandler.post(add);
	}

	/**
	 * 插入上传消息
	 */
	public int insertUploadMsg(long id, String[] filePath) {
		// 获取对方手机
		MsgDevice device = new MsgDevice();
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		device.setDeviceName(sp.getToDeviceName());
		device.setDeviceId(sp.getToDeviceId());
		device.setDeviceType(sp.getToDeviceType());

		List<MsgFileInfo> list = new ArrayList<MsgFileInfo>();
		FileType type = FileType.FILE;
		int typecount = 0;
		long allsize = 0;
		for (int i = 0; i < filePath.length; i++) {
			File file = new File(filePath[i]);
			// Paths that do not exist are skipped, so the message may list fewer files than were
			// passed in.
			if (file.exists()) {
				FileType currType = FileUtils.getFileType(filePath[i]);
				if (typecount == 0 || !type.equals(currType)) {
					type = currType;
					typecount++;
				}
				MsgFileInfo fileInfo = new MsgFileInfo();
				fileInfo.setLocalPath(filePath[i]);
				// 2: 文件消息
				fileInfo.setMessageType(2);
				fileInfo.setFileName(file.getName());
				fileInfo.setFileSize(file.length());
				list.add(fileInfo);
				allsize += file.length();
			}
		}

		if (typecount > 1)
			type = FileType.FILE;

		long time = System.currentTimeMillis();

		MsgData msgData = new MsgData();
		msgData.setAllFileType(type);
		msgData.setDevice(device);
		msgData.setReceiveDate(time);
		msgData.setSendDate(time);
		msgData.setFileList(list);
		msgData.setId(id);
		msgData.setAllSize(allsize);
		msgData.setStatus(MsgFileStatus.UPLOAD_ING);
		msgData.setHasDisPlayContent(true);

		// Without a handler the message is built but never stored.
		if (mHandler != null) {
			addMsg(msgData);
		}

		return 1;
	}

	/**
	 * 插入下载消息
	 */
	public int insertDownloadMsgEx(long msgID, String[] mdFilesIDs,
			String[] filePaths, long[] fileLengths, String deviceName,
			int deviceID, int deviceType, long sendDate, boolean msgTag,
			boolean isPrepared) {
		// 获取对方手机

		MsgDevice device = new MsgDevice();

		device.setDeviceName(deviceName);
		device.setDeviceId(deviceID);
		device.setDeviceType(deviceType);

		List<MsgFileInfo> list = new ArrayList<MsgFileInfo>();
		FileType type = FileType.FILE;
		int typecount = 0;
		long allsize = 0;
		// The three arrays are parallel: filePaths and fileLengths are read at every index of
		// mdFilesIDs, so they must be at least as long.
		for (int i = 0; i < mdFilesIDs.length; i++) {
			MsgFileInfo fileInfo = new MsgFileInfo();
			// 2: 文件消息
			fileInfo.setMessageType(2);
			fileInfo.setLocalPath(filePaths[i]);
			// The file identifiers are kept in the content field of each entry.
			fileInfo.setContent(mdFilesIDs[i]);
			fileInfo.setFileName(Utils.getFileName(filePaths[i]));
			fileInfo.setFileSize(fileLengths[i]);
			list.add(fileInfo);

			FileType currType = FileUtils.getFileType(filePaths[i]);
			if (typecount == 0 || !type.equals(currType)) {
				type = currType;
				typecount++;
			}
			allsize += fileInfo.getFileSize();
		}

		if (typecount > 1)
			type = FileType.FILE;

		MsgData msgData = new MsgData();
		msgData.setReceiveDate(System.currentTimeMillis());
		msgData.setSendDate(sendDate);
		msgData.setFileList(list);
		msgData.setId(msgID);
		msgData.setHasDisPlayContent(true);
		msgData.setAllFileType(type);
		msgData.setDevice(device);
		msgData.setAllSize(allsize);
		msgData.setStatus(MsgFileStatus.DOWNLOAD_ING);
		// A prepared download starts as DOWNLOAD_PRE; updateDownloadMsgProcess switches it to
		// DOWNLOAD_ING on its first progress report.
		if (isPrepared) {
			msgData.setStatus(MsgFileStatus.DOWNLOAD_PRE);
		}

		addMsg(msgData);

		return 0;
	}

	/** 显示文本消息 **/
	public int insertText(long msgID, String text, String deviceName,
			int deviceID, int deviceType, MsgFileStatus status, long date) {
		MsgDevice device = new MsgDevice();

		device.setDeviceName(deviceName);
		device.setDeviceId(deviceID);
		device.setDeviceType(deviceType);

		List<MsgFileInfo> list = new ArrayList<MsgFileInfo>();
		MsgFileInfo fileInfo = new MsgFileInfo();
		// 1: 文本消息
		fileInfo.setMessageType(1);
		fileInfo.setContent(text);

		list.add(fileInfo);

		MsgData msgData = new MsgData();
		msgData.setReceiveDate(System.currentTimeMillis());
		msgData.setSendDate(date);
		msgData.setFileList(list);
		msgData.setId(msgID);
		msgData.setHasDisPlayContent(true);
		msgData.setDevice(device);
		msgData.setStatus(status);

		addMsg(msgData);

		return 0;
	}

	/**
	 * 更新上传消息
	 * 
	 * @param localPath
	 * @param process
	 * @return
	 */
	public int updateUploadMsgProcess(long msgid, String localPath,
			long process, long speed) {
		// Reads and changes the manager's shared list without taking its lock, and does not save.
		for (int i = 0; i < MsgDataManager.getInstance().getMsgData().size(); i++) {
			MsgData data = MsgDataManager.getInstance().getMsgData().get(i);
			if (data.getId() == msgid) {
				List<MsgFileInfo> list = data.getFileList();
				long allTransSize = 0;
				for (int j = 0; j < list.size(); j++) {
					MsgFileInfo fileInfo = list.get(j);
					// Only the file whose local path matches gets the new byte count. The total
					// sums every file's count: files of 100 and 50 bytes at 100 and 20 give 120.
					if (localPath.equals(fileInfo.getLocalPath())) {
						fileInfo.setTransSize(process);
						// A file counts as uploaded once its reported bytes equal its size
						// exactly; only failed or in-progress files are promoted.
						if (process == fileInfo.getFileSize()) {
							if (fileInfo.getStatus().equals(
									MsgFileStatus.UPLOAD_FAIL)
									|| fileInfo.getStatus().equals(
											MsgFileStatus.UPLOAD_ING)) {
								fileInfo.setStatus(MsgFileStatus.UPLOAD_SUCCESS);
							}
						}
					}
					allTransSize += fileInfo.getTransSize();
				}
				data.setAllTransSize(allTransSize);
				data.setNetSpeed(speed);
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
				break;
			}
		}

		return 0;
	}

	/**
	 * 更新下载消息 filename 下载的文件路径标识
	 * 
	 * @return
	 */
	public int updateDownloadMsgProcess(long msgid, String filename,
			long process, long speed) {
		for (int i = 0; i < MsgDataManager.getInstance().getMsgData().size(); i++) {
			MsgData data = MsgDataManager.getInstance().getMsgData().get(i);
			if (data.getId() == msgid) {
				// Every progress report sets the message itself back to DOWNLOAD_ING, whatever
				// status it had.
				data.setStatus(MsgFileStatus.DOWNLOAD_ING);
				List<MsgFileInfo> list = data.getFileList();
				long allTransSize = 0;
				for (int j = 0; j < list.size(); j++) {
					MsgFileInfo fileInfo = list.get(j);
					// Here the identifier to match is the local path, as with uploads.
					if (filename.equals(fileInfo.getLocalPath())) {
						fileInfo.setTransSize(process);
						if (process == fileInfo.getFileSize()) {
							if (fileInfo.getStatus().equals(
									MsgFileStatus.DOWNLOAD_ING)
									|| fileInfo.getStatus().equals(
											MsgFileStatus.DOWNLOAD_FAIL)) {
								fileInfo.setStatus(MsgFileStatus.DOWNLOAD_SUCESS);
							}
						}
					}
					allTransSize += fileInfo.getTransSize();
				}
				data.setAllTransSize(allTransSize);
				data.setNetSpeed(speed);
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
				break;
			}
		}

		return 0;
	}

	/**
	 * 更新消息传输状态
	 * 
	 * @param msgid
	 * @param status
	 * @return
	 */
	public int updateMsgStatus(long msgid, MsgFileStatus status) {
		for (int i = 0; i < MsgDataManager.getInstance().getMsgData().size(); i++) {
			MsgData data = MsgDataManager.getInstance().getMsgData().get(i);
			if (data.getId() == msgid) {
				data.setStatus(status);
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
				// Status changes are persisted, unlike progress.
				MsgDataManager.getInstance().saveJsonFile();
				break;
			}
		}
		return 0;
	}

	public void loadData(Context context) {
		MsgDataManager.getInstance().load(context);
	}

	/**
	 * 更新消息的传送状态及文件路径
	 * 
	 * @param msgid
	 * @param status
	 * @return
	 */
	public int updateDownMsgStatus(long msgid, MsgFileStatus status, String[] files) {
		for (int i = 0; i < MsgDataManager.getInstance().getMsgData().size(); i++) {
			MsgData data = MsgDataManager.getInstance().getMsgData().get(i);
			if (data.getId() == msgid) {
				data.setStatus(status);
				List<MsgFileInfo> infos = data.getFileList();
				// Paths are replaced by position, and only when the number given matches the
				// message's file count; otherwise the old paths stay.
				if (files != null && files.length == infos.size()) {
					for (int j = 0; j < files.length; j++) {
						infos.get(j).setLocalPath(files[j]);
					}
				}
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
				MsgDataManager.getInstance().saveJsonFile();
				break;
			}
		}
		return 0;
	}

}
