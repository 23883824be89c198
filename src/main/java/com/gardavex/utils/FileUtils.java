package com.gardavex.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.gardavex.data.FileType;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {
	private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> MUSIC = Arrays.asList("mp3", "wav", "aac", "amr", "ogg", "flac", "m4a", "wma");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb");

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static FileType getFileType(String path) {
		if (path == null) {
			return FileType.FILE;
		}
		String ext = getExtension(path);
		if (PICTURE.contains(ext)) {
			return FileType.PICTURE;
		} else if (MUSIC.contains(ext)) {
			return FileType.MUSIC;
		} else if (VIDEO.contains(ext)) {
			return FileType.VIDEO;
		}
		return FileType.FILE;
	}

	/**
	 * 文件已存在时，返回同目录下未被占用的 "name(1).ext" 等路径。
	 */
	public static String getUniquePath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return path;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int i = 1; ; i++) {
			File candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
			if (!candidate.exists()) {
				return candidate.getPath();
			}
		}
	}

	public static Intent openFile(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	// 按后缀取 MIME 类型，未知时 "*/*"
	static String getMimeType(String path) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
		return mime != null ? mime : "*/*";
	}

	private static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
	}
}
