/*
 * Tests the offer list of one store or office, opened with a place type and id; depending on the
 * offer, a row opens either the offer detail or the voucher exchange detail.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NearbyFavorableListActivityTest extends OffersTestBase
{
	private ListView offersAt(int type, String id) throws Exception
	{
		Intent intent = new Intent(app, NearbyFavorableListActivity.class).putExtra("type", type).putExtra("id", id);
		final ListView list = (ListView) Robolectric.buildActivity(NearbyFavorableListActivity.class, intent).setup().get()
				.findViewById(R.id.lv_favorable);
		// Rows arrive with the server's reply, so the list is polled until it has any.
		assertTrue(waitFor(() -> list.getCount() > 0));
		return list;
	}

	@Test
	public void storeOrOfficeListsItsOffersAndRowsOpenDetailOrVoucher() throws Exception
	{
		logIn("13800000001", 1);
		// Type 2 is a store and type 0 an office, the same values the nearby map passes.
		ListView store = offersAt(2, "301");
		assertEquals(List.of("话费满额抽奖", "老用户流量加油包", "电影票兑换券"), titles(store));
		NearbyFavorableListActivity activity = (NearbyFavorableListActivity) store.getContext();
		row(store, 2).performClick();
		// Row 2 is a voucher, so it opens the exchange detail with its id.
		assertEquals("E4001", started(activity, ExchangeDetailActivity.class).getStringExtra("id"));
		row(store, 0).performClick();
		assertEquals(2, started(activity, FavorableDetailActivity.class).getIntExtra("type", 0));

		assertEquals(List.of("流量半价包"), titles(offersAt(0, "102")));
	}
}
