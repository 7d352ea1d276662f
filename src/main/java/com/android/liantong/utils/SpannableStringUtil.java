package com.android.liantong.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 改变TextView中文本的颜色
 */
public class SpannableStringUtil {

	/**
	 * Joins str in order and colors each piece with the color at the same index; e.g. {"ab","c"}
	 * spans 0–2 and 2–3. An empty piece takes no span. A short color array throws; the catch then
	 * leaves that piece and every later piece uncolored.
	 */
	public static SpannableString getTextViewColorString(String[] str, int[] color) {
		String content = "";
		for (int i = 0; i < str.length; i++) {
			content = new StringBuilder(content).append(str[i]).toString();
		}
		SpannableString spanString = new SpannableString(content);
		int disNum = 0;
		try {
			for (int i = 0; i < str.length; i++) {
				ForegroundColorSpan span = new ForegroundColorSpan(color[i]);
				if (str[i].length() > 0)
					spanString.setSpan(span, disNum, disNum + str[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				disNum += str[i].length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spanString;
	}

	public static void setTextViewColorString(TextView view, String[] str, int[] color) {
		SpannableString spanString = SpannableStringUtil.getTextViewColorString(str, color);
		view.setText(spanString);
	}
}
