/*
 * Keeps the list of pushed and sent messages in memory and mirrors it to a per-user JSON file,
 * receive.json, under the app's files directory. load must run first: it creates the directories,
 * fixes FILESNAME and reads the saved array back through parseJsonFile and parseJson. Each add or
 * delete changes mList inside the lock and then rewrites the whole file with saveJsonFile, which
 * turns every message back into JSON through getJsonInfo. getJsonInfo writes the same
 * custom_content shape that parseJson reads, so a saved list loads back in the same form.
 */
package com.gardavex.manager;

import android.content.Context;
import android.os.Environment;

import com.gardavex.PushApplication;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgDevice;
import com.gardavex.data.MsgFileInfo;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.utils.FileUtils;
import com.gardavex.utils.L;
import com.gardavex.utils.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  消息下载数据保存
 * 
 */
public class MsgDataManager {

	private final String FILENAME = "receive.json";
	// 每次最多保存200条消息
	private final int MAXNUM = 200;
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static MsgDataManager mMsgDataManager;
	private ArrayList<MsgData> mList = new ArrayList<MsgData>();
	private String FILESNAME;
	private Context mContext;
	/**
	 * load replaces this with a path under the external storage directory, then appends the user
	 * id to it.
	 */
	private String FILEDIR = "/sdcard/mdpp/";

	public MsgDataManager() {
	}

	public static MsgDataManager getInstance() {
		if (mMsgDataManager == null) {
			mMsgDataManager = new MsgDataManager();
		}
		return mMsgDataManager;
	}

	/**
	 * Guards structural changes to mList; saveJsonFile and writetoFile synchronize on the instance
	 * instead.
	 */
	private Object lock = new Object();

	public void load(Context c) {

		mContext = c;

		SPUtils sp = PushApplication.getInstance().getSpUtil();
		FILEDIR = Environment.getExternalStorageDirectory() + "/mdpp/";

		File file = new File(FILEDIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		FILEDIR = Environment.getExternalStorageDirectory() + "/mdpp/"
				+ sp.getUserId() + "/";

		file = new File(FILEDIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		// The JSON file itself lives here, per user, under the app's own files directory rather
		// than under FILEDIR.
		File file3 = new File("/data/data/" + mContext.getPackageName()
				+ "/files");
		if (!file3.exists()) {
			file3.mkdirs();
		}

		file3 = new File("/data/data/" + mContext.getPackageName()
				+ "/files/" + sp.getUserId() + "");
		if (!file3.exists()) {
			file3.mkdirs();
		}

		FILESNAME = file3.getPath() + "/" + FILENAME;

		// A parse failure is only logged, so mList keeps whatever it held before, empty on first
		// use.
		try {
			mList = parseJsonFile(FILESNAME);
		} catch (Exception e) {
			L.e(e);
			e.printStackTrace();
		}

	}

	public ArrayList<MsgData> getMsgData() {
		return mList;
	}

	/**
	 * A missing file gives an empty list. Lines are joined without separators before parsing; an
	 * IOException while reading is logged, and the partial text is still parsed.
	 */
	public ArrayList<MsgData> parseJsonFile(String fileName) throws Exception {
		File file = new File(fileName);
		if (!file.exists()) {
			return new ArrayList<MsgData>();
		}

		StringBuilder builder = new StringBuilder();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(new FileInputStream(
					file)));

			String tempString = null;
			while ((tempString = bf.readLine()) != null) {// 循环读取
				builder.append(tempString);
			}
		} catch (IOException e) {
			L.e(e);
			e.printStackTrace();
		} finally {
			if (bf != null) {
				bf.close();
			}
		}

		return parseJson(builder.toString());
	}

