/*
 * Reads this app's own PackageInfo with flags 0. Both public getters share getPackageInfo, which
 * turns NameNotFoundException into null, so callers get versionCode 0 or an empty versionName
 * instead of an exception. UpdateRequest sends the code as its version parameter.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {
	/**
	 * 当前应用的版本号
	 */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
