package com.gardavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在 SharedPreferences "mdpp" 中。
 */
public class SPUtils {
	private static final String PREFS_NAME = "mdpp";

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_DEVICE_NAME = "device_name";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_SK = "sk";
	private static final String KEY_TO_DEVICE_ID = "to_device_id";
	private static final String KEY_TO_DEVICE_NAME = "to_device_name";
	private static final String KEY_TO_DEVICE_TYPE = "to_device_type";
	private static final String KEY_TO_DEVICE_INDEX = "to_device_index";
	private static final String KEY_TO_USER_ID = "to_user_id";
	private static final String KEY_CLOSE_ALL_APP_NOTIFICATION = "close_all_app_notification";
	private static final String KEY_CLOSE_APP_NOTIFICATION = "close_app_notification";
	private static final String KEY_SMS_MIRROR = "sms_mirror";
	private static final String KEY_CALL_MIRROR = "call_mirror";
	private static final String KEY_AUTO_DOWNLOAD = "auto_download";
	private static final String KEY_ONLY_WIFI_RECEIVE = "only_wifi_receive";
	private static final String KEY_SHOW_HELP = "show_help";
	private static final String KEY_LOGINED = "logined";
	private static final String KEY_IS_BIND = "is_bind";
	private static final String KEY_EXIT = "exit";
	private static final String KEY_BD_NAME = "bd_name";
	private static final String KEY_BD_USER_ID = "bd_user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_UPLOAD_MD5 = "upload_md5";
	private static final String KEY_IS_GETTING_DEVICES = "is_getting_devices";

	private SharedPreferences mPrefs;

	public SPUtils(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// 未设置的字符串读出 ""
	private String getString(String key) {
		return mPrefs.getString(key, "");
	}

	private void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	private void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	private void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public String getUserId() {
		return getString(KEY_USER_ID);
	}

	public void setUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	public int getDeviceId() {
		return mPrefs.getInt(KEY_DEVICE_ID, 0);
	}

	public void setDeviceId(int deviceId) {
		putInt(KEY_DEVICE_ID, deviceId);
	}

	public String getDeviceName() {
		return getString(KEY_DEVICE_NAME);
	}

	public void setDeviceName(String deviceName) {
		putString(KEY_DEVICE_NAME, deviceName);
	}

	public int getSessionId() {
		return mPrefs.getInt(KEY_SESSION_ID, 0);
	}

	public void setSessionId(int sessionId) {
		putInt(KEY_SESSION_ID, sessionId);
	}

	public void setSK(String sk) {
		putString(KEY_SK, sk);
	}

	public int getToDeviceId() {
		return mPrefs.getInt(KEY_TO_DEVICE_ID, 0);
	}

	public void setToDeviceId(int deviceId) {
		putInt(KEY_TO_DEVICE_ID, deviceId);
	}

	public String getToDeviceName() {
		return getString(KEY_TO_DEVICE_NAME);
	}

	public void setToDeviceName(String deviceName) {
		putString(KEY_TO_DEVICE_NAME, deviceName);
	}

	public int getToDeviceType() {
		return mPrefs.getInt(KEY_TO_DEVICE_TYPE, 0);
	}

	public void setToDeviceType(int deviceType) {
		putInt(KEY_TO_DEVICE_TYPE, deviceType);
	}

	public int getToDeviceIndex() {
		return mPrefs.getInt(KEY_TO_DEVICE_INDEX, 0);
	}

	public void setToDeviceIndex(int index) {
		putInt(KEY_TO_DEVICE_INDEX, index);
	}

	public void setToUserId(int userId) {
		putInt(KEY_TO_USER_ID, userId);
	}

	public void closeAllAppNotification(boolean close) {
		putBoolean(KEY_CLOSE_ALL_APP_NOTIFICATION, close);
	}

	public boolean isCloseAllAppNotification() {
		return mPrefs.getBoolean(KEY_CLOSE_ALL_APP_NOTIFICATION, false);
	}

	// 关闭通知的应用包名，以 ';' 分隔
	public String getCloseAppNotification() {
		return getString(KEY_CLOSE_APP_NOTIFICATION);
	}

	public void setCloseAppNotification(String packnames) {
		putString(KEY_CLOSE_APP_NOTIFICATION, packnames);
	}

	public boolean getSms_mirror() {
		return mPrefs.getBoolean(KEY_SMS_MIRROR, true);
	}

	public void setSms_mirror(boolean on) {
		putBoolean(KEY_SMS_MIRROR, on);
	}

	public boolean getCall_mirror() {
		return mPrefs.getBoolean(KEY_CALL_MIRROR, true);
	}

	public void setCall_mirror(boolean on) {
		putBoolean(KEY_CALL_MIRROR, on);
	}

	public boolean isAutoDownload() {
		return mPrefs.getBoolean(KEY_AUTO_DOWNLOAD, true);
	}

	public boolean getOnlyWifi_receive() {
		return mPrefs.getBoolean(KEY_ONLY_WIFI_RECEIVE, false);
	}

	public boolean showHelp() {
		return mPrefs.getBoolean(KEY_SHOW_HELP, true);
	}

	public void setShowHelp(boolean show) {
		putBoolean(KEY_SHOW_HELP, show);
	}

	public boolean getLogined() {
		return mPrefs.getBoolean(KEY_LOGINED, false);
	}

	public void setLogined(boolean logined) {
		putBoolean(KEY_LOGINED, logined);
	}

	public boolean getIsBind() {
		return mPrefs.getBoolean(KEY_IS_BIND, false);
	}

	public void setIsBind(boolean bind) {
		putBoolean(KEY_IS_BIND, bind);
	}

	public boolean getExit() {
		return mPrefs.getBoolean(KEY_EXIT, false);
	}

	public void setExit(boolean exit) {
		putBoolean(KEY_EXIT, exit);
	}

	public String getBDName() {
		return getString(KEY_BD_NAME);
	}

	public void setBDName(String name) {
		putString(KEY_BD_NAME, name);
	}

	public String getBdUserId() {
		return getString(KEY_BD_USER_ID);
	}

	public void setBdUserId(String userId) {
		putString(KEY_BD_USER_ID, userId);
	}

	public String getChannelId() {
		return getString(KEY_CHANNEL_ID);
	}

	public void setChannelId(String channelId) {
		putString(KEY_CHANNEL_ID, channelId);
	}

	public void setAppId(String appId) {
		putString(KEY_APP_ID, appId);
	}

	public void setUploadMD5(String md5) {
		putString(KEY_UPLOAD_MD5, md5);
	}

	public void setIsGettingDevices(boolean getting) {
		putBoolean(KEY_IS_GETTING_DEVICES, getting);
	}
}
