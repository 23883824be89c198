package com.gardavex;

import android.app.Application;

import com.gardavex.utils.SPUtils;

public class PushApplication extends Application {
	private static PushApplication mInstance;
	private SPUtils mSpUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static PushApplication getInstance() {
		return mInstance;
	}

	public synchronized SPUtils getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SPUtils(this);
		}
		return mSpUtil;
	}

	public ActivitiesManager getActivityManager() {
		return ActivitiesManager.getInstance();
	}
}
