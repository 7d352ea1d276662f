/*
 * Joins a map into a form body, URL-encoding keys and values as UTF-8. Pairs come out in HashMap
 * iteration order, and a null value becomes empty, so {a="x y", b=null} gives a=x+y&b= or
 * b=&a=x+y.
 */
package com.android.liantong.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PackageUtil {
	/**
	 * 将参数拼接成 k=v&k=v 的形式（UTF-8 编码）
	 */
	public static String mapParamToString(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
