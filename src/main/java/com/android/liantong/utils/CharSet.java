/*
 * Re-encodes strings by turning them into bytes in one charset and decoding those bytes in
 * another, and hex-dumps a string's bytes through ByteFormat.
 */
package com.android.liantong.utils;

import java.io.UnsupportedEncodingException;

public class CharSet {
	public CharSet() {
	}

	public static String iso2gbk(String text) {
		return convert(text, "ISO-8859-1", "GBK");
	}

	public static String iso2utf8(String text) {
		return convert(text, "ISO-8859-1", "UTF-8");
	}

	public static String gbk2iso(String text) {
		return convert(text, "GBK", "ISO-8859-1");
	}

	public static String convert(String text, String srcEncoding, String dstEncoding) {
		// Null or empty text, or an unsupported charset name, comes back unchanged.
		if (text != null && text.length() != 0) {
			try {
				text = new String(text.getBytes(srcEncoding), dstEncoding);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return text;
	}

	public static String toHex(String text, String encode) {
		// Stays empty when the encoding name is unsupported.
		String hex = "";
		try {
			hex = ByteFormat.toHex(text.getBytes(encode));
		} catch (UnsupportedEncodingException e) {
		}

		return hex;
	}
}
