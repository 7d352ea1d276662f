/*
 * Tests the holiday greeting screen, which has one tab per holiday and a paged greeting list with
 * a more footer. The tests count greetings without the footer, switch tabs and wait for each
 * reload, check the empty view, and check that tapping a greeting opens the SMS composer with its
 * text.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HolidaySmsActivityTest extends AppTestBase
{
	/**
	 * Set by open so the greetings helper can read the list the current activity shows.
	 */
	private ListView list;

	private HolidaySmsActivity open()
	{
		HolidaySmsActivity activity = Robolectric.buildActivity(HolidaySmsActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_holiday_sms);
		return activity;
	}

	/** The holiday tabs, dividers left out. */
	private static ViewGroup tabs(HolidaySmsActivity activity)
	{
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
	}

	private int greetings()
	{
		// The footer is counted by the adapter, so it is subtracted to leave only the greetings.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void aTabPerHolidayAndItsGreetingsTwentyAPageWithMoreForTheRest() throws Exception
	{
		HolidaySmsActivity activity = open();
		// The first tab loads its first page of 20 greetings.
		assertTrue(waitFor(() -> greetings() == 20));
		ViewGroup tabs = tabs(activity);
		assertEquals("春节", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("植树节", ((TextView) tabs.getChildAt(6)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		View footer = activity.findViewById(R.id.btn_more);
		assertEquals("更多祝福", ((TextView) footer).getText().toString());
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());

		footer.performClick();
		// The first holiday has 22 greetings: the footer loads the last 2 and then hides itself,
		// because nothing is left to load.
		assertTrue(waitFor(() -> greetings() == 22));
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());
	}

	@Test
	public void anotherTabShowsItsOwnGreetingsAndAnEmptyHolidayTheEmptyView() throws Exception
	{
		HolidaySmsActivity activity = open();
		assertTrue(waitFor(() -> greetings() == 20));
		// Tab 2 replaces the list with that holiday's own 2 greetings rather than adding them.
		tabs(activity).getChildAt(2).performClick();
		assertTrue(waitFor(() -> greetings() == 2));
		assertEquals("元宵快乐", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());

		tabs(activity).getChildAt(6).performClick();
		// Tab 6's holiday has no greetings, so the list is hidden and its empty view is shown.
		assertTrue(waitFor(() -> greetings() == 0));
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void tappingAGreetingOpensTheSmsComposerWithItsText() throws Exception
	{
		HolidaySmsActivity activity = open();
		assertTrue(waitFor(() -> greetings() == 20));
		// Tapping the greeting at position 1 starts an SENDTO intent with no recipient and the
		// greeting as sms_body.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("恭喜发财，新年财源滚滚来！", sms.getStringExtra("sms_body"));
	}
}
