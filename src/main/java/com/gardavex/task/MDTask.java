package com.gardavex.task;

import android.os.AsyncTask;

/**
 * One upload or download run by MDTaskManager. The subclasses fill the fields as they go, and
 * the manager reads them through the getters.
 */
public abstract class MDTask extends AsyncTask<String, Integer, String> {
	protected long id;
	protected boolean success = false;
	protected long networkSpeed;
	protected boolean mHasExists = false;
	protected boolean needPre = false;
	protected int msgType;
	protected String[] localPaths;
	protected String[] md5s;
	protected long[] fileSizes;
	protected long sendate;
	protected int deviceType;
	protected String contextMsg;
	private String deviceName;
	private int deviceId;

	public abstract String[] getUrl();

	public abstract String[] getFileNames();

	public abstract String getCurFile();

	public abstract long getCurSize();

	public abstract boolean isInterrupt();

	public abstract MDTaskListener getListener();

	public long getId() {
		return id;
	}

	public long getNetworkSpeed() {
		return networkSpeed;
	}

	public String[] getMd5s() {
		return md5s;
	}

	public String[] getLocalPaths() {
		return localPaths;
	}

	public long[] getFileSizes() {
		return fileSizes;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public long getSendDate() {
		return sendate;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getContextMsg() {
		return contextMsg;
	}

	public boolean needPre() {
		return needPre;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}
}
