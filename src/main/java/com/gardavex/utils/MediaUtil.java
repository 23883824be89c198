package com.gardavex.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaUtil {

	// 通知媒体库扫描新文件
	public static void insertMediaDb(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
