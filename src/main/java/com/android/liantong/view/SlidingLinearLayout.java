/*
 * Takes over touch events from its children whenever the last finger-down landed within 50 pixels
 * of the screen's left edge, or whenever MenuHorizontalScrollView.menuOut is true.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 不能在下方滑动滚动左侧菜单栏。
 */
public class SlidingLinearLayout extends LinearLayout {
	/**
	 * Starts at -1, which is below 50, so events seen before any ACTION_DOWN are intercepted.
	 */
	private float lastMotionX = -1;

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Raw X is measured from the screen, not from this view, so the 50-pixel zone is
			// always the screen's left edge.
			final float x = (int) ev.getRawX();
			lastMotionX = x;

			break;
		}
		}
		if (lastMotionX < 50 || MenuHorizontalScrollView.menuOut) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
