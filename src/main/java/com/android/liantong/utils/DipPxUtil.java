/*
 * Divides pixels by the display density and rounds half up, so 90 px at density 2.0 gives 45.
 */
package com.android.liantong.utils;

import android.content.Context;

public class DipPxUtil {
	/**
	 * px 转 dip
	 */
	public static int px2dip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
