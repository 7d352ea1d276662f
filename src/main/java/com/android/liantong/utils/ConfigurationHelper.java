/*
 * Keeps the signed-in user's details and device identifiers in one private SharedPreferences file,
 * each value behind a get/set pair that shares a string key. Getters fall back to a default when
 * the key is missing, except the IMSI and model getters, which fetch the value from the device
 * once and store it for later calls. Setters write with commit(), and clear() wipes every key in
 * the file at once. Paging and user-role constants live here too.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class ConfigurationHelper {
	/**
	 * 配置每页大小
	 */
	public static final int CONFIGURATION_MAP_PAGESIZE = 0;
	public static final int CONFIGURATION_PAGESIZE = 20;
	/**
	 * 配置是应用为debug状态还是release状态
	 */
	public static final int APP_RUN_DEBUG_OR_RELEASE = 1;
	/**
	 * 配置是用户使用
	 */
	public static final int USER = 1;
	/**
	 * 配置是管理员使用
	 */
	public static final int MANAGER = 2;
	/**
	 * 浏览状态标示
	 */
	public static final int VISITOR = 0;

	/**
	 * Name of the one preferences file all methods here open; MODE_PRIVATE keeps it readable only
	 * by this app.
	 */
	private static final String CONFIGURATION_PREFERENCES = "preferences.configuration";

	/**
	 * 清除所有配置信息
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences preference = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Removes every key, including the cached terminal IMSI and model, so their getters
		// re-read them from the device on the next call.
		editor.clear();
		// Like every setter here, commit() writes synchronously on the calling thread before
		// returning.
		editor.commit();
	}

	public static String getUsername(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Empty string until setUsername has stored a name.
		return sp.getString("username", "");
	}

	public static void setUsername(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", value);
		editor.commit();
	}

	public static int getUsertype(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// A user with no stored type counts as VISITOR (0); USER (1) and MANAGER (2) are the other
		// declared roles.
		return sp.getInt("usertype", VISITOR);
	}

	public static void setUsertype(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("usertype", value);
		editor.commit();
	}

	public static String getPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString("phone", "");
	}

	public static void setPhone(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("phone", value);
		editor.commit();
	}

	public static String getLoginIMSI(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString("loginIMSI", "");
	}

	public static void setLoginIMSI(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loginIMSI", value);
		editor.commit();
	}

	public static long getManualLoginTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// 0 when no manual login time has been stored.
		return sp.getLong("manualLoginTime", 0);
	}

	public static void setManualLoginTime(Context context, long value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("manualLoginTime", value);
		editor.commit();
	}

	public static String getTerminalOS(Context context) {
		context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Returns this constant whatever setTerminalOS stored; the preferences lookup above reads
		// no key.
		return "Android";
	}

	public static void setTerminalOS(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("terminalOS", value);
		editor.commit();
	}

	public static String getTerminalIMSI(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		String result = sp.getString("terminalIMSI", "");
		// TextUtils.isEmpty is true for both null and "", so a missing key or an earlier null
		// result sends the call to the telephony service.
		if (TextUtils.isEmpty(result)) {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs the phone-state permission or throws SecurityException, and returns null when
			// no subscriber ID is available.
			result = mTelephonyMgr.getSubscriberId();
			// Stored so later calls skip the service; storing null leaves the key empty, so the
			// next call asks the device again.
			setTerminalIMSI(context, result);
		}
		return result;
	}

	public static void setTerminalIMSI(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("terminalIMSI", value);
		editor.commit();
	}

	public static String getTerminalHW(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Unlike the other string values, defaults to "android" rather than an empty string.
		return sp.getString("terminalHW", "android");
	}

	public static void setTerminalHW(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("terminalHW", value);
		editor.commit();
	}

	public static String getTerminalModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		String result = sp.getString("terminalModel", "");
		// Same read-once-then-store pattern as getTerminalIMSI, but Build.MODEL is a static field,
		// so it needs no service or permission.
		if (TextUtils.isEmpty(result)) {
			result = Build.MODEL;
			setTerminalModel(context, result);
		}
		return result;
	}

	public static void setTerminalModel(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("terminalModel", value);
		editor.commit();
	}

	public static int get3GSign(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// 0 when never set.
		return sp.getInt("3GSign", 0);
	}

	public static void set3GSign(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("3GSign", value);
		editor.commit();
	}

	public static String getBackgroundPicture(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		// Empty when no background picture has been stored.
		return sp.getString("backgroundPicture", "");
	}

	public static void setBackgroundPicture(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("backgroundPicture", value);
		editor.commit();
	}
}
