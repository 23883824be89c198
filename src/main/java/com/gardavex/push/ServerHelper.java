/*
 * Talks to a single push server over HTTP. Each public operation builds a JSON request of the form
 * {"method": ..., "arg": {...}} and sends it through HttpRequest, which DES3-encrypts and
 * Base64-encodes the body, POSTs it to mUrl and decodes the reply into a StringBuilder; the
 * operation then parses fields out of that reply JSON. Client state (device id, session id, user
 * id, device name, the encoded sk and the last upload MD5) lives in the SPUtils object taken from
 * PushApplication: the request builders read it and the response handlers write it. Calls must
 * happen in order: Register stores device_id, Authorize needs a nonzero device id and stores
 * session_id, and the push methods refuse to send while the session id is not positive. Network
 * and parse failures are not thrown but logged and turned into false, "", "error", a partial list
 * or a partly filled VersionInfo.
 */
package com.gardavex.push;

import android.content.Context;

import com.gardavex.PushApplication;
import com.gardavex.data.Device;
import com.gardavex.data.DeviceType;
import com.gardavex.data.VersionInfo;
import com.gardavex.encoder.Base64;
import com.gardavex.encoder.DES3;
import com.gardavex.net.IconUploadHelper;
import com.gardavex.utils.L;
import com.gardavex.utils.MD5Utils;
import com.gardavex.utils.SPUtils;
import com.gardavex.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHelper {
	public static final String TAG = "MDPP_ServerHelper";
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	public static final String SEND_MSG_ERROR = "send_msg_error";
	/**
	 * Read from the "gardavex.server" system property when the class loads, with a built-in
	 * fallback address. It is public and non-final, so it can be reassigned at run time, and every
	 * request method passes its current value to HttpRequest.
	 */
	public static String mUrl = System.getProperty("gardavex.server", "http://203.0.113.10:30888");
	/**
	 * HttpURLConnection takes milliseconds, so 300000 allows five minutes for the connect phase
	 * and five minutes for each read, and the calling thread blocks for that long at most per
	 * phase.
	 */
	private static final int HTTP_READ_TIMEOUT = 300000;
	private static final int HTTP_CONNECT_TIMEOUT = 300000;

	/**
	 * A stored device id of 0 means the device is not yet registered, so registration runs first
	 * and Authorize runs only if registration succeeded. Otherwise it goes straight to Authorize.
	 * Returns false when either step fails.
	 */
	public static boolean RegisterAndAuthorize(String deviceName) {
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if (sp.getDeviceId() == 0) {
			if (Register(deviceName)) {
				return Authorize();
			}
		} else {
			return Authorize();
		}

		return false;
	}

	/**
	 * An empty name falls back to the model name. The stored bd user id must be non-empty. The
	 * name is written to the store before GetRegisterJson runs because that builder reads it from
	 * there. On success the server's device_id is stored. A missing or non-integer field,
	 * including the empty reply left by a failed request, raises JSONException and yields false.
	 */
	public static boolean Register(String deviceName) {
		if ("".equals(deviceName)) {
			deviceName = Utils.GetModelName();
		}
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if ("".equals(sp.getBdUserId())) {
			L.e(TAG, "Register getBdUserId empty");
			return false;
		} else {
			sp.setDeviceName(deviceName);
			String userJsonString = GetRegisterJson();
			StringBuilder postResult = new StringBuilder();
			// HttpRequest always returns 0, so success is judged only by whether the reply parses
			// and has the expected fields; the same holds for every caller below.
			HttpRequest(mUrl, userJsonString, postResult);
			try {
				JSONObject jsonResult = new JSONObject(postResult.toString());
				sp.setDeviceId(jsonResult.getInt("device_id"));
				return true;
			} catch (JSONException e) {
				L.e(TAG, "Catch Register Error");
			}

			return false;
		}
	}

	/**
	 * The "sk" value is stored as the Base64 text of its DES3-CBC encryption, not as received, and
	 * session_id replaces the stored session. The catch takes Exception because getBytes and the
	 * DES3 call can throw non-JSON exceptions, and any of them leaves the old session in place and
	 * returns false.
	 */
	public static boolean Authorize() {
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if (sp.getDeviceId() == 0) {
			L.e(TAG, "Authorize getDeviceId 0");
			return false;
		} else {
			String userJsonString = GetAuthorizeJson();
			StringBuilder postResult = new StringBuilder();
			HttpRequest(mUrl, userJsonString, postResult);
			try {
				JSONObject jsonResult = new JSONObject(postResult.toString());
				String sk = jsonResult.getString("sk");
				byte[] bSK = sk.getBytes("UTF-8");
				String ecdesSK = Base64.encode(DES3.des3EncodeCBC(bSK));
				sp.setSK(ecdesSK);
				sp.setSessionId(jsonResult.getInt("session_id"));
				L.d(TAG, "SessionId updated");
				return true;
			} catch (Exception e) {
				L.e(TAG, "Catch Authorize Error");
			}

			return false;
		}
	}

	/**
	 * Returns one of three values for the local file: the server's objectUrl when isExists is
	 * false (the file must be uploaded there), "" when the server already has it, and "error" when
	 * the reply cannot be parsed. Building the request also stores the file's MD5 as the upload
	 * MD5. PushMirrorMessage depends on this three-way result.
	 */
	public static String GetServerFileInfo(String fileName) {
		String argString = GetServerFileMD5Json(fileName);
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		try {
			JSONObject json = new JSONObject(message.toString());
			Boolean isExists = json.getBoolean("isExists");
			if (!isExists) {
				L.d("PushFileInfo", "fileName=" + fileName
						+ "___isExists=false___"
						+ json.getString("objectUrl"));
				return json.getString("objectUrl");
			} else {
				L.d("PushFileInfo", "fileName=" + fileName + "___isExists=true");
				return "";
			}
		} catch (JSONException e) {
			L.e(TAG, "Catch GetServerFileInfo Error");
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * Works the opposite way from GetServerFileInfo: objectUrl is returned only when a file with
	 * this MD5 already exists. "" covers both an absent file and any failure, so callers cannot
	 * tell the two apart.
	 */
	public static String GetServerFileUrl(String md5) {

		String argString = GetFileMD5Json(md5);
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		try {
			JSONObject jsonObj = new JSONObject(message.toString());
			Boolean isExists = jsonObj.getBoolean("isExists");
			if (isExists) {
				return jsonObj.getString("objectUrl");
			} else {
				return "";
			}
		} catch (JSONException e) {
			L.e(TAG, "Catch GetServerFileInfo Error" + e.getMessage());
		}
		return "";
	}

	/**
	 * device_id and device_type arrive as strings and are parsed. device_type is used as an index
	 * into DeviceType.values(), so "2" selects the third constant. The entry whose id equals the
	 * stored device id is left out of the result and its name is copied into the store. A bad
	 * number or an out-of-range type ends the loop, and the devices gathered so far are returned.
	 */
	public static ArrayList<Device> GetDevices(String userId) {

		SPUtils sp = PushApplication.getInstance().getSpUtil();
		ArrayList<Device> listDevice = new ArrayList<Device>();
		String argString = GetDeviceListJson();
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		try {
			JSONObject jsonObj = new JSONObject(message.toString());
			JSONArray arrayDevices = jsonObj.getJSONArray("devices");
			for (int i = 0; i < arrayDevices.length(); i++) {
				JSONObject jDevice = arrayDevices.getJSONObject(i);
				int did = Integer.parseInt(jDevice.getString("device_id"));
				DeviceType type = DeviceType.values()[Integer
						.parseInt(jDevice.getString("device_type"))];
				Device mdDevice = new Device(did,
						jDevice.getString("device_name"), type);
				switch (type) {
				case PC:
					mdDevice.setDeviceType(DeviceType.PC);
					break;
				case iOS:
					mdDevice.setDeviceType(DeviceType.iOS);
					break;
				case Android:
					mdDevice.setDeviceType(DeviceType.Android);
					break;
				default:
					break;
				}

				if (did == sp.getDeviceId()) {
					sp.setDeviceName(jDevice.getString("device_name"));
				} else {
					listDevice.add(mdDevice);
				}
			}
			return listDevice;
		} catch (JSONException | RuntimeException e) {
			L.e(TAG, "Catch GetDeviceList Error");
		}

		return listDevice;
	}

	/**
	 * Requires a positive stored session id. Sends one text content (message_type 1) to a single
	 * target device and returns the server's "result" flag, or false when the reply does not
	 * parse.
	 */
	public static boolean PushMessage(String userId, int deviceId,
			String title, String content) {

		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if (sp.getSessionId() <= 0) {
			L.e(TAG, "PushMessage getSessionId empty");
			return false;
		} else {
			String userJsonString = GetMessageJson(userId, deviceId, title,
					content);
			StringBuilder postResult = new StringBuilder();
			HttpRequest(mUrl, userJsonString, postResult);
			Boolean result = false;
			try {
				JSONObject jsonResult = new JSONObject(postResult.toString());
				result = jsonResult.getBoolean("result");
			} catch (JSONException e) {
				L.e(TAG, "Catch PushMessage Error");
				return result;
			}
			L.d(TAG, "PushMessage title:" + title + ",content:" + content
					+ ",result:" + result);
			return result;
		}
	}

	/**
	 * The session id comes from the argument rather than from the store, so the caller chooses
	 * which session the RELEASEAUTHORIZE request ends. A value of 0 or below returns false without
	 * any request.
	 */
	public static boolean PushUnbindMessage(int sessionID) {

		if (sessionID <= 0) {
			L.e(TAG, "PushMessage getSessionId empty");
			return false;
		} else {
			String userJsonString = GetUnbindMessageJson(sessionID);
			StringBuilder postResult = new StringBuilder();
			HttpRequest(mUrl, userJsonString, postResult);
			Boolean result = false;
			try {
				JSONObject jsonResult = new JSONObject(postResult.toString());
				result = jsonResult.getBoolean("result");
				return result;
			} catch (JSONException e) {
				L.e(e);
				return result;
			}
		}
	}

	/**
	 * For mType 0 the icon of packname is synced first. GetServerFileInfo looks it up by MD5: an
	 * objectUrl means the server lacks the icon and it is uploaded, "" means no upload is needed,
	 * and "error" counts as a failed upload. The local icon file is deleted after an upload
	 * attempt or an error, but kept when the server already has it. Any nonzero mType skips the
	 * icon and sends an empty md5.
	 */
	public static boolean PushMirrorMessage(Context c, String userId,
			ArrayList<Device> devices, String title, String content,
			String packname, String display_name, String name, String phone,
			int mType, long mSerno) {

		SPUtils sp = PushApplication.getInstance().getSpUtil();

		if (sp.getSessionId() <= 0) {
			L.e(TAG, "PushMessage getSessionId empty");
			return false;
		} else {
			String md5 = "";
			if (mType == 0) {
				String path = Utils.getAppIconFile(c, packname);
				if (path == null) {
					L.e(TAG, "path empty");
					return false;
				}
				String url = GetServerFileInfo(path);
				md5 = MD5Utils.getFileMD5String(path);
				if (!"".equals(url)) {
					// An upload result of 0 is treated as failure and aborts the push before any
					// message is sent. "error" maps straight to 0 without trying the upload.
					int iret = "error".equals(url) ? 0 : IconUploadHelper.getInstance().upload(url, path);
					File f = new File(path);
					f.delete();
					if (iret == 0) {
						return false;
					}
				}
			}

			String userJsonString = GetMirrorMessageJson(userId, devices, title,
					content, packname, display_name, name, phone, mType, md5,
					mSerno);
			StringBuilder postResult = new StringBuilder();
			HttpRequest(mUrl, userJsonString, postResult);
			Boolean result = false;
			try {
				JSONObject jsonResult = new JSONObject(postResult.toString());
				result = jsonResult.getBoolean("result");
			} catch (JSONException e) {
				L.e(TAG, "Catch PushMessage Error");
				return result;
			}

			return result;
		}
	}

	/**
	 * Each path becomes one content entry that refers to the file only by MD5, name and size; this
	 * request carries no file bytes. Returns the server's result flag, or false for an unparseable
	 * reply or a non-positive session id.
	 */
	public static boolean PushFileMessage(String userId, int deviceId,
			String[] filePathList) {

		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if (sp.getSessionId() <= 0) {
			L.e(TAG, "PushMessage getSessionId empty");
			return false;
		} else {
			String userJsonString = GetPushFileJson(userId, deviceId,
					filePathList);
			StringBuilder postResult = new StringBuilder();
			HttpRequest(mUrl, userJsonString, postResult);
			Boolean result = false;
			try {
				JSONObject jsonResult = new JSONObject(postResult.toString());
				result = jsonResult.getBoolean("result");
			} catch (JSONException e) {
				L.e(TAG, "Catch PushMessage Error");
				return result;
			}
			L.d(TAG, "PushFileMessage deviceId:" + deviceId
					+ ",filePathList size:" + filePathList.length + ",result:"
					+ result);
			return result;
		}
	}

	/**
	 * device_type is sent as the ordinal of DeviceType.Android, and GetDevices decodes types by
	 * ordinal too. Reordering the enum constants therefore changes the value sent and the meaning
	 * of values received.
	 */
	public static String GetRegisterJson() {

		SPUtils sp = PushApplication.getInstance().getSpUtil();

		try {
			JSONObject userObj = new JSONObject();
			userObj.put("method", "REGISTERDEVICE");

			JSONObject argObj = new JSONObject();
			argObj.put("device_name", sp.getDeviceName());
			argObj.put("device_type", DeviceType.Android.ordinal());
			argObj.put("bd_user_id", sp.getBdUserId());
			argObj.put("bd_channel_id", sp.getChannelId());
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * When no user id is stored, "test" is written to the store and used. Later requests that read
	 * the stored user id, such as DEVICELIST, then send it as well.
	 */
	public static String GetAuthorizeJson() {

		SPUtils sp = PushApplication.getInstance().getSpUtil();

		try {
			JSONObject userObj = new JSONObject();
			userObj.put("method", "AUTHORIZE");

			JSONObject argObj = new JSONObject();
			if ("".equals(sp.getUserId())) {
				sp.setUserId("test");
			}
			argObj.put("user_id", sp.getUserId());
			argObj.put("device_id", sp.getDeviceId());
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * contents is an array with one entry. Message types used in this class are 1 for text here, 2
	 * for files in GetPushFileJson and 4 for mirror messages. content_info is an empty string for
	 * text.
	 */
	public static String GetMessageJson(String userId, int deviceId,
			String title, String content) {

		try {
			SPUtils sp = PushApplication.getInstance().getSpUtil();
			JSONObject userObj = new JSONObject();
			userObj.put("method", "PUSHMESSAGE");

			JSONObject argObj = new JSONObject();
			argObj.put("session_id", sp.getSessionId());
			argObj.put("user_id", userId);
			argObj.put("device_id", deviceId);
			argObj.put("title", title);

			JSONArray contentObj = new JSONArray();
			JSONObject ja = new JSONObject();
			ja.put("message_type", 1);
			ja.put("content", content);
			ja.put("content_info", "");
			contentObj.put(ja);
			argObj.put("contents", contentObj);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String GetUnbindMessageJson(int sessionID) {

		try {
			JSONObject userObj = new JSONObject();
			userObj.put("method", "RELEASEAUTHORIZE");

			JSONObject argObj = new JSONObject();
			argObj.put("session_id", sessionID);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The contact object is added only when mType is nonzero; for mType 0 content_info holds just
	 * app and token, for example {"app":{...},"token":sno}. content_info is serialized to a string
	 * before it is embedded, so the receiver gets JSON text inside a JSON field, as with file
	 * messages.
	 */
	public static String GetMirrorMessageJson(String userId,
			ArrayList<Device> devices, String title, String content,
			String packname, String display_name, String name, String phone,
			int mType, String md5, long sno) {
		try {
			SPUtils sp = PushApplication.getInstance().getSpUtil();

			JSONObject userObj = new JSONObject();

			userObj.put("method", "PUSHMIRROR");

			JSONObject argObj = new JSONObject();
			argObj.put("session_id", sp.getSessionId());
			argObj.put("title", title);

			JSONArray devicesArray = new JSONArray();
			for (int i = 0; i < devices.size(); i++) {
				devicesArray.put(devices.get(i).getDeviceId());
			}
			argObj.put("devices", devicesArray);

			JSONObject contentObj = new JSONObject();
			contentObj.put("message_type", 4);
			contentObj.put("content", content);

			JSONObject contentInfoObj = new JSONObject();
			JSONObject appObj = new JSONObject();
			appObj.put("package_name", packname);
			appObj.put("display_name", display_name);
			appObj.put("icon", md5);
			contentInfoObj.put("app", appObj);

			if (mType != 0) {
				JSONObject contactObj = new JSONObject();
				contactObj.put("name", name);
				contactObj.put("phone", phone);
				contactObj.put("type", mType);
				contentInfoObj.put("contact", contactObj);
			}

			contentInfoObj.put("token", sno);
			contentObj.put("content_info", contentInfoObj.toString());
			JSONArray contentArray = new JSONArray();
			contentArray.put(contentObj);
			argObj.put("contents", contentArray);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The MD5 of each file is computed here, so each listed file is read in full while the request
	 * is built. File.length() gives 0 for a missing file, so such an entry still goes out with
	 * size 0.
	 */
	public static String GetPushFileJson(String userId, int deviceId,
			String[] filePathList) {
		try {
			SPUtils sp = PushApplication.getInstance().getSpUtil();

			JSONObject userObj = new JSONObject();
			userObj.put("method", "PUSHMESSAGE");

			JSONObject argObj = new JSONObject();
			argObj.put("session_id", sp.getSessionId());
			argObj.put("user_id", userId);
			argObj.put("device_id", deviceId);

			JSONArray contentsObj = new JSONArray();
			for (String f : filePathList) {
				JSONObject contentObj = new JSONObject();
				String md = MD5Utils.getFileMD5String(f);
				contentObj.put("content", md);
				contentObj.put("message_type", 2);

				JSONObject descObj = new JSONObject();
				File file = new File(f);
				descObj.put("file_name", file.getName());
				descObj.put("file_size", file.length());
				contentObj.put("content_info", descObj.toString());
				contentsObj.put(contentObj);
			}
			argObj.put("contents", contentsObj);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Besides building the request, stores this file's MD5 as the upload MD5, so each
	 * GetServerFileInfo call replaces the previous value.
	 */
	public static String GetServerFileMD5Json(String fileName) {
		try {
			String md5 = MD5Utils.getFileMD5String(fileName);
			L.d("PushFileInfo", "fileName=" + fileName + "__md5=" + md5);
			SPUtils sp = PushApplication.getInstance().getSpUtil();
			sp.setUploadMD5(md5);
			JSONObject userObj = new JSONObject();
			userObj.put("method", "FILEINFO");

			JSONObject argObj = new JSONObject();
			argObj.put("md5", md5);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String GetFileMD5Json(String md5) {
		try {
			JSONObject userObj = new JSONObject();
			userObj.put("method", "FILEINFO");

			JSONObject argObj = new JSONObject();
			argObj.put("md5", md5);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String GetDeviceListJson() {
		try {
			SPUtils sp = PushApplication.getInstance().getSpUtil();
			JSONObject userObj = new JSONObject();
			userObj.put("method", "DEVICELIST");

			JSONObject argObj = new JSONObject();
			argObj.put("user_id", sp.getUserId());
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Always returns 0. The decoded reply is appended to result, which stays unchanged when the
	 * request, the decoding or the decryption throws. Reply lines are joined with a '\r' after
	 * each one, and those characters are part of the text passed to Base64.decode. After a failed
	 * request, "HttpRequest Failed" is put through the same decode step.
	 */
	public static int HttpRequest(String addr, String query,
			StringBuilder result) {

		HttpURLConnection connection = null;

		StringBuilder sb = new StringBuilder();

		try {
			// Request body is DES3-encrypted, then Base64-encoded
			byte[] bQuery = query.getBytes("UTF-8");

			// Content-Length below is set from this encoded length, so it has to be taken after
			// encoding rather than from the plain query.
			bQuery = Base64.encode(DES3.des3EncodeCBC(bQuery)).getBytes(
					"UTF-8");

			URL url = new URL(addr);
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod(HTTP_METHOD_POST);

			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", ""
					+ bQuery.length);
			connection.setRequestProperty("charset", "UTF-8");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			connection.setReadTimeout(HTTP_READ_TIMEOUT);

			// Writing and closing the body happens before getInputStream reads the reply. For HTTP
			// error statuses, HttpURLConnection's getInputStream throws an IOException, so those
			// replies land in the catch below.
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			wr.write(bQuery, 0, bQuery.length);
			wr.flush();
			wr.close();

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
				sb.append('\r');
			}
			rd.close();
		} catch (Exception e) {
			L.e(TAG, "HttpRequest Exception:" + e.getMessage());
			L.e(e);
			e.printStackTrace();
			sb.append("HttpRequest Failed");
		}

		// Kept outside the try so the connection is released on both the success path and the
		// failure path.
		if (connection != null) {
			connection.disconnect();
		}

		try {
			byte bOut[] = DES3.des3DecodeCBC(Base64.decode(sb.toString()));
			String out = new String(bOut, "UTF-8");
			result.append(out);
		} catch (Exception e) {
			L.e(e);
			e.printStackTrace();
			L.e("DESede", e.getMessage());
		}
		return 0;

	}

	public static String GetMessageIdJson(int sessionId, int messageId) {
		try {
			JSONObject userObj = new JSONObject();
			userObj.put("method", "RECEIVEMESSAGEBYID");

			JSONObject argObj = new JSONObject();
			argObj.put("session_id", sessionId);
			argObj.put("message_id", messageId);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns the decrypted reply as raw text without parsing it. After any failure the builder is
	 * empty, so the result is "".
	 */
	public static String GetMessageInfo(int sessionId, int messageId) {
		String argString = GetMessageIdJson(sessionId, messageId);
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		try {
			return message.toString();
		} catch (Exception e) {
			L.e(TAG, "Catch GetServerFileInfo Error" + e.getMessage());
		}
		return "";
	}

	/**
	 * needUpdate becomes true only when the server's version_code is greater than the installed
	 * versionCode: 12 against 11 sets it, while 11 against 11 leaves the default. Fields are set
	 * in order, so if file_size is missing the earlier fields are filled and the rest keep their
	 * defaults.
	 */
	public static VersionInfo GetVersionInfo(Context c) {

		String argString = GetVersionJson();
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		VersionInfo version = new VersionInfo();

		try {
			JSONObject json = new JSONObject(message.toString());
			version.setVersion(json.getString("version"));
			version.setFeature(json.getString("feature"));
			version.setDownUrl(json.getString("url"));
			version.setVersionCode(json.getInt("version_code"));
			version.setSize(json.getLong("file_size"));
			String pkName = c.getPackageName();
			int versionCode = c.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			if (version.getVersionCode() > versionCode) {
				version.setNeedUpdate(true);
			}
		} catch (Exception e) {
			L.e(TAG, "Catch GetVersionInfo Error" + e.getMessage());
		}
		return version;
	}

	public static String GetVersionJson() {
		try {
			JSONObject userObj = new JSONObject();
			userObj.put("method", "UPCHECKUPDATE");

			JSONObject argObj = new JSONObject();

			argObj.put("platform", 3);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Uses the stored session id. Returns true only when the server's reply parses and its
	 * "result" is true.
	 */
	public static boolean feedBack(Context c, String content, String contact) {
		String argString = GetFeedbackJson(content, contact);
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		try {
			JSONObject json = new JSONObject(message.toString());
			return json.getBoolean("result");
		} catch (Exception e) {
			L.e(TAG, "Catch feedBack Error" + e.getMessage());
		}
		return false;
	}

	public static String GetFeedbackJson(String content, String contact) {
		try {
			SPUtils sp = PushApplication.getInstance().getSpUtil();
			JSONObject userObj = new JSONObject();
			userObj.put("method", "FEEDBACK");

			JSONObject argObj = new JSONObject();
			argObj.put("session_id", sp.getSessionId());
			argObj.put("content", content);
			argObj.put("contact", contact);
			userObj.put("arg", argObj);
			return userObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The device name in the store is updated only after the server confirms the rename, so a
	 * failed or rejected request leaves the stored name as it was.
	 */
	public static boolean renameDeviceName(Context c, String deviceName) {
		String argString = GetEditDeviceJson(deviceName);
		StringBuilder message = new StringBuilder();
		HttpRequest(mUrl, argString, message);
		try {
			JSONObject json = new JSONObject(message.toString());
			if(json.getBoolean("result")) {
				SPUtils spu=PushApplication.getInstance().getSpUtil();
				spu.setDeviceName(deviceName);
				return true;
			}
		} catch (Exception e) {
			L.e(TAG, "Catch renameDeviceName Error" + e.getMessage());
		}
		return false;
	}

	public static String GetEditDeviceJson(String deviceName) {
		try {
			SPUtils sp = PushApplication.getInstance().getSpUtil();
			JSONObject jObj = new JSONObject();
			jObj.put("method", "RENAMEDEVICE");
			JSONObject arg = new JSONObject();
			arg.put("session_id", sp.getSessionId());
			arg.put("nick_name", deviceName);
			jObj.put("arg", arg);
			return jObj.toString();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
}
