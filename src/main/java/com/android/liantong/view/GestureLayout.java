/*
 * Pull-to-refresh container: every touch goes through a GestureDetector, and when the list is
 * scrolled to its very top a downward drag shifts this layout's content down by half the finger's
 * travel, revealing the tip view above it. Five int states track the pull, and switchState updates
 * the tip's text, progress bar and scroll for the target state before recording it. Releasing past
 * the tip's height holds the tip in view and calls the activity's refreshFeed, while releasing
 * short of it animates back to zero. FlingRunnable animates the scroll with a Scroller and
 * ProgressRunnable steps the tip's progress bar, both posted on this view's message queue.
 */
package com.android.liantong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.liantong.activity.NoticeActivity;
import com.android.liantong.activity.R;

/**
 * 
 * 刷新布局,通过手势的滑动进行刷新数据
 * 
 */
public class GestureLayout extends FrameLayout implements
        GestureDetector.OnGestureListener {

    /**
     * Detector whose callbacks are this class's own listener methods; of them only onScroll
     * changes anything.
     */
    private GestureDetector mdetector;

    private TextView mTextView;

    private ListView mListView;

    private ProgressBar mRefreshBar;

    // 更新状态：0为常态，1为开始下拉，2为拉够距离松手即可刷新，3为松手后正在刷新，4为未拉够距离松手后回弹
    public static final int NORMAL_STATE = 0;

    public static final int DRAG_START_STATE = 1;

    public static final int DRAG_MAY_REFRESH = 2;

    public static final int DROP_FLING_REFRESHING = 3;

    public static final int FLING_REFRESHING_RETURN = 4;

    /**
     * States at or above DROP_FLING_REFRESHING make onScroll ignore drags, so no new pull starts
     * during a refresh or a return.
     */
    private int mState = NORMAL_STATE;

    public View mRefreshTip;

    public FlingRunnable mFling = new FlingRunnable();

    public ProgressRunnable mRefreshProgress = new ProgressRunnable();

    /**
     * Receives refreshFeed() when a release starts a refresh.
     */
    NoticeActivity activity ;
    public GestureLayout(Context context) {
        super(context);
        mdetector = new GestureDetector(context, this);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mdetector = new GestureDetector(context, this);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mdetector = new GestureDetector(context, this);
    }

    /**
     * Must be called before any touch reaches this layout. onScroll reads the list, and the tip's
     * layout height becomes the pull distance that arms a refresh. The tip's own TextView and
     * ProgressBar show the pull's text and progress.
     */
    public void init(NoticeActivity activity ,ListView listView, View tip) {
        this.activity = activity;
        mListView = listView;
        mRefreshTip = tip;
        // Only the tip's direct children are scanned. The tip has to hold a TextView and a
        // ProgressBar, because switchState calls methods on both.
        for (int i = 0; tip instanceof ViewGroup && i < ((ViewGroup) tip).getChildCount(); i++) {
            View child = ((ViewGroup) tip).getChildAt(i);
            if (child instanceof TextView)
                mTextView = (TextView) child;
            else if (child instanceof ProgressBar)
                mRefreshBar = (ProgressBar) child;
        }
        // This is the LayoutParams height in pixels, so the tip needs a fixed height rather than a
        // MATCH_PARENT or WRAP_CONTENT constant.
        mToggleLimit = mRefreshTip.getLayoutParams().height;
    }

    /**
     * The state is read before the detector runs because onScroll may change it. When this very
     * event turns the normal state into a drag, it is sent to the children as ACTION_CANCEL, so
     * the list drops the touch it was tracking; setAction changes the event itself. After that,
     * events the detector consumes never reach the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = true;
        int state = mState;
        boolean consumed = mdetector.onTouchEvent(ev);
        if (consumed && (state == NORMAL_STATE) && (mState == DRAG_START_STATE)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            flag = super.dispatchTouchEvent(ev);
        } else {
            int action = ev.getAction();
            // A lift or cancel during a drag decides the outcome here and is not passed to the
            // children; the method still returns true.
            if ((mState == DRAG_START_STATE || mState == DRAG_MAY_REFRESH)
                    && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                if (mState == DRAG_MAY_REFRESH) {
                    // 拖动到一定距离，松开停在刷新位置
                    switchState(DROP_FLING_REFRESHING);
                } else {
                    // 拖动没有到达刷新位置，松开回到起点位置
                    switchState(FLING_REFRESHING_RETURN);
                }
            } else if (!consumed) {
                flag = super.dispatchTouchEvent(ev);
            }
        }
        return flag;
    }

    // 是否下拉刷新触发直线
    private int mToggleLimit;

    /**
     * Returning false lets the down event reach the children, and the detector still follows the
     * gesture because every event is fed to it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * mState still holds the old state while the switch runs, so cases can test where they came
     * from; it is set to the target only at the end. Asking for FLING_REFRESHING_RETURN while
     * already NORMAL returns at once and changes nothing.
     */
    public void switchState(int state) {
        // 通过补间对象进行切换状态
        switch (state) {
        case NORMAL_STATE:
            mRefreshTip.setVisibility(GONE);
            // A scroll of 0 puts the content back at its resting place, with the tip hidden above
            // it.
            scrollTo(0, 0);
            break;
        case DRAG_START_STATE:
            mRefreshTip.setVisibility(VISIBLE);
            mTextView.setText(R.string.move_down_refresh);
            mRefreshBar.setIndeterminate(false);
            // The bar counts down from full only when shrinking back from the armed state.
            if (mState == DRAG_MAY_REFRESH) {
                mRefreshProgress.setMode(1);
            }
            break;
        case DRAG_MAY_REFRESH:
            mTextView.setText(R.string.release_touch_refresh);
            mRefreshProgress.setMode(0);
            break;
        case DROP_FLING_REFRESHING: {
            mTextView.setText(R.string.refreshing);
            // 这里需要从not limit的位置回到只能看到tips的位置
            mRefreshBar.setIndeterminate(true);
            // A release normally comes with scrollY at or below -mToggleLimit; if not, the content
            // jumps to exactly that point. The fling then scrolls by the excess: scrollY -180 with
            // a limit of 120 gives 60 and ends at -120 with just the tip showing. It stays there
            // because run does not reset this state.
            if (-getScrollY() < mToggleLimit) {
                scrollTo(0, -mToggleLimit);
                mRefreshTip.setVisibility(VISIBLE);
            }
            mFling.startUsingDistance(-getScrollY() - mToggleLimit);
            // mState becomes DROP_FLING_REFRESHING only after refreshFeed returns, when the switch
            // ends.
            activity.refreshFeed();
            break;
        }
        case FLING_REFRESHING_RETURN: {
            // Animates from the current scrollY to 0, so -70 gives a distance of 70; when it ends,
            // run switches to NORMAL_STATE and the tip is hidden.
            if (mState != NORMAL_STATE)
                mFling.startUsingDistance(-getScrollY());
            else
                return;
            break;
        }
        }
        mState = state;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        boolean flag = false;
        // 判断状态,loading状态不能刷新,并且还要不是最顶上
        if ((mState < DROP_FLING_REFRESHING)
                && (mListView.getFirstVisiblePosition() == 0)
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() == 0)) {
            // 判断手指的滚动
            if (((distanceY < 0) || ((distanceY > 0) && (mState != NORMAL_STATE)))) {
                // State moves are judged on the scroll left by earlier events, before this event's
                // own scroll is applied.
                switch (mState) {
                case NORMAL_STATE:
                    switchState(DRAG_START_STATE);
                    break;
                case DRAG_START_STATE:
                    if (this.getScrollY() <= -mToggleLimit) {
                        // 拉出来了，到达刷新的位置了
                        switchState(DRAG_MAY_REFRESH);
                    } else if (this.getScrollY() >= 0) {
                        // 还原了
                        switchState(NORMAL_STATE);
                    }
                    break;
                case DRAG_MAY_REFRESH:
                    if (this.getScrollY() >= -mToggleLimit) {
                        // 拉进去了，要隐藏回去了
                        switchState(DRAG_START_STATE);
                    }
                    break;
                }
                /*
                 * 滚动
                 */
                flag = true;
                // Content follows half the finger's travel: a 40 px downward move gives distanceY
                // -40 and dy -20, lowering scrollY by 20. A move that would take scrollY past 0 is
                // cut so it lands exactly on 0, so the content never scrolls above its resting
                // place.
                int dy = (int) (distanceY / 2);
                if (getScrollY() + dy >= 0) {
                    dy = -getScrollY();
                }
                scrollBy(0, dy);
                invalidate();
            }
        }
        // True only when this layout moved itself, which dispatchTouchEvent takes as the detector
        // consuming the event.
        return flag;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    /**
     * Scroll animation that re-posts itself on this view's queue each time the Scroller still has
     * an offset.
     */
    public class FlingRunnable implements Runnable {
        private Scroller mScroller = new Scroller(getContext());

        /**
         * 准备要移动了
         */
        public void startUsingDistance(int distance) {
            // Drops a pending frame so an earlier animation cannot keep moving the scroll
            // alongside the new one.
            removeCallbacks(this);
            mScroller.startScroll(0, GestureLayout.this.getScrollY(), 0,
                    distance);// 起点X、起点Y、X偏移、Y偏移
            post(this);
        }

        /**
         * Stops at once wherever the scroll is; with b true it also resets to NORMAL_STATE.
         */
        public void endFling(boolean b) {
            removeCallbacks(this);
            mScroller.forceFinished(true);
            if (b) {
                switchState(NORMAL_STATE);
            }
            invalidate();
        }

        public void run() {
            if (mScroller.computeScrollOffset()) {
                GestureLayout.this.scrollTo(0, mScroller.getCurrY());
                invalidate();
                post(this);
                return;
            } else {
                // A finished animation resets to normal unless it was the hold at the tip during a
                // refresh.
                endFling(mState != DROP_FLING_REFRESHING);
                return;
            }
        }

    }

    /**
     * Steps the tip's progress bar by 1000 every 50 ms, up from 0 in mode 0 and down from 5000 in
     * any other mode.
     */
    public class ProgressRunnable implements Runnable {
        private int mMode;

        public void setMode(int mode) {

            this.mMode = mode;
            // Removing the pending step first keeps only one stepping loop running when the
            // direction flips.
            removeCallbacks(this);
            if (mMode == 0) {
                mRefreshBar.setProgress(0);
            } else {
                mRefreshBar.setProgress(5000);
            }
            mRefreshBar.invalidate();
            post(this);
        }

        public void run() {
            if (this.mMode == 0)
                mRefreshBar.setProgress(1000 + mRefreshBar.getProgress());
            else
                mRefreshBar.setProgress(mRefreshBar.getProgress() - 1000);
            int progress = mRefreshBar.getProgress();
            // Stops at either end. In mode 0 the values run 1000, 2000, 3000 and 4000, then 5000
            // ends the loop, provided the bar's max allows 5000.
            if (progress > 0 && progress < 5000) {
                postDelayed(this, 50L);
            } else {
                removeCallbacks(this);
            }
        }
    }

}
