/*
 * Remembers which screens have already shown their first-use guide, as flags in the "guide_pref"
 * preferences file keyed by the className string the caller passes. activityIsGuided reads a flag,
 * setIsGuided writes one, and clear removes them all so every guide shows again.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GuidePreferences {

	public static final String SHAREDPREFERENCES_NAME = "guide_pref";

	public static final String GUIDE_MAIN = "guide_main";

	public static final String GUIDE_CUSTOMER_SERVICE = "guide_customer_service";

	public static final String GUIDE_BILL_MANAGE = "guide_bill_manage";

	public static final String GUIDE_SECOND_MENU = "guide_second_menu";

	public static final String GUIDE_WELCOME = "guide_welcome";

	public static final String GUIDE_SETTINGS = "guide_settings";

	/**
	 * 判断该activity是否已经引导过
	 * 
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean activityIsGuided(Context context, String className) {
		// Starts true, so a null context or a null or empty className reports "already guided" and
		// no guide is shown.
		boolean isGuided = true;
		if (context != null && className != null
				&& !"".equalsIgnoreCase(className)) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(SHAREDPREFERENCES_NAME,
							Context.MODE_WORLD_READABLE);
			String value = sharedPreferences.getString(className, "");
			// Only setIsGuided writes this file, storing the name as its own value, so any
			// non-empty value means guided.
			if (TextUtils.isEmpty(value)) {
				isGuided = false;
			}
		}
		return isGuided;
	}

	/**
	 * 记录该activity引导过并记录
	 * 
	 * @param context
	 * @param className
	 */
	public static void setIsGuided(Context context, String className) {

		if (context != null && className != null
				&& !"".equalsIgnoreCase(className)) {
			SharedPreferences preference = context.getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE);
			preference.edit().putString(className, className).commit();
		}
	}

	/**
	 * 清除所有引导数据
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// Same file name as the other methods, so this removes their flags.
		SharedPreferences preference = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.commit();
	}
}
