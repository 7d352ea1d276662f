/*
 * A horizontally scrolling strip of text tabs built from a TitleAdapter. notifyDataSetChanged
 * rebuilds the inner LinearLayout with one TabView per title and an ImageView separator after
 * every title but the last, so tab n is child 2n. A tab click stores the new index in the adapter
 * and in this view, and the listener is told only when the index changed. setCurrentItem marks the
 * matching child as selected and posts a runnable that scrolls it to the center. That runnable is
 * removed on detach and posted again on attach. onMeasure sets a width cap that each TabView
 * enforces in its own measure pass. The adapter must be set before tabs are clicked or rebuilt.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.liantong.activity.R;

public class TabIndicator extends HorizontalScrollView {

	/**
	 * 数据适配器
	 */
	private TitleAdapter titleAdapter;

	/**
	 * 当前Tab标签索引
	 */
	private int mSelectedTabIndex = 0;

	private OnTabSelectedListener mTabSelectedListener;

	private OnScrollListener mOnScrollListener;

	/**
	 * 标签集合层
	 */
	private final LinearLayout mTabLayout;

	/**
	 * The pending centering scroll, or null once it has run; a new selection replaces any scroll
	 * still pending.
	 */
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {

			TabView tabView = (TabView) view;
			final int oldSelected = titleAdapter.getCurrentItem();
			final int newSelected = tabView.getIndex();
			titleAdapter.setCurrentItem(newSelected);
			TabIndicator.this.setCurrentItem(newSelected);
			// Clicking the selected tab again only recenters it and does not call the listener.
			if (oldSelected != newSelected && mTabSelectedListener != null) {
				mTabSelectedListener.onTabSelected(newSelected, tabView
						.getText().toString());
			}
		}
	};
	/**
	 * 标签最大宽度
	 */
	private int mMaxTabWidth;
	private final static CharSequence EMPTY_TITLE = "";

	/**
	 * 空间构造器，用于布局文件加载
	 */
	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(getContext());
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 构造器
	 */
	public TabIndicator(Context context) {
		this(context, null);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an exact width, the strip fills the viewport, so the weighted tabs stretch to share
		// the extra space.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		// The child count includes separators, so two tabs count as three children; at width 1000
		// each tab is then capped at 400.
		if (childCount > 1
				&& (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {

			if (childCount > 2) {// 如果标题超过2个
				mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			// A negative cap turns off the width limit in TabView.onMeasure.
			mMaxTabWidth = -1;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Posts the centering scroll again on every measure, so it targets the tab's laid-out
		// position.
		setCurrentItem(mSelectedTabIndex);
	}

	/**
	 * 是否可以滚动
	 */
	public boolean isCanScroll() {
		boolean result = false;
		View firstView = getChildAt(0);
		if (firstView != null) {
			int firstViewWidth = firstView.getWidth();
			int screenWidth = getWidth();
			// The strip can scroll only when its content is wider than the view's own width, which
			// includes its padding.
			if (screenWidth < getPaddingLeft() + firstViewWidth
					+ getPaddingRight()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 设置当前标题
	 */
	public void setCurrentItem(int position) {
		// The index is kept even with no adapter, so notifyDataSetChanged applies it once one is
		// set.
		mSelectedTabIndex = position;
		if (titleAdapter != null) {
			titleAdapter.setCurrentItem(position);
			System.out.println("--"+position);
			final int tabCount = mTabLayout.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				final View child = mTabLayout.getChildAt(i);
				if (child instanceof TextView) {
					// tabs and separators alternate, so tab n sits at child 2n
					final boolean isSelected = i == position * 2;
					child.setSelected(isSelected);
					if (isSelected) {
						// Passes the child index (2n), not the tab index, because animateToTab
						// reads the child directly.
						animateToTab(i);// 动画移动到当前所选标题
					}
				}
			}
		}
	}

	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Centers the tab: a tab at left 700 and width 200 in a 600-wide view gives 700 -
				// 200 = 500, which puts the tab's center at 800, the middle of the visible range.
				final int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				// Clearing the field stops onAttachedToWindow from posting a scroll that has
				// already run.
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posts again a scroll that onDetachedFromWindow removed before it could run.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mTabSelectedListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public class TabView extends TextView {

		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabIndicatorStyle);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// When the cap is set and the title is wider than it, the tab is measured again at
			// exactly the cap width.
			if ((TabIndicator.this.mMaxTabWidth > 0)
					&& (getMeasuredWidth() > TabIndicator.this.mMaxTabWidth)) {
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(
								TabIndicator.this.mMaxTabWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		public int getIndex() {
			return mIndex;
		}
	}

	private void addTab(CharSequence text, int index) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);

		// A weight of 1 lets tabs grow into spare width when fillViewport is on; separators get
		// weight 0, so they keep their own size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
		params.leftMargin = 15;
		params.rightMargin = 15;
		params.gravity = Gravity.CENTER;
		mTabLayout.addView(tabView, params);

		// 如果是最后一个，则将有边框去掉
		if (index != titleAdapter.getCount() - 1) {
			LinearLayout.LayoutParams spiltParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
			spiltParams.topMargin = 10;
			spiltParams.bottomMargin = 10;
			ImageView spiltView = new ImageView(getContext());
			spiltView.setBackgroundResource(R.drawable.tab_indicator_spilt);
			mTabLayout.addView(spiltView, spiltParams);
		}
	}

	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();// 清空现有标题
		final int count = titleAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = titleAdapter.getTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			addTab(title, i);
		}
		// Clamps the index to the new count; an empty adapter gives -1, which matches no child, so
		// nothing is selected.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	public void setTitleAdapter(TitleAdapter titleAdapter) {
		this.titleAdapter = titleAdapter;
		notifyDataSetChanged();
	}

	public void setTitleAdapter(TitleAdapter titleAdapter, int initialPosition) {
		// notifyDataSetChanged first applies the old index, then this call moves to
		// initialPosition; neither step calls the tab listener.
		setTitleAdapter(titleAdapter);
		setCurrentItem(initialPosition);
	}

	public static interface OnTabSelectedListener {
		void onTabSelected(int position, String name);
	}

	public static interface OnScrollListener {
		void onScroll(boolean isCanLeftScroll, boolean isCanRightScroll);
	}
}