	/**
	 * 解析json 文件
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	private ArrayList<MsgData> parseJson(String json) throws Exception {
		// Throws if the text is not a JSON array. This fails the whole call, while a bad element
		// only loses itself in the loop below.
		JSONArray allData = new JSONArray(json);

		ArrayList<MsgData> list = new ArrayList<MsgData>();

		int count = allData.length();

		for (int i = 0; i < count; i++) {
			try {
				MsgData msgData = new MsgData();
				JSONObject data = allData.getJSONObject(i);
				JSONObject customData = data.getJSONObject("custom_content");
				// from, title and has_display_content are required: if any is absent, the
				// element's exception is caught below and that message is skipped.
				JSONObject from = customData.getJSONObject("from");

				msgData.setTitle(customData.getString("title"));

				if (customData.has("id")) {
					msgData.setId(customData.getLong("id"));
				}

				if (customData.has("is_wan")) {
					msgData.setWan(customData.getBoolean("is_wan"));
				}

				if (customData.has("fileStatus")) {
					// The stored number is used directly as an index into MsgFileStatus.values().
					MsgFileStatus fileStatus = MsgFileStatus.values()[(Integer) customData
							.get("fileStatus")];
					msgData.setStatus(fileStatus);

					// 任务第一次运行, 将上次下载的状态为正在下载转成下载失败
					if (msgData.getStatus().equals(MsgFileStatus.DOWNLOAD_ING)) {
						msgData.setStatus(MsgFileStatus.DOWNLOAD_FAIL);
					}

					// 任务第一次运行, 上次上传状态为正在上传状态, 转成上传失败
					if (msgData.getStatus().equals(MsgFileStatus.UPLOAD_ING)) {
						msgData.setStatus(MsgFileStatus.UPLOAD_FAIL);
					}

					// A text upload still in progress is turned into a failure at message level
					// only; the per-file check below does not test this status.
					if (msgData.getStatus().equals(
							MsgFileStatus.UPLOAD_TEXTING)) {
						msgData.setStatus(MsgFileStatus.UPLOAD_TEXTFAIL);
					}
				}

				if (customData.has("send_date")) {
					msgData.setSendDate(customData.getLong("send_date"));
				}

				if (customData.has("receive_date")) {
					msgData.setReceiveDate(customData.getLong("receive_date"));
				}

				msgData.setHasDisPlayContent(customData
						.getBoolean("has_display_content"));

				FileType allFileType = FileType.FILE;
				if (customData.has("contents")) {

					JSONArray contents = customData.getJSONArray("contents");

					int from_device_id = from.getInt("device_id");
					String from_device_name = from.getString("device_name");
					int from_device_type = from.getInt("device_type");

					MsgDevice device = new MsgDevice();
					device.setDeviceName(from_device_name);
					device.setDeviceId(from_device_id);
					device.setDeviceType(from_device_type);
					msgData.setDevice(device);

					int contentsCount = contents.length();
					List<MsgFileInfo> contentList = new ArrayList<MsgFileInfo>();
					long allSize = 0;
					int typecount = 0;

					for (int j = 0; j < contentsCount; j++) {
						MsgFileInfo msgcontent = new MsgFileInfo();
						JSONObject contentJson = contents.getJSONObject(j);
						int messagetype = contentJson.getInt("message_type");
						if (contentJson.has("content")) {
							msgcontent.setContent(contentJson.getString("content"));
						}
						if (messagetype == 2) {
							// content_info holds a JSON object encoded as a string, as getJsonInfo
							// writes it, so it is parsed a second time here.
							JSONObject fileJson = new JSONObject(
									contentJson.getString("content_info"));
							String filename = fileJson.getString("file_name");
							FileType type = FileUtils.getFileType(filename);
							// typecount starts at 1 for the first file and rises each time a
							// file's type differs from the previous one. Two files of one type
							// keep that type; types A, B give 2, and A, B, A give 3, so the check
							// below falls back to FILE.
							if (typecount == 0 || !type.equals(allFileType)) {
								allFileType = type;
								typecount++;
							}
							msgcontent.setFileName(filename);
							msgcontent.setFileSize(fileJson.getLong("file_size"));

							if (fileJson.has("localpath")) {
								msgcontent.setLocalPath(fileJson
										.getString("localpath"));
							}

							allSize += msgcontent.getFileSize();
							if (fileJson.has("fileStatus")) {
								MsgFileStatus fileStatus = MsgFileStatus
										.values()[(Integer) fileJson
										.get("fileStatus")];
								msgcontent.setStatus(fileStatus);

								// 任务第一次运行, 将上次下载的状态为正在下载转成下载失败
								if (msgcontent.getStatus().equals(
										MsgFileStatus.DOWNLOAD_ING)) {
									msgcontent
											.setStatus(MsgFileStatus.DOWNLOAD_FAIL);
								}

								// 任务第一次运行, 上次上传状态为正在上传状态, 转成上传失败
								if (msgcontent.getStatus().equals(
										MsgFileStatus.UPLOAD_ING)) {
									msgcontent
											.setStatus(MsgFileStatus.UPLOAD_FAIL);
								}
							}
						}
						msgcontent.setMessageType(messagetype);
						contentList.add(msgcontent);
					}

					if (typecount > 1)
						allFileType = FileType.FILE;// 多个文件

					msgData.setAllFileType(allFileType);
					msgData.setFileList(contentList);
					msgData.setAllSize(allSize);
				}
				list.add(msgData);
			} catch (Exception e) {
				L.e(e);
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 添加data 到 第一个位置
	 * 
	 * @param data
	 */
	public void addJson(MsgData data) {
		// Inserting at 0 keeps newest first. With 200 stored, one add makes 201 and the last,
		// oldest entry is removed.
		synchronized (lock) {
			mList.add(0, data);
			if (mList.size() > MAXNUM)
				mList.remove(mList.size() - 1);
			saveJsonFile();
		}
	}

