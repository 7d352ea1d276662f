/*
 * Shows the ScrollLayout pages with one indicator dot per page. When the start button is pressed,
 * it records that the welcome guide was seen and moves on to LoadingActivity. ScrollLayout reports
 * page changes through OnViewChange, which repaints every dot so that only the current page's dot
 * is focused. Dots are matched to pages by index, and that holds because the dots are created from
 * the layout's child count.
 */
package com.android.liantong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.liantong.utils.GuidePreferences;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.view.OnViewChangeListener;
import com.android.liantong.view.ScrollLayout;

/**
 * 首次启动的欢迎页：四页滑动介绍，底部圆点指示当前页，最后一页“开始体验”后不再显示。
 */
public class WelcomeActivity extends Activity implements OnViewChangeListener {

	private Context context;
	private ScrollLayout mScrollLayout;
	private LinearLayout layout_dot;

	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, WelcomeActivity.class).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);
		context = this;

		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		layout_dot = (LinearLayout) findViewById(R.id.layout_dot);
		// 每页一个圆点
		for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
			ImageView dot = new ImageView(context);
			dot.setPadding(6, 0, 6, 0);
			layout_dot.addView(dot);
		}
		mScrollLayout.setOnViewChangeListener(this);
		// Marks page 0 as current straight away; without this call the dots would have no image
		// until the first page change.
		OnViewChange(0);

		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The guide flag is saved before leaving, and finish() removes this screen so Back
				// from LoadingActivity does not return to it.
				GuidePreferences.setIsGuided(context, GuidePreferences.GUIDE_WELCOME);
				startActivity(LoadingActivity.intentFor(context));
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int view) {
		for (int i = 0; i < layout_dot.getChildCount(); i++) {
			((ImageView) layout_dot.getChildAt(i)).setImageResource(i == view ? R.drawable.iv_indicator_focused
					: R.drawable.iv_indicator_unfocused);
		}
	}
}
