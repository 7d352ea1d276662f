/*
 * Tests the offer detail screen for public (type 2) and personal (type 3) offers against the test
 * backend. The tests cover the loaded fields, joining after the confirmation dialog, the web page
 * link, the store and office links, a guest typing a number to join, and closed or already joined
 * offers. Joined state lives on the backend, so a second screen opened in the same test sees it.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavorableDetailActivityTest extends OffersTestBase
{
	private FavorableDetailActivity detail(int type, String id) throws Exception
	{
		// Opens the detail screen with the offer type and id extras, waiting until its title is
		// filled.
		return open(FavorableDetailActivity.class, new Intent().putExtra("type", type).putExtra("id", id), R.id.tv_favorable_title);
	}

	@Test
	public void userReadsAnOfferAndJoinsItAfterConfirming() throws Exception
	{
		logIn("13800000001", 1);
		FavorableDetailActivity activity = detail(2, "F2102");
		assertEquals("话费满额抽奖", text(activity, R.id.tv_favorable_title));
		assertEquals("2013-05-02至2013-06-30", text(activity, R.id.tv_favorable_time));
		assertEquals("当月充值满100元即可参加抽奖。", text(activity, R.id.tv_favorable_intro));
		assertEquals("当月充值满100元即可参加抽奖。", text(activity, R.id.tv_favorable_detail));
		assertEquals("奖品以实物为准。", text(activity, R.id.tv_favorable_note));
		assertEquals(HOST + "/services/favorable/page.action?id=F2102", text(activity, R.id.tv_favorable_url));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_find_store).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_find_office).getVisibility());
		assertEquals("我要参加", text(activity, R.id.btn_join));

		click(activity, R.id.btn_join);
		// Joining first shows a confirmation dialog, and only confirming it sends the request.
		confirm();
		assertTrue(toastShown("参与成功"));
		assertEquals("已经参与", text(activity, R.id.btn_join));
		assertFalse(activity.findViewById(R.id.btn_join).isEnabled());
		// After a successful join the screen also opens the offer's page in the web view screen.
		assertEquals(HOST + "/services/favorable/page.action?id=F2102", started(activity, WebViewManagerActivity.class).getStringExtra("url"));

		// A freshly built screen reads the joined state back from the backend, proving the join
		// was stored and not only shown.
		activity = detail(2, "F2102");
		assertEquals("已经参与", text(activity, R.id.btn_join));
		assertFalse(activity.findViewById(R.id.btn_join).isEnabled());
	}

	@Test
	public void personalOfferShowsItsPictureAndPlacesAndUserJoinsIt() throws Exception
	{
		logIn("13800000001", 1);
		final FavorableDetailActivity activity = detail(3, "F3001");
		assertEquals("老用户流量加油包", text(activity, R.id.tv_favorable_title));
		assertTrue(waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_pic)).getDrawable() != null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_pic).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_find_office).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_find_store).getVisibility());
		click(activity, R.id.tv_find_store);
		// The stores link passes the offer's two stores to the location screen as a parcelable
		// list extra.
		assertEquals(2, started(activity, LocationServerActivity.class).getParcelableArrayListExtra("stores").size());

		click(activity, R.id.btn_join);
		confirm();
		assertTrue(toastShown("参与成功"));
		assertEquals("已经参与", text(activity, R.id.btn_join));
	}

	@Test
	public void offerPageOpensInTheWebView() throws Exception
	{
		// No log-in is needed just to open the offer page.
		FavorableDetailActivity activity = detail(2, "F2102");
		click(activity, R.id.tv_favorable_url);
		Intent page = started(activity, WebViewManagerActivity.class);
		// Flag 5 travels with the page URL and title in the intent extras.
		assertEquals(5, page.getIntExtra("flag", -1));
		assertEquals(HOST + "/services/favorable/page.action?id=F2102", page.getStringExtra("url"));
		assertEquals("话费满额抽奖", page.getStringExtra("title"));
	}

	@Test
	public void guestJoinsWithTheNumberTypedAndTheSameNumberOnlyOnce() throws Exception
	{
		// The same number joins twice in one test: the backend keeps the first join, so the second
		// attempt gets the failure toast.
		for (String toast : new String[] { "参与成功", "参与优惠失败" })
		{
			FavorableDetailActivity activity = detail(2, "F2201");
			click(activity, R.id.btn_join);
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_value)).setText("13800000003");
			// A guest has no stored number, so the join dialog asks for one before it is
			// confirmed.
			confirm();
			assertTrue(toastShown(toast));
		}
	}

	@Test
	public void closedOfferCannotBeJoinedAndJoinedOneShowsItDisabled() throws Exception
	{
		// A closed offer hides the button bar entirely, and its button text says the offer can't
		// be joined now.
		FavorableDetailActivity closed = detail(2, "F2103");
		assertEquals(View.GONE, closed.findViewById(R.id.layout_buttom).getVisibility());
		assertEquals("目前不能参与", text(closed, R.id.btn_join));

		// The second number has already joined this offer, so its bar is shown but the button is
		// disabled.
		logIn("13800000002", 1);
		FavorableDetailActivity joined = detail(2, "F2201");
		assertEquals(View.VISIBLE, joined.findViewById(R.id.layout_buttom).getVisibility());
		assertEquals("已经参与", text(joined, R.id.btn_join));
		assertFalse(joined.findViewById(R.id.btn_join).isEnabled());
	}
}
