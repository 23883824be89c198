package com.gardavex.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

	// 文件内容的 MD5（小写十六进制），失败返回 ""
	public static String getFileMD5String(String path) {
		try (InputStream is = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return StringUtil.bytesToHexString(md.digest());
		} catch (Exception e) {
			L.e(e);
			return "";
		}
	}
}
