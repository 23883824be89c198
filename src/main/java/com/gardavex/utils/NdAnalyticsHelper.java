package com.gardavex.utils;

import android.content.Context;

/**
 * 统计事件：不连接统计服务，每个事件在应用日志中记一行。
 */
public class NdAnalyticsHelper {
	private static final String TAG = "NdAnalytics";
	private static boolean mInited = false;

	public static synchronized void init(Context context) {
		if (!mInited) {
			mInited = true;
			L.i(TAG, "init " + context.getPackageName());
		}
	}

	public static void onEvent(Context context, int eventId, String label) {
		L.i(TAG, "event " + eventId + " " + label);
	}
}
