/*
 * Stand-in for the sign-in service (com.baidu.platformsdk.BDPlatformSDK), which can't be had
 * here. login signs in the phone's local account: made once (a name and a uid) and kept in
 * this stand-in's preferences. The result comes back on the main thread, as from a login screen.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class BDPlatformSDK {
	public interface LoginCallback {
		void onLogin(boolean success);
	}

	private static BDPlatformSDK mInstance;

	public static synchronized BDPlatformSDK getInstance() {
		if (mInstance == null) {
			mInstance = new BDPlatformSDK();
		}
		return mInstance;
	}

	public void login(Context context, final LoginCallback callback) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("uid")) {
			prefs.edit().putString("name", Build.MODEL)
					.putString("uid", String.valueOf(Math.abs(new Random().nextInt()))).commit();
		}
		prefs.edit().putBoolean("logined", true).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onLogin(true);
			}
		});
	}

	/**
	 * The signed-in account, or null before login.
	 */
	public BDPlatformUser getLoginUserInternal(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.getBoolean("logined", false)) {
			return null;
		}
		return new BDPlatformUser(prefs.getString("name", ""), prefs.getString("uid", ""));
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bdplatform_standin", Context.MODE_PRIVATE);
	}
}
