/*
 * Builds the app's folder paths under the external storage root.
 */
package com.android.liantong.utils;

import android.os.Environment;

public class Paths {

	/**
	 * 得到sdcard目录
	 * 
	 * @return
	 */
	public static String cardDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 得到sdcard app缓存目录
	 * 
	 * @return
	 */
	public static String CacheDirectoryOption() {
		// Plain string concatenation that creates no directory; a root of /sdcard gives
		// /sdcard/liantong/cache.
		return cardDirectory() + "/liantong/cache";
	}

	/**
	 * 背景图片存放目录
	 * 
	 * @return
	 */
	public static String BackgroundDirectoryOption() {
		return cardDirectory() + "/liantong/background";
	}
}
