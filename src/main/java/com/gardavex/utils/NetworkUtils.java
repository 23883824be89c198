package com.gardavex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	private static final int TIMEOUT = 30000;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 在调用线程中下载 url 到 Constants.DOWNLOAD_PATH，文件名取 url 最后一段。
	 */
	public static void download(String url, DownFileLister lister) {
		String path = null;
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			String name = u.getPath().substring(u.getPath().lastIndexOf('/') + 1);
			if (!FileUtils.createDirectory(Constants.DOWNLOAD_PATH)) {
				throw new IOException("createDirectory error");
			}
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			int total = conn.getContentLength();
			String target = Constants.DOWNLOAD_PATH + name;
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				int done = 0;
				int n;
				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
					done += n;
					lister.proccess(total, done);
				}
			} finally {
				fos.close();
				is.close();
			}
			path = target;
		} catch (Exception e) {
			L.e(TAG, "download error " + url + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		lister.result(path != null, path);
	}
}
