package com.gardavex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {

	public static String GetModelName() {
		return Build.MODEL;
	}

	/**
	 * 把应用图标画成 PNG 存入缓存目录，返回路径，失败返回 null。
	 */
	public static String getAppIconFile(Context context, String packname) {
		try {
			Drawable icon = context.getPackageManager().getApplicationIcon(packname);
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 72;
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 72;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, w, h);
			icon.draw(canvas);
			File file = new File(context.getCacheDir(), packname + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			return file.getPath();
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}

	// 列表中显示的文件名（带后缀）
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	public static String getFormatedFileSize(long size) {
		return StringUtil.formatFileSize(size);
	}

	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.isConnected();
	}
}
