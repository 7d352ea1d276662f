/*
 * Hashes the text's UTF-8 bytes and returns ByteFormat's hex, 32 characters long; any checked
 * failure is rethrown as RuntimeException.
 */
package com.android.liantong.utils;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * 32位小写十六进制的MD5摘要（UTF-8）
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return ByteFormat.toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