	/**
	 * 添加data列表到第一到第size个位置
	 * 
	 * @param dataList
	 */
	public void addJson(ArrayList<MsgData> dataList) {
		synchronized (lock) {
			mList.addAll(0, dataList);
			// A loop rather than one removal, because the inserted list can push the size more
			// than one past the cap.
			while (mList.size() > MAXNUM)
				mList.remove(mList.size() - 1);
			saveJsonFile();
		}
	}

	public void deleteJson(MsgData data) {
		synchronized (lock) {
			// Removes the first entry equal to data by MsgData's equals, and rewrites the file
			// even if nothing matched.
			mList.remove(data);
			saveJsonFile();
		}
	}

	public void deleteJson(int index) {
		synchronized (lock) {
			if (index >= 0 && index < mList.size()) {
				mList.remove(index);
				saveJsonFile();
			}
		}
	}

	/**
	 * 根据ID删除消息
	 */
	public void deleteById(long id, boolean deleFile) {
		synchronized (lock) {
			for (int i = 0; i < mList.size(); i++) {
				// Matches by message id. Only the first match is removed, and the file is saved
				// whether or not one was found.
				if (mList.get(i).getId() == id) {
					if (deleFile) {
						deleteCacheFile(mList.get(i));
					}
					mList.remove(i);
					break;
				}
			}
			saveJsonFile();
		}
	}

	private void deleteCacheFile(MsgData data) {

		// Local files are removed only for download states; files of uploads and other states stay
		// on disk.
		if (data.getStatus().equals(MsgFileStatus.DOWNLOAD_FAIL)
				|| data.getStatus().equals(MsgFileStatus.DOWNLOAD_SUCESS)
				|| data.getStatus().equals(MsgFileStatus.DOWNLOAD_ING)) {
			List<MsgFileInfo> fileList = data.getFileList();
			for (int j = 0; j < fileList.size(); j++) {
				try {
					File file = new File(fileList.get(j).getLocalPath());
					file.delete();
				} catch (Exception e) {
					L.e(e);
					e.printStackTrace();
				}

			}
		}
	}

	public void deleteJson(ArrayList<MsgData> dataList) {
		synchronized (lock) {
			mList.removeAll(dataList);
			saveJsonFile();
		}
	}

	/**
	 * 保存list 到文件
	 */
	public synchronized void saveJsonFile() {
		JSONArray allData = new JSONArray();
		int count = mList.size();
		for (int i = 0; i < count; i++) {
			try {
				JSONObject customdata = getJsonInfo(mList.get(i));
				allData.put(customdata);
			} catch (Exception e) {
				L.e(e);
				e.printStackTrace();
			}
		}
		writetoFile(FILESNAME, allData.toString());
	}

