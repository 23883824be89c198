package com.gardavex.push;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.gardavex.PushApplication;
import com.gardavex.net.PushMirrorAsyncTask;
import com.gardavex.utils.SPUtils;

import java.util.Arrays;

/**
 * 应用通知镜像: hands each notification another app posts to PushMirrorAsyncTask, unless that
 * app's mirroring is closed.
 */
public class NotificationMirrorService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String packname = sbn.getPackageName();
		SPUtils sp = PushApplication.getInstance().getSpUtil();
		if (packname.equals(getPackageName()) || sp.isCloseAllAppNotification()
				|| Arrays.asList(sp.getCloseAppNotification().split(";")).contains(packname)) {
			return;
		}
		Bundle extras = sbn.getNotification().extras;
		new PushMirrorAsyncTask(this).execute(text(extras, Notification.EXTRA_TITLE),
				text(extras, Notification.EXTRA_TEXT), packname, "", "0", String.valueOf(sbn.getPostTime()));
	}

	private static String text(Bundle extras, String key) {
		CharSequence value = extras.getCharSequence(key);
		return value == null ? "" : value.toString();
	}
}
