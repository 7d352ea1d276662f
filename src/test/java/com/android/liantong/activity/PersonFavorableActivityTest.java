/*
 * Tests the logged-in user's own offers list. For one user it waits for four offers and vouchers,
 * checks the hidden footer, and checks that a voucher row opens the exchange detail while an offer
 * row opens the offer detail, each with its type. A user with no offers gets the empty view in
 * place of the list.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PersonFavorableActivityTest extends OffersTestBase
{
	@Test
	public void userSeesOwnOffersAndVouchersAndRowsOpenThem() throws Exception
	{
		logIn("13800000001", 1);
		PersonFavorableActivity activity = Robolectric.buildActivity(PersonFavorableActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_favorable);
		assertTrue(waitFor(() -> titles(list).size() == 4));
		assertEquals(List.of("老用户流量加油包", "专属充值返利", "电影票兑换券", "咖啡兑换券"), titles(list));
		// Position 4 is the footer, past the four offers, and it stays hidden.
		assertEquals(View.GONE, row(list, 4).getVisibility());

		row(list, 2).performClick();
		Intent voucher = started(activity, ExchangeDetailActivity.class);
		// The voucher row passes type 4 and its own id to the exchange screen.
		assertEquals(4, voucher.getIntExtra("type", 0));
		assertEquals("E4001", voucher.getStringExtra("id"));
		row(list, 0).performClick();
		// An offer row passes type 3 to the offer detail.
		assertEquals(3, started(activity, FavorableDetailActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void userWithoutOffersSeesTheEmptyView() throws Exception
	{
		logIn("13800000003", 1);
		PersonFavorableActivity activity = Robolectric.buildActivity(PersonFavorableActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_favorable);
		// With no offers the list is hidden, so waiting on its visibility also waits for the
		// response.
		assertTrue(waitFor(() -> list.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}
}
