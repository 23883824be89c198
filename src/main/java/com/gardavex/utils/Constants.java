package com.gardavex.utils;

import android.os.Environment;

public class Constants {
	// 接收文件的下载目录
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/mdpp/download/";
}
