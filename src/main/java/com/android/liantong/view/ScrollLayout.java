/*
 * Lays its children in a row, each as wide as the layout, and scrolls between them. onTouchEvent
 * moves the content with the finger and picks a page on release. snapToScreen starts a Scroller
 * toward that page, and computeScroll moves the view along each frame until the Scroller ends.
 * mCurScreen is the page that onLayout returns to.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页布局：每个子视图占一屏，滑动超过四分之一屏宽翻到下一页(或上一页)，
 * 翻页后通过 OnViewChangeListener 通知当前页序号。
 */
public class ScrollLayout extends ViewGroup {

	private Scroller mScroller;
	private int mCurScreen = 0;
	private float mDownX;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, getHeight());
		}
		// A re-layout keeps the current page in view; for example, page 2 at width 480 scrolls to
		// 960.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDownX = x;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = mCurScreen;
			// At width 480, a 130 px drag to the left passes 480 / 4 = 120 and goes to the next
			// page, while a 100 px drag snaps back.
			if (mDownX - x > getWidth() / 4) {
				page++;
			} else if (x - mDownX > getWidth() / 4) {
				page--;
			}
			// The page is clamped to the first and last child, so dragging past either end snaps
			// back.
			snapToScreen(Math.max(0, Math.min(page, getChildCount() - 1)));
			break;
		}
		// Always true, so this view keeps receiving the gesture after ACTION_DOWN.
		return true;
	}

	private void snapToScreen(int whichScreen) {
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is |delta| milliseconds, one per pixel left to travel.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
