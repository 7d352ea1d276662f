/*
 * Tests the detail card opened from a map marker. An office card shows the name, an address label,
 * the address and the phone; a wifi card's bottom bar opens the courseware named by the spot's
 * note. Each card is built from intentFor, a type and the place as a serializable extra.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.model.Courseware;
import com.android.liantong.model.Office;
import com.android.liantong.model.Wifi;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapDetailActivityTest extends AppTestBase
{
	private static String text(MapDetailActivity card, int id)
	{
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void theCardShowsThePlaceAndAWifiSpotsBarOpensItsCourseware() throws Exception
	{
		Office office = new Office();
		office.name = "中心营业厅";
		office.address = "中山路1号";
		office.tel = "020-10000001";
		MapDetailActivity card = Robolectric.buildActivity(MapDetailActivity.class,
				MapDetailActivity.intentFor(app).putExtra("type", 0).putExtra("office", office)).setup().get();
		assertEquals("中心营业厅", text(card, R.id.tv_title));
		assertEquals("地址：", text(card, R.id.tv_name2));
		assertEquals("中山路1号", text(card, R.id.tv_name_value2));
		assertEquals("020-10000001", text(card, R.id.tv_name_value3));

		Wifi wifi = new Wifi();
		wifi.name = "图书馆热点";
		wifi.address = "文化路3号";
		wifi.note = "502";
		card = Robolectric.buildActivity(MapDetailActivity.class,
				MapDetailActivity.intentFor(app).putExtra("type", 1).putExtra("wifi", wifi)).setup().get();
		assertEquals("文化路3号", text(card, R.id.tv_name_value2));
		card.findViewById(R.id.layout_bottom).performClick();
		Intent course = shadowOf(card).getNextStartedActivity();
		assertEquals(PhoneBaseDetailActivity.class.getName(), course.getComponent().getClassName());
		// The wifi's note, 502, is passed on as the courseware id.
		assertEquals("502", ((Courseware) course.getSerializableExtra("courseware")).id);
	}
}
