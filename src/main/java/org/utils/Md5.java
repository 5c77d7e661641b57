/*
 * One shared instance turns text into its MD5 digest. The text is encoded as UTF-8 first, and each
 * digest byte is written as two hex digits.
 */
package org.utils;

import java.security.MessageDigest;

/**
 * MD5摘要: names each file of the image cache.
 */
public class Md5 {
	private static final Md5 INSTANCE = new Md5();

	public static Md5 getMD5Md5Instant() {
		return INSTANCE;
	}

	/** 32位小写十六进制摘要 */
	public String getMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so -1 prints as ff rather than
				// ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null text also ends up here, since its NullPointerException is caught and wrapped.
			throw new IllegalStateException(e);
		}
	}
}
