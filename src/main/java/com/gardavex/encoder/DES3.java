package com.gardavex.encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES in CBC mode with the key and IV the app shares with its server.
 */
public class DES3 {
	private static final byte[] KEY = "gardavex#desk-phone#sync".getBytes();
	private static final byte[] IV = "gdx#iv01".getBytes();

	public static byte[] des3EncodeCBC(byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	public static byte[] des3DecodeCBC(byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY)),
				new IvParameterSpec(IV));
		return cipher;
	}
}