	private synchronized void writetoFile(String fileName, String content) {

		FileOutputStream fos = null;

		try {
			File file = new File(fileName);
			// Opens the file without append, so each save replaces the previous contents in full.
			fos = new FileOutputStream(file);
			fos.write(content.getBytes());
		} catch (Exception e) {
			L.e(e);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				L.e(e);
				e.printStackTrace();

			}
		}
	}

	/**
	 * 获取定制接口数据
	 * 
	 * @param custjson
	 * @return
	 */
	public MsgData getMsgData(String custjson) {
		try {
			synchronized (lock) {
				// Wraps the single object in brackets so parseJson can read it. Returns null when
				// the text does not parse or its one element is skipped.
				ArrayList<MsgData> list = parseJson("[ " + custjson + " ]");
				if (list.size() >= 1)
					return list.get(0);
			}
		} catch (Exception e) {
			L.e(e);
			e.printStackTrace();
		}
		return null;
	}

	public MsgData getMsgDataByID(long id) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getId() == id) {
				return mList.get(i);
			}
		}
		return null;
	}

	public JSONObject getJsonInfo(MsgData msgData) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("title", msgData.getTitle());
		data.put("id", msgData.getId());
		data.put("send_date", msgData.getSendDate());
		data.put("receive_date", msgData.getReceiveDate());
		data.put("has_display_content", msgData.isHasDisPlayContent());
		data.put("fileStatus", msgData.getStatus().getAction());
		data.put("is_wan", msgData.isWan());
		JSONObject from = new JSONObject();
		from.put("device_id", msgData.getDevice().getDeviceId());
		from.put("device_name", msgData.getDevice().getDeviceName());
		from.put("device_type", msgData.getDevice().getDeviceType());

		// Contents are written only when display content is flagged. Non-file entries get an empty
		// content_info string, which parseJson ignores because it reads content_info only for
		// message type 2.
		if (msgData.isHasDisPlayContent()) {
			JSONArray contents = new JSONArray();
			List<MsgFileInfo> contentList = msgData.getFileList();
			for (int j = 0; j < contentList.size(); j++) {
				JSONObject contentObj = new JSONObject();
				MsgFileInfo content = contentList.get(j);
				int msgType = content.getMessageType();
				contentObj.put("message_type", msgType);
				contentObj.put("content", content.getContent());
				if (msgType == 2) {
					JSONObject fileJson = new JSONObject();
					fileJson.put("file_name", content.getFileName());
					fileJson.put("localpath", content.getLocalPath());
					fileJson.put("file_size", content.getFileSize());
					fileJson.put("fileStatus", content.getStatus().getAction());
					contentObj.put("content_info", fileJson.toString());
				} else {
					contentObj.put("content_info", "");
				}
				contents.put(contentObj);
			}

			data.put("contents", contents);
		}
		data.put("from", from);
		JSONObject customdata = new JSONObject();
		customdata.put("custom_content", data);
		return customdata;
	}

	// 根据ID删除消息
	public void deleteJson(Long id, boolean isDeleteFile) {
		synchronized (lock) {
			for (int i = 0; i < mList.size(); i++) {
				MsgData data = mList.get(i);
				// id is unboxed for the comparison with the long id.
				if (data.getId() == id) {
					if (isDeleteFile) {
						deleteCacheFile(data);
					}
					// Calls the deleteJson(MsgData) overload while this thread already holds lock,
					// which works because Java monitors are reentrant.
					deleteJson(data);
					break;
				}
			}
		}
	}

	/**
	 * 判断某条消息是否已存在
	 * 
	 * @param msgData
	 * @return
	 */
	public boolean exists(MsgData msgData) {
		if (msgData != null) {
			synchronized (lock) {
				for (int i = 0; i < mList.size(); i++) {
					MsgData data = mList.get(i);
					// Two messages count as the same when they share the sending device id and
					// send date; the message id is not compared.
					if (data.getDevice().getDeviceId() == msgData.getDevice()
							.getDeviceId()
							&& data.getSendDate() == msgData.getSendDate()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
