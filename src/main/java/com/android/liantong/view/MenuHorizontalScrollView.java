/*
 * Slide-out menu built on a HorizontalScrollView. initViews puts the given children side by side
 * in one LinearLayout, and onMeasure resizes them through SizeCallBack. Scroll position 0 shows
 * the first child (menu out), while menuWidth shows the next (menu hidden). clickMenuBtn, touch
 * releases and onLayout only ever move between these two positions, and showState keeps the static
 * menuOut, menuBtn's selected state and slideHint's visibility in step.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.liantong.callback.SizeCallBack;

/**
 * 左滑菜单：菜单列表在本视图下方，本视图横排一个透明占位视图和页面，滚到页面时菜单隐藏，滚到占位视图时菜单露出
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/** 菜单是否滑出（各菜单页共用） */
	public static boolean menuOut;

	private View[] children;
	private SizeCallBack sizeCallBack;
	private Button menuBtn;
	private RelativeLayout slideHint;
	/** 占位视图宽度，即菜单露出的宽度 */
	private int menuWidth;
	/**
	 * Width used by the last onLayout snap; comparing it with menuWidth makes any later width
	 * change snap again.
	 */
	private int laidMenuWidth;
	/**
	 * Scroll offset at ACTION_DOWN, compared on release to tell a tap from a drag.
	 */
	private int downScrollX;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 立即把占位视图和页面并排放入，先按屏幕宽度，测得大小后按回调调整；页面显示，菜单隐藏
	 */
	public void initViews(View[] children, SizeCallBack sizeCallBack, ListView menu) {
		this.children = children;
		this.sizeCallBack = sizeCallBack;
		menuOut = false;
		menuWidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout parent = new LinearLayout(getContext());
		for (View child : children) {
			parent.addView(child, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.FILL_PARENT));
		}
		removeAllViews();
		addView(parent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (children == null) {
			return;
		}
		// 测得窗口和菜单按钮的大小后按回调设定子视图宽度，再测量一次
		int[] dims = new int[2];
		for (int i = 0; i < children.length; i++) {
			// The callback gets each child's index and this view's measured size and writes the
			// width into dims[0]. Child 0's new width becomes menuWidth, and the second
			// super.onMeasure applies the new widths.
			sizeCallBack.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
			children[i].getLayoutParams().width = dims[0];
		}
		menuWidth = children[0].getLayoutParams().width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 宽度变化时（含首次布局）停在菜单当前的状态
		if (children != null && laidMenuWidth != menuWidth) {
			laidMenuWidth = menuWidth;
			scrollTo(menuOut ? 0 : menuWidth, 0);
		}
	}

	/**
	 * 滑出或收回菜单
	 */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		smoothScrollTo(menuOut ? 0 : menuWidth, 0);
		showState();
	}

	public void setMenuBtn(Button menuBtn) {
		this.menuBtn = menuBtn;
		showState();
	}

	public void setSlideHint(RelativeLayout slideHint) {
		this.slideHint = slideHint;
		showState();
	}

	private void showState() {
		if (menuBtn != null) {
			menuBtn.setSelected(menuOut);
		}
		if (slideHint != null) {
			slideHint.setVisibility(menuOut ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 菜单滑出时，左侧露出部分的触摸交给下方的菜单列表
		if (menuOut && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < menuWidth) {
			// Returning false leaves this ACTION_DOWN unhandled, so the parent can offer it to
			// views beneath, and the rest of that gesture doesn't come here.
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downScrollX = getScrollX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// super sees the release first so HorizontalScrollView ends its drag; the
			// smoothScrollTo below then sets where the view comes to rest.
			super.onTouchEvent(ev);
			// 菜单滑出时点页面则收回，拖动则停在较近的一侧
			if (menuOut && getScrollX() == downScrollX) {
				menuOut = false;
			} else {
				// With menuWidth 400, a release at scrollX 150 is below 200, so the menu opens at
				// 0; a release at 250 hides it at 400.
				menuOut = getScrollX() < menuWidth / 2;
			}
			smoothScrollTo(menuOut ? 0 : menuWidth, 0);
			showState();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
