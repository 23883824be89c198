/*
 * Stand-in for the sign-in service's user (com.baidu.platformsdk.BDPlatformUser), which can't
 * be had here: the local account that BDPlatformSDK signed in.
 */
package com.baidu.platformsdk;

public class BDPlatformUser {
	private final String mDisplayName;
	private final String mUid;

	BDPlatformUser(String displayName, String uid) {
		mDisplayName = displayName;
		mUid = uid;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getBaiduOAuthUid() {
		return mUid;
	}

	public String getUid() {
		return mUid;
	}
}
