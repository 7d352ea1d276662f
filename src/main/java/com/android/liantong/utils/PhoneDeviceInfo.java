/*
 * Exposes telephony facts (device and SIM identifiers, operator codes and names, network and phone
 * type, SIM state) through static methods that each look up the TelephonyManager system service on
 * every call and return its answer unchanged. Nothing is cached and no method depends on another,
 * so they can be called in any order; each call costs one service lookup.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取手机信息工具类
 */
public class PhoneDeviceInfo {
	/**
	 * 获取IMEI码， IMEI是International Mobile Equipment Identity （国际移动设备标识）的简称
	 */
	public static String getDeviceId(Context context) {
		// Needs the phone-state permission or throws SecurityException; returns null when the
		// identifier is unavailable.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 软件版本号，例如：2.0
	 */
	public static String getDeviceSoftwareVersion(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Also needs the phone-state permission; null when unavailable.
		return tm.getDeviceSoftwareVersion();
	}

	/**
	 * 手机号码 ，对于GSM网络来说即MSISDN
	 */
	public static String getLine1Number(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the number is unavailable, as when the SIM does not hold it.
		return tm.getLine1Number();
	}

	/**
	 * 网络国家iso码， 例如：cn（中国）
	 */
	public static String getNetworkCountryIso(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reflects the network the device is registered on, not the SIM, so it differs from
		// getSimCountryIso while roaming.
		return tm.getNetworkCountryIso();
	}

	/**
	 * 网络运营商和MNC， 例如， (中国联通)：46001，（中国移动）46000
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// One digit string of MCC followed by MNC, so its first three characters are the country
		// code.
		return tm.getNetworkOperator();
	}

	/**
	 * 网络运营商名称，例如：中国移动，中国联通
	 */
	public static String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**
	 * 网络类型它对应的是一些常量值定义
	 * 例如：NETWORK_TYPE_EDGE对应为2, 而NETWORK_TYPE_1xRTT对应为7.
	 */
	public static int getNetworkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns one of TelephonyManager's NETWORK_TYPE_* ints; compare against those constants
		// rather than literal numbers.
		return tm.getNetworkType();
	}

	/**
	 * 手机类型，例如：
	 * PHONE_TYPE_NONE 无
	 * PHONE_TYPE_GSM 手机制式为GSM，移动和联通
	 * PHONE_TYPE_CDMA 手机类型为CDMA，电信
	 * PHONE_TYPE_SIP
	 */
	public static int getPhoneType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns one of the PHONE_TYPE_* constants, describing the radio rather than the carrier.
		return tm.getPhoneType();
	}

	/**
	 * SIM卡的国家码，例如：cn（中国）
	 */
	public static String getSimCountryIso(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Country of the SIM card, which stays fixed while roaming.
		return tm.getSimCountryIso();
	}

	/**
	 * SIM卡的运营商国家码或MNC， 例如， 46001
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Same MCC+MNC layout as getNetworkOperator but read from the SIM; only valid when
		// getSimState reports SIM_STATE_READY.
		return tm.getSimOperator();
	}

	/**
	 * SIM卡的运营商名称，例如：中国移动
	 */
	public static String getSimOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Also valid only when the SIM state is SIM_STATE_READY.
		return tm.getSimOperatorName();
	}

	/**
	 * SIM卡的序列号
	 */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; null when unavailable.
		return tm.getSimSerialNumber();
	}

	/**
	 * SIM卡的状态，包括状态有：
	 * SIM_STATE_UNKNOWN的值为0
	 * SIM_STATE_ABSENT的值为1
	 * SIM_STATE_PIN_REQUIRED的值为2
	 * SIM_STATE_PUK_REQUIRED的值为3
	 * SIM_STATE_NETWORK_LOCKED的值为4
	 * SIM_STATE_READY --- SIM卡已经可以使用，对应值为5
	 */
	public static int getSimState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Check for SIM_STATE_READY here before relying on the getSim* methods.
		return tm.getSimState();
	}

	/**
	 * 返回当前使用的唯一订户ID，例如GSM的IMSI
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The same TelephonyManager call ConfigurationHelper.getTerminalIMSI makes; needs the
		// phone-state permission and returns null without a SIM.
		return tm.getSubscriberId();
	}

	/**
	 * 获取语音信箱号码
	 */
	public static String getVoiceMailNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; null when no voicemail number is set.
		return tm.getVoiceMailNumber();
	}
}
