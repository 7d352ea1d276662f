/*
 * Shows a short toast, turning a null text into an empty one before makeText gets it.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {
	/**
	 * 显示提示信息
	 */
	public static void showMessageText(Context context, String text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}
}
