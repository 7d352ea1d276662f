/*
 * Lets the user drag a stack of full-size children vertically and animates them to rest when the
 * finger lifts. During a move, onTouchEvent scrolls the view. On release it picks one of three
 * endings: a short upward bounce that falls back, a decelerating snap up to mMaxScrollY, or a
 * bouncing snap down to zero. Each ending starts whichever Scroller is held in mCurrentScroller,
 * and computeScroll feeds that scroller's positions back through scrollTo. scrollTo records the
 * unclamped position in mUnboundedScrollY but clamps the real scroll to the range 0 to
 * mMaxScrollY. A SlideScroller set through setSlideScroller hears of attachment, of releases that
 * are not flings, and of the scroll resting at or past mMaxScrollY.
 */
package com.android.liantong.slide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SlideImageView extends ViewGroup {

    /**
     * Uses a BounceInterpolator and drives the snaps back to zero, so the content bounces as it
     * lands.
     */
    protected Scroller mScroller;
    /**
     * Decelerating scroller that drives the upward snaps and the short bounce.
     */
    protected Scroller mDecelerateScroller;

    /**
     * computeScroll reads no other scroller. Callers must assign it before calling
     * snapToDestination, which starts whichever scroller is current. A scroller replaced here
     * while still running keeps going, but it no longer moves the view.
     */
    protected Scroller mCurrentScroller;

    private float mDownMotionY;
    private float mDownMotionX;
    /**
     * Summed absolute path of the finger over the gesture, added to on every move and again on
     * release. A release counts as a fling only when this path exceeds MIN_LENGTH_FOR_FLING.
     */
    protected float mTotalMotionY;
    protected float mTotalMotionX;

    private SlideScroller mSlideScroller;

    /**
     * Sub-pixel part of the last move that scrollBy could not apply. It is carried into the next
     * move, so fractional finger motion is not lost.
     */
    protected float mLastMotionXRemainder;
    protected float mLastMotionYRemainder;

    private int mMinimumHeight;
    private int mMinimumWidth;

    /**
     * 手势滑动向上或者向下，最小的滚动速度
     */
    private static final int MINIMUM_SNAP_VELOCITY = 2200;

    /**
     * 放松放开手指后，自动滚动的动画时间间隔
     */
    private static final int ANIMATION_UP_DURATION = 800;
    /**
     * Durations in milliseconds: 300 for the rise of the bounce and 1500 for falling back to zero.
     */
    private static final int ANIMATION_DECELERATE_DURATION = 300;
    private static final int ANIMATION_DOWN_DURATION = 1500;
    private static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;

    protected static final int INVALID_POINTER = -1;

    /**
     * These are raw pixels, not scaled by density. A release more than 200 px from the down point
     * vertically is a significant move, and the path must exceed 25 px to count as a fling.
     * snapToDestinationWithVelocity ignores speeds under 250 px/s.
     */
    private static final int MIN_LENGTH_FOR_MOVE = 200;
    private static final int MIN_LENGTH_FOR_FLING = 25;
    private static final int MIN_FLING_VELOCITY = 250;
    /**
     * Multiplied by mDensity wherever it is used. At density 3.0 the bounce rises 60 px, and a
     * release that is not an upward fling and ends with mUnboundedScrollY under 60 bounces.
     */
    private static final int UP_SCROLL_DISTANCE = 20;
    protected float mDensity;
    protected float mTouchX;

    protected float mTouchY;

    protected int mTouchSlop;

    private int mPagingTouchSlop;

    /**
     * 触摸次数
     */
    private int mTouchCount = 0;

    /**
     * Obtained lazily on the first touch event and recycled at the end of a release.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Scroll position as requested, which may be negative or beyond mMaxScrollY when the finger
     * drags past an edge. Release decisions and snap animations start from this value, not from
     * getScrollY.
     */
    protected int mUnboundedScrollY;

    /**
     * Set in onMeasure to the view's full height, so a complete upward scroll moves the children
     * entirely out of view.
     */
    protected int mMaxScrollY;

    /**
     * Pointer whose movement drives the scroll. It is captured at ACTION_DOWN as the first pointer
     * and reset to INVALID_POINTER after a release.
     */
    protected int mActivePointerId = INVALID_POINTER;
    protected float mLastMotionY;
    protected float mLastMotionX;
    /**
     * Vertical speed in px/s that a release must exceed, together with the path length, to count
     * as a fling.
     */
    protected int mSnapVelocity = 500;
    private int mMaximumVelocity;
    /**
     * Multiplier used by getScaledMeasuredHeight. It stays at 1.0 here, so the scaled height
     * equals the measured height.
     */
    protected float mLayoutScale = 1.0f;

    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Makes the bounce scroller current and reads the device-scaled touch thresholds and the fling
     * speed cap that the velocity tracker uses.
     */
    protected void init() {
        mScroller = new Scroller(getContext(), new BounceInterpolator());
        mDecelerateScroller = new Scroller(getContext(),
                new DecelerateInterpolator());
        mCurrentScroller = mScroller;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;

    }

    public void setSlideScroller(SlideScroller slideScroller) {
        mSlideScroller = slideScroller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The children are sized from the spec size, which is used as is even under AT_MOST. The
        // view therefore always takes all the space it is offered.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");

        }
        int childWidthSize = widthSize;
        int childHeightSize = heightSize;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Every child gets the same exact size: the view's size minus padding. For example,
            // 1080 x 1920 with 20 px padding all round gives 1040 x 1880.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize
                    - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize
                    - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
        // Uses the full height, padding included.
        mMaxScrollY = childHeightSize;
        setMeasuredDimension(childWidthSize, childHeightSize);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All children are placed on the same padded rectangle, so they overlap and later ones are
        // drawn over earlier ones.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();
            int childRight = r - l - getPaddingRight();
            int childBottom = b - t - getPaddingBottom();
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    private static class ScrollInterpolator implements Interpolator {

        public ScrollInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }

    /**
     * Returns true for every event, so the whole gesture is handled here. A down stops any
     * animation, a move scrolls by whole pixels, and an up or cancel chooses the ending animation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        acquireVelocityTrackerAndAddMovement(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            // A new touch stops a running animation and cancels a pending fall-back from bounce,
            // so the finger takes over from the current position.
            if (!mCurrentScroller.isFinished()) {
                mCurrentScroller.abortAnimation();
            }
            mScrollerHandler.removeMessages(0);
            mCurrentScroller = mScroller;
            mLastMotionX = mDownMotionX = ev.getX();
            mLastMotionY = mDownMotionY = ev.getY();
            mLastMotionXRemainder = 0;
            mLastMotionYRemainder = 0;
            mTotalMotionY = 0;
            mTotalMotionX = 0;
            mActivePointerId = ev.getPointerId(0);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Events that lack the tracked pointer are ignored.
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            if (pointerIndex < 0) {
                break;
            }
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);
            // Positive when the finger moves up, which scrolls the content up. For example, last
            // 100, remainder 0 and y 97.4 give 2.6: scrollBy moves 2 and a remainder of 0.6 is
            // carried forward.
            final float deltaX = mLastMotionX + mLastMotionXRemainder - x;
            final float deltaY = mLastMotionY + mLastMotionYRemainder - y;
            mTotalMotionX += Math.abs(deltaX);
            mTotalMotionY += Math.abs(deltaY);
            // Moves under a pixel leave mLastMotionY unchanged, so they add up until they reach a
            // whole pixel.
            if (Math.abs(deltaY) >= 1.0f) {
                mTouchY += deltaY;
                scrollBy(0, (int) deltaY);
                mLastMotionY = y;
                mLastMotionYRemainder = deltaY - (int) deltaY;
            } else {
                awakenScrollBars();

            }
            break;

        }

        // A cancel is handled the same way as a release.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            int velocityX = 0;
            int velocityY = 0;
            final int activePointerId = mActivePointerId;
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            // Without the tracked pointer there is no position or speed, so the content is sent
            // back to zero. The speed passed is high enough to clear the minimum-speed check.
            if (pointerIndex < 0) {
                mCurrentScroller = mScroller;
                snapToDestinationWithVelocity(false, MINIMUM_SNAP_VELOCITY);

                break;
            }
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Speeds are in pixels per second and capped at the system's maximum fling speed. A
            // positive y speed means the finger was moving down.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            velocityX = (int) velocityTracker.getXVelocity(activePointerId);
            velocityY = (int) velocityTracker.getYVelocity(activePointerId);

            // Net displacement from the down point. A positive deltaY means the finger ended lower
            // than it started.
            final int deltaX = (int) (x - mDownMotionX);
            final int deltaY = (int) (y - mDownMotionY);
            boolean isSignificantMove = Math.abs(deltaY) > MIN_LENGTH_FOR_MOVE;
            final int snapVelocity = mSnapVelocity;
            mTotalMotionX += Math.abs(mLastMotionX + mLastMotionXRemainder - x);
            mTotalMotionY += Math.abs(mLastMotionY + mLastMotionYRemainder - y);
            // Height used for the halfway test: the first child's scaled height when there is a
            // child, otherwise this view's height.
            int childHeight = getMeasuredHeight();
            if (getChildCount() > 0) {
                childHeight = getScaledMeasuredHeight(getChildAt(0));
            }
            // isFling already requires a speed above mSnapVelocity, so the tests against 200 and
            // -200 below come down to the direction of that speed.
            boolean isFling = mTotalMotionY > MIN_LENGTH_FOR_FLING
                    && Math.abs(velocityY) > snapVelocity;
            // Downward fling: near zero the content bounces, otherwise it slides back to zero.
            if ((isSignificantMove && deltaY > 0 && isFling) || (isFling && velocityY > 200)) {
                if (mUnboundedScrollY < UP_SCROLL_DISTANCE * mDensity) {
                    bounce();
                } else {

                    mCurrentScroller = mScroller;
                    snapToDestinationWithVelocity(false, velocityY);
                }

            } else if ((isSignificantMove && deltaY < 0 && isFling)
                    || (isFling && velocityY < -200)) {
                // Upward fling: the content always snaps to mMaxScrollY, wherever the release
                // happened.
                mCurrentScroller = mDecelerateScroller;
                snapToDestination(true, ANIMATION_UP_DURATION);// //上拉
            } else {
                // Not a fling, so the content settles by position. With a 1920 px child, a release
                // at 1000 snaps up and one at 900 falls back; at density 3.0 a release at 40
                // bounces.
                boolean isUp = false;
                if (deltaY == 0 || mUnboundedScrollY < UP_SCROLL_DISTANCE * mDensity) {
                    bounce();// 弹动
                } else {
                    if (mUnboundedScrollY > childHeight / 2) {
                        isUp = true;
                    }
                    if (isUp) {
                        mCurrentScroller = mDecelerateScroller;
                        snapToDestination(isUp, ANIMATION_UP_DURATION);// //上拉

                    } else {
                        mCurrentScroller = mScroller;
                        snapToDestination(isUp, ANIMATION_DOWN_DURATION);// //下降
                    }
                }
                // Counted only for releases that reach this branch, that is, releases that are not
                // flings.
                mTouchCount++;

                if (mSlideScroller != null) {
                    mSlideScroller.onTouchTime(mTouchCount);
                }
            }

            mActivePointerId = INVALID_POINTER;
            releaseVelocityTracker();
            break;
        }

        }
        return true;
    }

    /**
     * Starts at scroll 0 whatever the current position and rises 20 dp over 300 ms. The delayed
     * message then makes mScrollerHandler bring the content back to zero over 1500 ms. Removing
     * message 0 first keeps a single fall-back pending.
     */
    public void bounce() {
        mScrollerHandler.removeMessages(0);
        mCurrentScroller = mDecelerateScroller;
        mCurrentScroller.startScroll(0, 0, 0, (int) (UP_SCROLL_DISTANCE * mDensity),
                ANIMATION_DECELERATE_DURATION);
        mScrollerHandler.sendEmptyMessageDelayed(0, ANIMATION_DECELERATE_DURATION);
        invalidate();
    }

    /**
     * Created with the Looper of the thread that constructs the view. Any message it dispatches
     * runs the fall-back, and bounce is the only caller that posts one.
     */
    private Handler mScrollerHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            mCurrentScroller = mScroller;
            snapToDestination(false, ANIMATION_DOWN_DURATION);// //下降
            invalidate();

        }

    };

    /**
     * A negative height counts as zero, and the product is rounded to the nearest pixel. For
     * example, 1001 at scale 0.75 gives 751.
     */
    protected int getScaledMeasuredHeight(View child) {
        final int measuredHeight = child.getMeasuredHeight();
        return (int) ((measuredHeight < 0 ? 0 : measuredHeight) * mLayoutScale + 0.5f);
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

    }

    /**
     * Animates to 0 or mMaxScrollY with a duration taken from the distance, not the speed. Speeds
     * under 250 px/s return without scrolling. screenSize is half the width, and the duration is
     * about 8 ms per pixel of distance. With a 1080 px width and 540 px to travel, the ratio 0.5
     * gives sin(0), a distance of 540 and 4320 ms. Durations run from 3312 ms for no travel to
     * 5328 ms for a full width or more.
     */
    protected void snapToDestinationWithVelocity(boolean isUp, int velocity) {
        int screenSize = getMeasuredWidth() / 2;
        int delta = isUp ? mMaxScrollY : 0;
        delta -= mUnboundedScrollY;
        if (Math.abs(velocity) < MIN_FLING_VELOCITY) {
            return;
        }

        // Here we compute a "distance" that will be used in the computation of
        // the overall
        // snap duration. This is a function of the actual distance that needs
        // to be traveled;
        // we keep this value close to half screen size in order to reduce the
        // variance in snap
        // duration as a function of the distance the page needs to travel.
        float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / (2 * screenSize));
        float distance = screenSize + screenSize
                * distanceInfluenceForSnapDuration(distanceRatio);

        velocity = Math.max(MINIMUM_SNAP_VELOCITY, Math.abs(velocity));
        int duration = 4 * Math.round(1000 * Math.abs(distance / 500f));
        snapToDestination(delta, duration);

    }

    /**
     * Maps 0..1 onto a sine between about -0.233 and 0.233. The snap distance therefore stays
     * within about 23% of half the width.
     */
    float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    public void snapToDestination(boolean isUp, int duration) {
        // The target is mMaxScrollY when isUp is true, otherwise 0, measured from the unclamped
        // position.
        int delta = isUp ? mMaxScrollY - mUnboundedScrollY : 0 - mUnboundedScrollY;

        snapToDestination(delta, duration);
    }

    /**
     * A zero duration becomes one millisecond per pixel of travel. The animation starts from
     * mUnboundedScrollY, so a release past an edge eases back from the overshoot. invalidate
     * schedules a redraw, during which computeScroll advances the animation.
     */
    protected void snapToDestination(int delta, int duration) {

        if (duration == 0) {
            duration = Math.abs(delta);
        }

        if (!mCurrentScroller.isFinished()) {
            mCurrentScroller.abortAnimation();
        }
        mCurrentScroller.startScroll(0, mUnboundedScrollY, 0, delta, duration);

        invalidate();
    }

    public Scroller getCurrentScroller() {
        return mCurrentScroller;

    }

    /**
     * The listener is told once the view is attached, so setSlideScroller must be called before
     * attachment for onLoadFinish to be heard.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSlideScroller != null) {
            mSlideScroller.onLoadFinish();
        }

    }

    /**
     * Offsets from the unclamped position rather than from getScrollY, so overshoot past an edge
     * keeps adding up. x is passed on unchanged as an absolute position, and the callers here pass
     * 0.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(x, mUnboundedScrollY + y);
    }

    /**
     * For example, with mMaxScrollY at 1920, y = -50 keeps the view at 0 but stores -50, and y =
     * 2000 shows 1920 but stores 2000.
     */
    @Override
    public void scrollTo(int x, int y) {

        mUnboundedScrollY = y;

        if (y < 0) {
            super.scrollTo(x, 0);
        } else if (y > mMaxScrollY) {
            super.scrollTo(x, mMaxScrollY);
        } else {
            super.scrollTo(x, y);

        }
        mTouchY = y;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    /**
     * Returns true while the current scroller is still moving. After it stops, every call made
     * with mUnboundedScrollY at or past mMaxScrollY reports onScrollerFinish again, because
     * nothing records that the report was already sent.
     */
    protected boolean computeScrollHelper() {
        boolean scrolling = false;
        if (mCurrentScroller.computeScrollOffset()) {
            // Moves the view only when the position changed, but keeps invalidating until the
            // scroller finishes.
            if (getScrollX() != mCurrentScroller.getCurrX()
                    || getScrollY() != mCurrentScroller.getCurrY()) {
                scrollTo(mCurrentScroller.getCurrX(), mCurrentScroller.getCurrY());
            }
            invalidate();
            scrolling = true;
        } else if (mUnboundedScrollY >= mMaxScrollY) {
            scrollerFinish();

        }
        return scrolling;
    }

    private void scrollerFinish() {
        if (mSlideScroller != null) {
            mSlideScroller.onScrollerFinish();
        }
    }
}
