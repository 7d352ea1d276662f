/*
 * Drives the map screen of nearby places through Robolectric, with the device's GPS fix set before
 * each test so distances are measured from one known point. Each test opens the activity with an
 * intent, waits for the marker overlay of the expected kind to appear on the MapView, then checks
 * the marker count, the title and the point the map moved to. menuRow switches category by tapping
 * a row of the menu list. tap hits a marker and returns the intent it started, which is then built
 * into the page activity to read the URL that activity loads. setFix, map, markers, find and tap
 * are static so NearbyFavorableActivityTest can reuse them.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.model.Office;
import com.android.liantong.model.Store;
import com.android.liantong.view.OverMallItem;
import com.android.liantong.view.OverOfficeItem;
import com.android.liantong.view.OverStoreItem;
import com.android.liantong.view.OverWifiItem;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class LocationServerActivityTest extends AppTestBase
{
	private LocationServerActivity activity;

	/** The device's fix: near the 中心营业厅 office of the stand-in's data. */
	@Before
	public void deviceFix()
	{
		// This point is 0.0005 degrees from the office at 23.1200, 113.3000 on each axis, which is
		// why that office is the asserted centre.
		setFix(app, 23.1205, 113.3005);
	}

	/**
	 * Seeds the shadow LocationManager's last known GPS location, so it must run before the
	 * activity is built for the activity to find this fix.
	 */
	static void setFix(Context context, double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private void open(Intent intent)
	{
		activity = Robolectric.buildActivity(LocationServerActivity.class, intent).setup().get();
	}

	static MapView map(android.app.Activity activity)
	{
		return (MapView) activity.findViewById(R.id.location_mapview);
	}

	/** Waits for the map's marker layer of that kind. */
	static <T extends Overlay> T markers(final android.app.Activity activity, final Class<T> kind) throws Exception
	{
		// Markers may appear only after a reply, so waitFor polls until find sees the overlay;
		// find is called again afterwards because the lambda's result is not kept.
		waitFor(() -> find(activity, kind) != null);
		return find(activity, kind);
	}

	static <T extends Overlay> T find(android.app.Activity activity, Class<T> kind)
	{
		// Returns the first overlay of that class, or null when none is on the map; tests use the
		// null to prove that a category switch removed the old layer.
		for (Overlay overlay : map(activity).getOverlays())
		{
			if (kind.isInstance(overlay))
			{
				return kind.cast(overlay);
			}
		}
		return null;
	}

	private String title()
	{
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The nearest point, which the activity moves the map to. */
	private void assertCentre(double latitude, double longitude)
	{
		// Both values are truncated to the integer micro-degrees GeoPoint uses, so 23.1200 becomes
		// about 23120000.
		assertEquals((int) (latitude * 1E6), (int) (activity.destLat * 1E6));
		assertEquals((int) (longitude * 1E6), (int) (activity.destLng * 1E6));
	}

	/** Opens the map's menu and taps its row. */
	private void menuRow(int row)
	{
		// The menu must be shown before a row can be tapped; the row view is built from the
		// adapter and clicked directly.
		activity.findViewById(R.id.menuBtn).performClick();
		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		menu.getAdapter().getView(row, null, menu).performClick();
		// Runs the work the click posted to the main thread before the test checks the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the map on the marker at that place. */
	static Intent tap(android.app.Activity activity, ItemizedOverlay<?> markers, double latitude, double longitude)
	{
		// GeoPoint takes integer micro-degrees, so 23.15 becomes about 23150000; the point must
		// lie on a marker for onTap to start anything.
		markers.onTap(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), map(activity));
		// getNextStartedActivity removes the intent it returns, so each call sees only what was
		// started since the previous one; null means no marker was hit.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void nearbyOfficesShowAsMarkersAndTheMapMovesToTheNearest() throws Exception
	{
		// With -1 as the category the screen opens on offices, as the overlay and title asserted
		// below show.
		open(LocationServerActivity.intentFor(app, -1));

		OverOfficeItem offices = markers(activity, OverOfficeItem.class);
		assertEquals(3, offices.mGeoList.size());
		assertEquals(" 附近营业厅", title());
		assertCentre(23.1200, 113.3000);
	}

	@Test
	public void theMenuSwitchesToWifiStoresAndMallsReplacingTheMarkers() throws Exception
	{
		open(LocationServerActivity.intentFor(app, -1));
		markers(activity, OverOfficeItem.class);
		View tutorialBar = activity.findViewById(R.id.layout_bottom);

		// Row 1 is wifi, row 2 stores and row 3 malls; each switch must drop the previous overlay,
		// which the assertNull checks prove.
		menuRow(1);
		assertEquals(2, markers(activity, OverWifiItem.class).mGeoList.size());
		assertNull(find(activity, OverOfficeItem.class));
		// The leading and trailing spaces in the titles are part of the expected text and must be
		// kept.
		assertEquals("附近wifi热点 ", title());
		assertEquals(View.VISIBLE, tutorialBar.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_menu).getVisibility());

		menuRow(2);
		assertEquals(2, markers(activity, OverStoreItem.class).mGeoList.size());
		assertNull(find(activity, OverWifiItem.class));
		assertEquals("附近优惠商家", title());
		assertEquals(View.GONE, tutorialBar.getVisibility());
		assertCentre(23.1100, 113.3100);

		menuRow(3);
		assertEquals(2, markers(activity, OverMallItem.class).mGeoList.size());
		assertEquals("附近特约商户 ", title());
		assertCentre(23.1250, 113.3200);
	}

	@Test
	public void theWifiTutorialBarOpensTheCoursewarePageTheServerNamed() throws Exception
	{
		open(LocationServerActivity.intentFor(app, -1));
		markers(activity, OverOfficeItem.class);
		menuRow(1);
		markers(activity, OverWifiItem.class);

		// Building the page activity from the intent the bar started shows which URL and title it
		// loads.
		activity.findViewById(R.id.layout_bottom).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		WebViewManagerActivity web = Robolectric.buildActivity(WebViewManagerActivity.class, page).setup().get();

		assertEquals(HOST + "/services/college/courseware-page.action?id=502",
				shadowOf(web.webView).getLastLoadedUrl());
		assertEquals("wifi热点使用教程", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aMarkerOpensThePageOfItsPlaceForEachKind() throws Exception
	{
		open(LocationServerActivity.intentFor(app, -1));
		// Each tap point is one marker's coordinates; the expected page path differs by kind: gps,
		// wifi, merchant and member pages.
		assertPage(tap(activity, markers(activity, OverOfficeItem.class), 23.15, 113.33), "gps-page.action?id=102", "东站营业厅");
		menuRow(1);
		assertPage(tap(activity, markers(activity, OverWifiItem.class), 23.13, 113.29), "wifi-page.action?id=202", "图书馆热点");
		menuRow(2);
		assertPage(tap(activity, markers(activity, OverStoreItem.class), 23.13, 113.27), "merchant-page.action?id=301", "数码专卖店");
		menuRow(3);
		assertPage(tap(activity, markers(activity, OverMallItem.class), 23.14, 113.24), "member-page.action?id=402", "会员特约影院");
	}

	private static void assertPage(Intent intent, String page, String title)
	{
		MapWebViewActivity web = Robolectric.buildActivity(MapWebViewActivity.class, intent).setup().get();
		assertEquals(HOST + "/services/position/" + page, shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(title, ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void anOffersOfficesOrStoresShowWithoutARequest() throws Exception
	{
		ArrayList<Office> offices = new ArrayList<Office>();
		// Each row is id, coordinate_x, coordinate_y; x holds longitude and y latitude, as the
		// asserted centre 23.12, 113.28 for office 9002 shows.
		for (String[] o : new String[][] { { "9001", "113.30", "23.10" }, { "9002", "113.28", "23.12" } })
		{
			Office office = new Office();
			office.id = o[0];
			office.coordinate_x = o[1];
			office.coordinate_y = o[2];
			offices.add(office);
		}
		// Type 4 with an offices extra hands the activity its places directly, so the markers come
		// from the intent.
		open(new Intent(app, LocationServerActivity.class).putExtra("type", 4).putExtra("offices", offices));
		OverOfficeItem markers = markers(activity, OverOfficeItem.class);
		assertEquals("优惠营业厅", title());
		// A request would have shown the loading dialog again until its reply.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, markers.mGeoList.size());
		// In plain degree differences both offices are equally far from the fix (0.0205 and
		// 0.0005, swapped between the axes), so the chosen centre depends on how the activity
		// measures distance.
		assertCentre(23.12, 113.28);

		Store store = new Store();
		store.coordinate_x = "113.31";
		store.coordinate_y = "23.11";
		ArrayList<Store> stores = new ArrayList<Store>();
		stores.add(store);
		// Type 5 with a stores extra does the same for stores; one store gives one marker.
		open(new Intent(app, LocationServerActivity.class).putExtra("type", 5).putExtra("stores", stores));
		assertEquals(1, markers(activity, OverStoreItem.class).mGeoList.size());
		assertEquals("优惠店铺", title());
	}

	@Test
	public void theWifiOrMallCategoryOpensWithItsPlaces() throws Exception
	{
		open(LocationServerActivity.intentFor(app, LocationServerActivity.WIFI));
		assertEquals(2, markers(activity, OverWifiItem.class).mGeoList.size());
		assertEquals("附近wifi热点 ", title());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		open(LocationServerActivity.intentFor(app, LocationServerActivity.MALL));
		assertEquals(2, markers(activity, OverMallItem.class).mGeoList.size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anExpiredSessionOpensTheLogInScreen() throws Exception
	{
		logIn("13800000001", 1);
		backend.endAllSessions();
		open(LocationServerActivity.intentFor(app, -1));

		// The log-in screen starts only after the refused reply, so the test polls for any started
		// activity before reading it.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("由于您长时间未操作，登录超时请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesAnOpenMenuBeforeLeaving() throws Exception
	{
		open(LocationServerActivity.intentFor(app, -1));
		activity.findViewById(R.id.menuBtn).performClick();

		// The first Back only hides the open menu; the second, with the menu closed, finishes the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_menu).getVisibility());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
