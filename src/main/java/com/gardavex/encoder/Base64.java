package com.gardavex.encoder;

/**
 * Base64 of the server protocol. decode skips the line ends ('\r', '\n') that
 * ServerHelper.HttpRequest appends to each reply line.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
