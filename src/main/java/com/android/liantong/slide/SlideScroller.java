/*
 * Callbacks from SlideImageView for attachment, releases that are not flings, and resting at full
 * scroll.
 */
package com.android.liantong.slide;

public interface SlideScroller {

    public void onLoadFinish();

    public void onTouchTime(int touchCount);

    public void onScrollerFinish();

}
