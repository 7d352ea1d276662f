/*
 * A LinearLayout that inflates layout_tab, keeps its TabIndicator and two arrow images, and adds
 * the inflated view as its content over the outer tab background. setData wraps the titles in a
 * new TitleAdapter each time it is called, and the indicator then rebuilds all of its tabs.
 * Tab-selection listeners are handed straight to the indicator. setTitle only stores the string.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.liantong.activity.R;

/**
 * 标题栏
 */
public class TabLayout extends LinearLayout {

	private TabIndicator.OnScrollListener mOnScrollListener = new TabIndicator.OnScrollListener() {
		@Override
		public void onScroll(boolean isCanLeftScroll, boolean isCanRightScroll) {
		}
	};
	private TabIndicator mIndicator;
	private ImageView iv_arrow_left;
	private ImageView iv_arrow_right;
	private String title;
	
	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public TabLayout(Context context) {
		super(context);
		initUI();
	}
	
	private void initUI() {
		// Inflating with a null root drops the layout's root layout parameters, so addView gives
		// the view this LinearLayout's default parameters.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_tab, null);
		// The layout must contain a TabIndicator with id indicator, or the call on the next use
		// throws NullPointerException.
		mIndicator = (TabIndicator) view.findViewById(R.id.indicator);
		iv_arrow_left = (ImageView) view.findViewById(R.id.iv_arrow_left);
		iv_arrow_right = (ImageView) view.findViewById(R.id.iv_arrow_right);
		mIndicator.setOnScrollListener(mOnScrollListener);
		setBackgroundResource(R.drawable.tab_outer_bg);
		addView(view);
	}
	
	public void setData(String[] titles){
		// A null titles array is stored as is and makes getCount throw once the indicator
		// rebuilds.
		TitleAdapter titleAdapter = new TitleAdapter(titles);
		mIndicator.setTitleAdapter(titleAdapter);
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	
	public void setOnTabSelectedListener(final TabIndicator.OnTabSelectedListener tabSelectedListener) {
		this.mIndicator.setOnTabSelectedListener(tabSelectedListener);
	}
}
