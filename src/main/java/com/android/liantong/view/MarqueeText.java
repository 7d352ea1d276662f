/*
 * Reports itself focused at all times, so TextView runs its marquee as it would for a focused
 * view.
 */
package com.android.liantong.view;

import android.content.Context;
import android.widget.TextView;

/**
 * 不需获得焦点即可滚动的跑马灯文字
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
