package com.gardavex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gardavex.PushApplication;
import com.gardavex.net.PushMirrorAsyncTask;

/**
 * 短信和来电镜像: sends each new inbox SMS and each incoming call to the desktops through
 * PushMirrorAsyncTask, while its switch is on.
 */
public class NewMessageHelper {
	private static final String TAG = "MDPP_NewMessageHelper";
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	// contact type of a mirrored SMS and call
	private static final String TYPE_SMS = "1";
	private static final String TYPE_CALL = "2";
	private static NewMessageHelper mInstance;
	private Context mContext;
	private long mLastSmsId = -1;

	private NewMessageHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized NewMessageHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NewMessageHelper(context);
		}
		return mInstance;
	}

	/**
	 * Marks the SMS already in the inbox as seen, and listens for incoming calls.
	 */
	public void startRun() {
		notifyNewMessage(true);
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING
						&& PushApplication.getInstance().getSpUtil().getCall_mirror()) {
					new PushMirrorAsyncTask(mContext).execute("来电", incomingNumber, "com.android.phone",
							incomingNumber, TYPE_CALL, String.valueOf(System.currentTimeMillis()));
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Sends the inbox SMS newer than the last one seen, each once. With onlyMark they are only
	 * marked as seen.
	 */
	public synchronized void notifyNewMessage(boolean onlyMark) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SMS_INBOX,
					new String[] { "_id", "address", "body" }, "_id > ?",
					new String[] { String.valueOf(mLastSmsId) }, "_id ASC");
			while (cursor != null && cursor.moveToNext()) {
				mLastSmsId = cursor.getLong(0);
				if (!onlyMark && PushApplication.getInstance().getSpUtil().getSms_mirror()) {
					String phone = cursor.getString(1);
					new PushMirrorAsyncTask(mContext).execute("新短信", cursor.getString(2), "com.android.sms",
							phone, TYPE_SMS, String.valueOf(mLastSmsId));
				}
			}
		} catch (Exception e) {
			L.e(TAG, "read sms error");
			L.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
