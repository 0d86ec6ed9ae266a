/*
 * Turns a hex string of RC2 cipher text back into the plain password with the class key; any
 * failure becomes an IllegalArgumentException.
 */
package com.jalnovia.extension.cache.core.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密 ExtensionCache.xml 中以 RC2 加密的 requirepass：十六进制写出的 RC2/ECB/PKCS5Padding 密文，
 * 密钥为 KEY（README 说明如何生成）
 */
public class RC2Util {

	private static final byte[] KEY = "ExtensionCache20".getBytes(StandardCharsets.US_ASCII);

	public static String decryption(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				// Each two hex digits become one byte, e.g. "0aff" gives 0x0a and 0xff; a trailing
				// odd digit is ignored.
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("RC2/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "RC2"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("requirepass 解密失败", e);
		}
	}
}
