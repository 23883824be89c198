/*
 * Stand-in for the push service's client (com.baidu.android.pushservice.PushManager), which
 * can't be had here. startWork binds at once: it hands the app's push receiver a successful
 * bind result (app id, user id, channel id) as a broadcast, as the push service would.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		// The user and channel ids belong to this install: made once, then kept.
		SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
		if (!prefs.contains("user_id")) {
			Random random = new Random();
			prefs.edit().putString("user_id", String.valueOf(Math.abs(random.nextLong())))
					.putString("channel_id", String.valueOf(Math.abs(random.nextLong()))).commit();
		}
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra("app_id", String.valueOf(Math.abs(apiKey.hashCode())));
		intent.putExtra("user_id", prefs.getString("user_id", null));
		intent.putExtra("channel_id", prefs.getString("channel_id", null));
		intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
