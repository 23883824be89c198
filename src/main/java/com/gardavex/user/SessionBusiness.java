package com.gardavex.user;

import com.baidu.platformsdk.BDPlatformSDK;
import com.gardavex.PushApplication;
import com.gardavex.utils.L;

/**
 * 百度账号登录: the app's wrapper over the sign-in SDK.
 */
public class SessionBusiness {
	private static final String TAG = "MDPP_SessionBusiness";
	private static SessionBusiness mInstance;

	public static abstract class AbsOnLoginListener {
		public abstract void OnHasLogined();

		public abstract void OnLoginSuccess();

		public abstract void OnLoginCancel();

		public abstract void OnLoginFinish();
	}

	public static SessionBusiness getInstance() {
		if (mInstance == null) {
			mInstance = new SessionBusiness();
		}
		return mInstance;
	}

	/**
	 * An account already signed in is reported first, then the SDK's login result, then the end
	 * of the login.
	 */
	public void login(final AbsOnLoginListener listener) {
		final BDPlatformSDK sdk = BDPlatformSDK.getInstance();
		if (sdk.getLoginUserInternal(PushApplication.getInstance()) != null) {
			listener.OnHasLogined();
		}
		sdk.login(PushApplication.getInstance(), new BDPlatformSDK.LoginCallback() {
			@Override
			public void onLogin(boolean success) {
				L.d(TAG, "login result:" + success);
				if (success) {
					listener.OnLoginSuccess();
				} else {
					listener.OnLoginCancel();
				}
				listener.OnLoginFinish();
			}
		});
	}
}
