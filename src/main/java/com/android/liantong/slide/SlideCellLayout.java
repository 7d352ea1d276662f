/*
 * Shows a background image with a caption that appears for a set time. Construction builds the
 * children once: an ImageView stretched to fill the layout and a white-on-black TextView pinned
 * near the bottom, hidden until needed. setPromptText shows the caption and plays the push_in view
 * animation together with a decelerating fade and scale-up. It also posts a delayed message to
 * uiHandler, which plays push_out and hides the caption when the message arrives. Every prompt
 * uses message what 0, so each new prompt cancels the hide still pending from the one before.
 */
package com.android.liantong.slide;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.activity.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class SlideCellLayout extends RelativeLayout {

    /**
     * 上下提示语句
     */
    private TextView mPromptTextView;
    /**
     * 提示语句的动画
     */
    private AnimatorSet mPromptShowAnimatorSet;
    private AnimatorSet mPromptHideAnimatorSet;

    private Animation mPushInAnimation;
    private Animation mPushOutAnimation;
    private ImageView mBackImageView;

    /**
     * Used by the animators built in init, in milliseconds. It is static and not final, so a
     * change only affects layouts whose init runs afterwards.
     */
    private static int ANIMATION_DURATION = 800;

    /**
     * Display density, read in init to turn the 100 dp bottom margin into pixels.
     */
    private float mDensity;

    public SlideCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SlideCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideCellLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from every constructor. A further call would add two more children and rebuild all
     * animations on top of the existing ones.
     */
    public void init() {
        mDensity = getResources().getDisplayMetrics().density;

        mBackImageView = new ImageView(getContext());
        // FIT_XY stretches the image to the layout's bounds and ignores its aspect ratio.
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mPromptTextView = new TextView(getContext());
        mPromptTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mPromptTextView.setTextSize(15);
        mPromptTextView.setTextColor(Color.WHITE);
        mPromptTextView.setBackgroundColor(Color.BLACK);
        // Starts GONE, so nothing shows until setPromptText runs.
        mPromptTextView.setVisibility(View.GONE);
        LayoutParams promptTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        promptTextViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // For example, density 2.0 leaves a 200 px gap between the caption and the bottom edge.
        promptTextViewLayoutParams.bottomMargin = (int) (100 * mDensity);

        addView(mBackImageView, imageLayoutParams);
        // The caption is added after the image, so it is drawn over it.
        addView(mPromptTextView, promptTextViewLayoutParams);

        mPromptShowAnimatorSet = new AnimatorSet();
        // Show animation: alpha goes from 0 to 1 while scale goes from 0.5 to 1 on both axes.
        ValueAnimator fadeIn = ObjectAnimator
                .ofFloat(mPromptTextView, "alpha", 0, 1).setDuration(
                        ANIMATION_DURATION);
        ValueAnimator fadeOut = ObjectAnimator
                .ofFloat(mPromptTextView, "alpha", 1, 0).setDuration(
                        ANIMATION_DURATION);

        ValueAnimator scaleXIn = ObjectAnimator
                .ofFloat(mPromptTextView, "scaleX", 0.5f, 1f)
                .setDuration(ANIMATION_DURATION);
        ValueAnimator scaleXOut = ObjectAnimator
                .ofFloat(mPromptTextView, "scaleX", 1f, 0.5f)
                .setDuration(ANIMATION_DURATION);
        ValueAnimator scaleYIn = ObjectAnimator
                .ofFloat(mPromptTextView, "scaleY", 0.5f, 1f)
                .setDuration(ANIMATION_DURATION);
        ValueAnimator scaleYOut = ObjectAnimator
                .ofFloat(mPromptTextView, "scaleY", 1f, 0.5f);
        scaleYIn.setDuration(ANIMATION_DURATION);

        // play().with() starts the three animators at the same moment. The interpolator set on the
        // AnimatorSet applies to each of them.
        mPromptShowAnimatorSet.play(fadeIn).with(scaleXIn).with(scaleYIn);
        mPromptShowAnimatorSet.setInterpolator(new DecelerateInterpolator());

        mPromptHideAnimatorSet = new AnimatorSet();
        mPromptHideAnimatorSet.play(fadeOut).with(scaleXOut).with(scaleYOut);
        mPromptHideAnimatorSet.setInterpolator(new DecelerateInterpolator());

        // These are tween animations run on the caption view alongside the property animators.
        mPushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
        mPushOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
    }

    public void setBackImageView(int resourceId) {
        mBackImageView.setImageResource(resourceId);
    }

    public void setBackImageView(Uri uri) {
        mBackImageView.setImageURI(uri);
    }

    public void setPromptText(String text) {
        // Default display time of 2500 ms.
        setPromptText(text, 2500);
    }

    /**
     * showTime is in milliseconds. A value of -1 leaves the caption visible until a later call
     * with a finite time schedules a hide.
     */
    public void setPromptText(String text, int showTime) {
        // Cancels a hide still pending from an earlier prompt, so the new text gets its full time.
        // For example, calls at 0 and 2000 ms, each with 2500 ms, hide the caption at 4500 ms
        // rather than at 2500 ms.
        uiHandler.removeMessages(0);
        mPromptTextView.setText(text);
        mPromptTextView.setVisibility(View.VISIBLE);
        mPromptTextView.startAnimation(mPushInAnimation);
        mPromptShowAnimatorSet.start();
        if (showTime != -1) {
            uiHandler.sendEmptyMessageDelayed(0, showTime);
        }
    }

    /**
     * Created with the Looper of the thread that constructs the view. Overriding dispatchMessage
     * means any message delivered here hides the caption, whatever its what value. super runs the
     * default handleMessage first.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            mPromptTextView.startAnimation(mPushOutAnimation);
            mPromptTextView.setVisibility(View.GONE);
        };
    };

}
