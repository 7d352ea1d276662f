/*
 * Tests the public offers screen and its side menu. The helper opens the screen and waits until
 * the list holds more than its footer. The first test pages through the chosen type twenty at a
 * time, switches type tabs and opens a row's detail. The others check the side menu: it has one
 * more entry for a logged-in user, it slides out and back in, back closes it before closing the
 * screen, and its rows open other screens.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.view.MenuHorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PublicFavorableActivityTest extends OffersTestBase
{
	private PublicFavorableActivity open() throws Exception
	{
		final PublicFavorableActivity activity = Robolectric.buildActivity(PublicFavorableActivity.class).setup().get();
		// The footer is always counted, so a count above 1 means at least one offer has arrived.
		assertTrue(waitFor(() -> list(activity).getCount() > 1));
		return activity;
	}

	private static ListView list(PublicFavorableActivity activity)
	{
		return (ListView) activity.findViewById(R.id.lv_favorable);
	}

	@Test
	public void offersOfTheChosenTypeComeTwentyAPageAndRowsOpenTheirDetail() throws Exception
	{
		final PublicFavorableActivity activity = open();
		final ListView list = list(activity);
		assertEquals(20, titles(list).size());
		assertEquals("充100送20", titles(list).get(0));
		// Position 20 is the footer row with the more button, just after the first page of 20
		// offers.
		View footer = row(list, 20);
		assertEquals(View.VISIBLE, footer.getVisibility());

		footer.findViewById(R.id.btn_more).performClick();
		// The second page adds 2 offers, and the footer is hidden since no more remain.
		assertTrue(waitFor(() -> titles(list).size() == 22));
		assertEquals("充值优惠第22期", titles(list).get(21));
		assertEquals(View.GONE, footer.getVisibility());

		// Tabs are found by their text; a tab whose text is missing returns false and fails here.
		assertTrue(clickText(activity.findViewById(R.id.tab_layout_type), "流量优惠"));
		assertTrue(waitFor(() -> titles(list).equals(List.of("流量半价包", "夜间流量包"))));
		row(list, 0).performClick();
		Intent detail = started(activity, FavorableDetailActivity.class);
		// A flow offer row opens the offer detail with type 2 and its id.
		assertEquals(2, detail.getIntExtra("type", 0));
		assertEquals("F2201", detail.getStringExtra("id"));

		clickText(activity.findViewById(R.id.tab_layout_type), "终端优惠");
		// A type with no offers hides the list and shows the empty view.
		assertTrue(waitFor(() -> list.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void sideMenuSlidesOutAndInAndOpensTheOtherScreens() throws Exception
	{
		logIn("13800000001", 1);
		PublicFavorableActivity activity = open();
		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		// A logged-in user's menu has 3 rows; a guest's has 2.
		assertEquals(3, menu.getCount());

		click(activity, R.id.menuBtn);
		// menuOut is a static flag on the menu view, so its value is visible from here.
		assertTrue(MenuHorizontalScrollView.menuOut);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_slide_hint).getVisibility());
		// Back while the menu is out only slides it in and leaves the screen open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertFalse(activity.isFinishing());

		click(activity, R.id.layout_home);
		started(activity, MainActivity.class);
		click(activity, R.id.menuBtn);
		row(menu, 1).performClick();
		started(activity, PersonFavorableActivity.class);
		// Menu row 1 opens the personal offers screen and closes this one.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guestsMenuHasNoPersonalOffersAndBackLeavesWhenMenuIsIn() throws Exception
	{
		PublicFavorableActivity activity = open();
		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		assertEquals(2, menu.getCount());
		View nearby = row(menu, 1);
		// For a guest, row 1 is the nearby offers entry.
		assertEquals("附近优惠", ((TextView) nearby.findViewById(R.id.menuText)).getText().toString());
		nearby.performClick();
		started(activity, NearbyFavorableActivity.class);

		// A new screen starts with the menu in, so back here finishes the screen.
		activity = open();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
