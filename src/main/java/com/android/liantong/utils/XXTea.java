/*
 * Encrypts a string with XXTEA and makes the result fit a form body. The data bytes become
 * little-endian ints with the byte count appended as a last word, and the key is cut or
 * zero-padded to 16 bytes. The rounds mix each word with its neighbours. The words then go back to
 * bytes, are Base64-encoded without line breaks and are URL-encoded. For 5 bytes of data, v has 3
 * ints, n is 2, and q is 6 + 52 / 3 = 23 rounds.
 */
package com.android.liantong.utils;

import android.util.Base64;

import java.net.URLEncoder;

/**
 * XXTEA 加密请求参数
 */
public class XXTea {
	private static final int DELTA = 0x9E3779B9;

	/**
	 * 以 key 加密 data，返回可放入表单的文本（Base64 后 URL 编码）
	 */
	public static String encrypt(String data, String charset, String key) throws Exception {
		byte[] plain = data.getBytes(charset);
		int[] v = toInts(plain, true);
		int[] k = toInts(fixKey(key.getBytes(charset)), false);
		int n = v.length - 1;
		// With empty data, v holds only the length word, n is 0 and no round runs.
		if (n >= 1) {
			int z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
			while (q-- > 0) {
				sum += DELTA;
				e = sum >>> 2 & 3;
				for (p = 0; p < n; p++) {
					y = v[p + 1];
					z = v[p] += mx(sum, y, z, p, e, k);
				}
				y = v[0];
				z = v[n] += mx(sum, y, z, p, e, k);
			}
		}
		byte[] cipher = toBytes(v);
		return URLEncoder.encode(Base64.encodeToString(cipher, Base64.NO_WRAP), "UTF-8");
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	}

	private static byte[] fixKey(byte[] key) {
		byte[] fixed = new byte[16];
		System.arraycopy(key, 0, fixed, 0, Math.min(key.length, 16));
		return fixed;
	}

	/** 字节转为小端整数组；includeLength 时末尾附上原长度 */
	private static int[] toInts(byte[] data, boolean includeLength) {
		int n = (data.length + 3) / 4;
		int[] result = new int[includeLength ? n + 1 : n];
		for (int i = 0; i < data.length; i++) {
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		}
		if (includeLength) {
			result[n] = data.length;
		}
		return result;
	}

	private static byte[] toBytes(int[] data) {
		byte[] result = new byte[data.length << 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
