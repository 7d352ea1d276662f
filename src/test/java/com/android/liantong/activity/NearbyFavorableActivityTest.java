/*
 * Tests the map of nearby offers, which shows offices and stores as two marker layers and opens a
 * place's offer list when one of its markers is tapped. It reuses the fix, marker-wait and tap
 * helpers of LocationServerActivityTest, with the same fix set before each test.
 */
package com.android.liantong.activity;

import static com.android.liantong.activity.LocationServerActivityTest.markers;
import static com.android.liantong.activity.LocationServerActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.view.OverNearbyOfficeItem;
import com.android.liantong.view.OverNearbyStoreItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NearbyFavorableActivityTest extends AppTestBase
{
	@Before
	public void deviceFix()
	{
		LocationServerActivityTest.setFix(app, 23.1205, 113.3005);
	}

	private NearbyFavorableActivity open()
	{
		return Robolectric.buildActivity(NearbyFavorableActivity.class, new Intent(app, NearbyFavorableActivity.class))
				.setup().get();
	}

	@Test
	public void officesAndStoresWithOffersShowAndAMarkerOpensThatPlacesOffers() throws Exception
	{
		NearbyFavorableActivity nearby = open();
		OverNearbyOfficeItem offices = markers(nearby, OverNearbyOfficeItem.class);
		OverNearbyStoreItem stores = markers(nearby, OverNearbyStoreItem.class);
		assertEquals("附近优惠", ((TextView) nearby.findViewById(R.id.tv_title)).getText().toString());
		// The seeded 23.1205 appears as 23120500 micro-degrees, showing the activity took the
		// shadowed location.
		assertEquals(23120500, (int) (nearby.locationData.latitude * 1E6));

		// An office marker starts the list with type 0 and the office id; a store marker starts it
		// with type 2 and the store id.
		Intent office = tap(nearby, offices, 23.15, 113.33);
		assertEquals(NearbyFavorableListActivity.class.getName(), office.getComponent().getClassName());
		assertEquals(0, office.getIntExtra("type", -1));
		assertEquals("102", office.getStringExtra("id"));
		Intent store = tap(nearby, stores, 23.11, 113.31);
		assertEquals(2, store.getIntExtra("type", -1));
		assertEquals("302", store.getStringExtra("id"));
	}

	@Test
	public void anExpiredSessionOpensTheLogInScreen() throws Exception
	{
		logIn("13800000001", 1);
		// With the session ended, the screen's request is refused and the user is sent to log in
		// with a timeout toast.
		backend.endAllSessions();
		final NearbyFavorableActivity nearby = open();

		assertTrue(waitFor(() -> shadowOf(nearby).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
		assertEquals("由于您长时间未操作，登录超时请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
