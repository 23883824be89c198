package com.gardavex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardavex.R;

import java.io.File;

public class MIMEUtils {
	private static MIMEUtils mInstance = null;

	public static synchronized MIMEUtils getInstance() {
		if (mInstance == null) {
			mInstance = new MIMEUtils();
		}
		return mInstance;
	}

	/**
	 * 分享文件（isFile 为 true 时 value 是路径）或文本。
	 */
	public void shareIntent(Context context, String value, boolean isFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (isFile) {
			intent.setType(FileUtils.getMimeType(value));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(value)));
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, value);
		}
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
