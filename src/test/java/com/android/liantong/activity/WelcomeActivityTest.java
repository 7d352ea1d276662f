/*
 * Follows a first start. LoadingActivity, given a subscriber id, sends the user to WelcomeActivity
 * and finishes. The welcome pages show three pictures plus a fourth child, and the row of dots
 * tracks the page as swipes move it. dots() renders the dot pictures as a string such as "Fuuu",
 * and swipe() sends a down-move-up sequence and then drains the main looper. The start button
 * marks the welcome guide done and returns to LoadingActivity, which then goes straight on to
 * NoticeActivity.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.liantong.AppTestBase;
import com.android.liantong.utils.GuidePreferences;
import com.android.liantong.view.ScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivityTest extends AppTestBase
{
	/** The dots' pictures, F focused and u unfocused. */
	private static String dots(WelcomeActivity activity)
	{
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_dot);
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			// The resource id a drawable was made from tells the two dot pictures apart; any other
			// id gives "?", so a wrong picture shows up in the compared string.
			int res = shadowOf(((ImageView) layout.getChildAt(i)).getDrawable()).getCreatedFromResId();
			dots.append(res == R.drawable.iv_indicator_focused ? "F" : res == R.drawable.iv_indicator_unfocused ? "u" : "?");
		}
		return dots.toString();
	}

	private static void swipe(ScrollLayout pages, float fromX, float toX)
	{
		long t = SystemClock.uptimeMillis();
		// The events are 50 ms apart at a fixed y of 100, so only the change in x matters to the
		// scroll.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		// Runs what the scroll posted on the main thread before the caller reads the dots.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartShowsTheFourPagesAndTheStartButtonLeadsBackToLoading() throws Exception
	{
		// This is the subscriber id that LoadingActivityTest uses, set before LoadingActivity is
		// built.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(LoadingActivityTest.IMSI);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent welcome = shadowOf(loading).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		ScrollLayout pages = (ScrollLayout) activity.findViewById(R.id.ScrollLayout);
		List<Integer> pictures = new ArrayList<Integer>();
		// Only the first three children are read as pictures; the fourth child, counted below, is
		// not.
		for (int i = 0; i < 3; i++)
		{
			pictures.add(shadowOf(((ImageView) pages.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(List.of(R.drawable.scroll_page1, R.drawable.scroll_page2, R.drawable.scroll_page3), pictures);
		assertEquals(4, pages.getChildCount());
		assertEquals("Fuuu", dots(activity));
		// Going from 300 to 60 is a 240-pixel drag to the left, which moves to the second page.
		swipe(pages, 300, 60);
		assertEquals("uFuu", dots(activity));
		swipe(pages, 60, 300);
		assertEquals("Fuuu", dots(activity));
		// A 10-pixel drag, from 100 to 90, leaves the first page in place.
		swipe(pages, 100, 90);
		assertEquals("Fuuu", dots(activity));

		activity.findViewById(R.id.startBtn).performClick();
		assertTrue(GuidePreferences.activityIsGuided(app, GuidePreferences.GUIDE_WELCOME));
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());

		// The next start skips the pages: the update check and the log-in follow.
		final LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
		// The update check and the log-in are requests, so the start of NoticeActivity is awaited.
		assertTrue(waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
		assertEquals(NoticeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
