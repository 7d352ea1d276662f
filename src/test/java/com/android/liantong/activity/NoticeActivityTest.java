/*
 * Tests the notice list, which mixes section titles and notices in one adapter and hides the
 * personal sections from guests. open waits for the first rows. rows flattens the adapter into
 * strings with a # before each section title, and row builds a row view to click or inspect. A
 * click on a row's content starts the screen for that row's kind: offer detail, voucher exchange,
 * or a web page for a plain notice.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.image.core.BaseImageDownloader;
import com.android.liantong.model.Notice;
import com.android.liantong.model.NoticeTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeActivityTest extends AppTestBase
{
	private NoticeActivity open() throws Exception
	{
		final NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		// Rows come from an asynchronous reply, hence the wait.
		assertTrue(waitFor(() -> ((ListView) activity.findViewById(R.id.lv_notice)).getAdapter().getCount() > 0));
		return activity;
	}

	/** The rows as the list shows them: section titles and notice titles. */
	private static List<String> rows(NoticeActivity activity)
	{
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_notice)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Object item = adapter.getItem(i);
			// The # prefix keeps section titles apart from notices in the expected lists.
			rows.add(item instanceof NoticeTitle ? "#" + ((NoticeTitle) item).title : ((Notice) item).title);
		}
		return rows;
	}

	private static View row(NoticeActivity activity, int position)
	{
		ListView list = (ListView) activity.findViewById(R.id.lv_notice);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void userSeesNoticesInSectionsAndRowsOpenTheirScreens() throws Exception
	{
		logIn("13800000001", 1);
		NoticeActivity activity = open();

		// A logged-in user gets the unexchanged and exclusive sections before the public ones.
		assertEquals(List.of("#未兑换的优惠", "电影票兑换券", "#专属优惠", "老用户流量加油包", "#全网优惠", "充100送20",
				"#公告", "营业厅五一假期营业时间调整", "客户端新版本上线"), rows(activity));
		// a row built while the list's own download of that picture runs waits for the list's refresh
		assertTrue(waitFor(() -> BaseImageDownloader.picMarks.isEmpty()));
		View offer = row(activity, 5);
		assertEquals("全网用户在线充值100元赠送20元话费。", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
		final ImageView icon = (ImageView) offer.findViewById(R.id.iv_icon);
		// The icon fills in only after its picture downloads.
		assertTrue(waitFor(() -> icon.getDrawable() != null));

		offer.findViewById(R.id.layout_content).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FavorableDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The offer opens its detail with type 2 and its id.
		assertEquals(2, intent.getIntExtra("type", 0));
		assertEquals("F2001", intent.getStringExtra("id"));

		// The bottom bar goes to the home screen and closes the list.
		activity.findViewById(R.id.layout_notice_bottom).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guestSeesNoPersonalNoticesAndWebAndExchangeRowsOpenTheirPages() throws Exception
	{
		NoticeActivity activity = open();
		// A guest sees only the all-network offers and the announcements.
		assertEquals(List.of("#全网优惠", "充100送20", "#公告", "营业厅五一假期营业时间调整", "客户端新版本上线"), rows(activity));

		row(activity, 3).findViewById(R.id.layout_content).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewManagerActivity.class.getName(), web.getComponent().getClassName());
		// A plain notice opens the web page with its id in the URL and its title as the page
		// title.
		assertEquals(HOST + "/services/notice-page.action?id=N1001", web.getStringExtra("url"));
		assertEquals("营业厅五一假期营业时间调整", web.getStringExtra("title"));

		logIn("13800000001", 1);
		activity = open();
		// After log-in, row 1 is the unexchanged voucher, which opens the exchange detail.
		row(activity, 1).findViewById(R.id.layout_content).performClick();
		Intent exchange = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExchangeDetailActivity.class.getName(), exchange.getComponent().getClassName());
		assertNotNull(exchange.getStringExtra("id"));
	}

	@Test
	public void aRowReusedForANoticeWithAPictureShowsItsIconPlace() throws Exception
	{
		// no storage card: no picture is fetched, and a row with a picture keeps its grey place
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Runs after the shadow's state is set, so the status it records is the unmounted card.
		SDCardReceiver.setSDCardStatus();
		NoticeActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.lv_notice);
		View row = row(activity, 4);
		assertEquals(View.GONE, row.findViewById(R.id.iv_icon).getVisibility());
		// Row 4's notice has no picture and row 3's has one, so reusing row 4's view for row 3
		// must make the icon visible again; getView therefore has to reset the visibility on
		// reuse.
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, row, list).findViewById(R.id.iv_icon).getVisibility());
	}
}
