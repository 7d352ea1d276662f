/*
 * View that shows either a centered gray message or a small spinning progress bar followed by a
 * message. Each call clears the children and builds a new full-size horizontal row. Because of
 * that, the two methods can be called in any order and any number of times without stacking views.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.utils.DipPxUtil;

/**
 * 用于加载数据时的布局显示
 * 
 */
public class LoadingView extends RelativeLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingView(Context context) {
		super(context);
		init();
	}

	/**
	 * Called by every constructor; it does nothing.
	 */
	public void init() {
	}

	public void showResult(String result) {

		this.removeAllViews();// 清除数据

		// The row fills this view and centers its children both ways.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout outsideLayout = new LinearLayout(getContext());
		outsideLayout.setGravity(Gravity.CENTER);
		outsideLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(outsideLayout, lp);

		// 文字显示
		LinearLayout.LayoutParams decLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_msg = new TextView(getContext());
		tv_msg.setText(result);
		// Opaque gray in ARGB form.
		tv_msg.setTextColor(0xFF7E7E7E);
		// setTextSize with one argument takes scaled pixels.
		tv_msg.setTextSize(17);

		outsideLayout.addView(tv_msg, decLayoutParams);

	}

	public void showLoading(String msg) {
		this.removeAllViews();// 清除数据
		// 进度条显示
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout outsideLayout = new LinearLayout(getContext());
		outsideLayout.setGravity(Gravity.CENTER);
		outsideLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(outsideLayout, lp);

		ProgressBar pb_loading = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams decLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		outsideLayout.addView(pb_loading, decLayoutParams);

		// 文字显示
		TextView tv_loading_msg = new TextView(getContext());
		tv_loading_msg.setText(msg);
		tv_loading_msg.setTextColor(0xFF7E7E7E);
		// The value DipPxUtil.px2dip returns for 20 is passed as a size in scaled pixels.
		tv_loading_msg.setTextSize(DipPxUtil.px2dip(getContext(), 20));

		// setMargins takes pixels. decLayoutParams is the same object the progress bar was added
		// with, so both children share it.
		decLayoutParams.setMargins(5, 0, 0, 0);
		outsideLayout.addView(tv_loading_msg, decLayoutParams);
	}
}
