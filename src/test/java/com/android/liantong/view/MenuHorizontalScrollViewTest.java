/*
 * Opens BillWarnActivity as logged-in customer 13800000001 and drives its MenuHorizontalScrollView
 * with touches sent to the window's decor view. open() waits until the scroll view has moved past
 * the menu, and frames() advances the clock and draws so that a slide can finish. tap() sends a
 * down-up pair and then calls frames(). With the menu out, a tap on the slid page closes the menu
 * and hides the slide hint, while a tap on the uncovered menu opens that row's screen.
 */
package com.android.liantong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.liantong.AppTestBase;
import com.android.liantong.activity.BillManageActivity;
import com.android.liantong.activity.BillWarnActivity;
import com.android.liantong.activity.R;
import com.android.liantong.utils.GuidePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The side menu under the page: sizes, sliding, and where touches go while it is out. */
public class MenuHorizontalScrollViewTest extends AppTestBase
{
	private BillWarnActivity activity;
	private MenuHorizontalScrollView scroll;

	private void open() throws Exception
	{
		logIn("13800000001", 1);
		// The guide_second_menu guide is marked done before the screen is built.
		GuidePreferences.setIsGuided(app, "guide_second_menu");
		activity = Robolectric.buildActivity(BillWarnActivity.class).setup().get();
		scroll = (MenuHorizontalScrollView) activity.findViewById(R.id.mScrollView);
		// A positive scrollX means the menu has been scrolled out of sight after layout.
		assertTrue(waitFor(() -> scroll.getScrollX() > 0));
	}

	/** Lets the slide run: the frames the window draws over a second. */
	private void frames()
	{
		// Twenty 50 ms steps make one second, and each draw lets the scroll animation advance,
		// since a View's draw calls computeScroll.
		Canvas canvas = new Canvas(Bitmap.createBitmap(scroll.getWidth(), scroll.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private void tap(float x, float y)
	{
		View root = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Sending to the decor view routes the touch through the whole hierarchy, so the scroll
		// view can take it from its children.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames();
	}

	@Test
	public void whileOutTheUncoveredMenuTakesTouchesAndATapOnThePageClosesIt() throws Exception
	{
		open();
		View menuBtn = activity.findViewById(R.id.menuBtn);
		menuBtn.performClick();
		frames();

		int[] page = new int[2];
		menuBtn.getLocationInWindow(page);
		// While the menu is out, menuBtn's centre lies on the slid page, so this taps the page.
		tap(page[0] + menuBtn.getWidth() / 2, page[1] + menuBtn.getHeight() / 2);
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_slide_hint).getVisibility());

		menuBtn.performClick();
		frames();
		View row = ((android.widget.ListView) activity.findViewById(R.id.menuList)).getChildAt(1);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// A point 20 pixels in from the row's left edge lies on the part of the menu that the page
		// leaves uncovered.
		tap(at[0] + 20, at[1] + row.getHeight() / 2);
		assertEquals(BillManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
