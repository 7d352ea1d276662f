/*
 * Measures the time between two instants in days, as a fraction.
 */
package com.android.liantong.utils;

import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {
	public static double dateDiffer(Date oldDate, Date newDate) {
		long oldTime = oldDate.getTime();
		long newTime = newDate.getTime();
		// Milliseconds become whole seconds, so sub-second parts are dropped.
		return dateDiffer(oldTime / 1000, newTime / 1000);
	}

	public static double dateDiffer(long oldTime, long newTime) {
		// Old minus new, so an earlier first argument gives a negative result: 0 and 86400 give
		// -1.0.
		long defferTime = oldTime - newTime;
		return defferTime / (60.0 * 60 * 24);
	}
}
