/*
 * Writes each byte as two lowercase hex digits, high nibble first; the 0x0f masks stop sign
 * extension, so byte -1 gives "ff".
 */
package com.android.liantong.utils;

public class ByteFormat {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字节数组转为小写十六进制字符串
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
