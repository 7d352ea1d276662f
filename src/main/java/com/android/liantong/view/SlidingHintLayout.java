/*
 * A RelativeLayout that always gets the slide hint background and starts hidden, whichever
 * constructor inflated it; callers must make it visible themselves.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.liantong.activity.R;

/**
 * 用来滑动出内容的布局
 *
 */
public class SlidingHintLayout extends RelativeLayout{

	public SlidingHintLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlidingHintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlidingHintLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.slide_hint_bg);
		setVisibility(View.GONE);
	}
}
