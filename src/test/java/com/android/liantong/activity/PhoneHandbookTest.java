/*
 * Tests the phone handbook screens against the local backend. The root shows two top categories as
 * pictures; the grid shows a category's children; the course-ware lists page by twenty with a more
 * button and can be searched; the detail shows one course-ware and plays its video. Each test
 * opens a screen with the extras a parent screen would send, waits for the response and reads the
 * adapter or the next started intent. Failure tests point the static BaseRequest.hostUrl at a path
 * that fails and set it back before asking again.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.model.Courseware;
import com.android.liantong.model.CoursewareType;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;

/** The phone handbook: root categories, category grid, course-ware lists and a course-ware's detail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHandbookTest extends AppTestBase
{
	/**
	 * Unlike the offer tests' open, nothing is awaited here; each test waits for its own
	 * condition.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads and removes the next started intent and checks which screen it targets.
	 */
	private static Intent next(Activity activity, Class<?> screen)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The titles the course-ware list shows. */
	private static List<String> titles(Activity activity)
	{
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.lv_courseware);
		List<String> titles = new ArrayList<String>();
		// Footer views are counted by the adapter but hold no Courseware, so they are subtracted.
		for (int i = 0; i < list.getAdapter().getCount() - ((ListView) list).getFooterViewsCount(); i++)
		{
			titles.add(((Courseware) list.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	private static boolean listed(Activity activity, int count)
	{
		return titles(activity).size() == count;
	}

	/**
	 * The extras a course-ware list or grid is opened with: the parent category id and the name
	 * used as its title.
	 */
	private static Intent list(String typeId, String name)
	{
		return new Intent().putExtra("parentCourseTypeId", typeId).putExtra("name", name);
	}

	/**
	 * Setting the text and clicking the button is how a search runs; the search itself is
	 * asynchronous, so callers wait afterwards.
	 */
	private static void search(Activity activity, String word)
	{
		((TextView) activity.findViewById(R.id.et_search)).setText(word);
		activity.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void theRootShowsTheTwoTopCategoriesAsPicturesThatOpenGridOrList() throws Exception
	{
		final PhoneRootActivity root = open(PhoneRootActivity.class, PhoneRootActivity.intentFor(app));
		final ImageView first = (ImageView) root.findViewById(R.id.iv_parent1);
		final ImageView second = (ImageView) root.findViewById(R.id.iv_parent2);
		// Both pictures are loaded asynchronously, so the clicks wait until both drawables are
		// set.
		assertTrue(waitFor(() -> first.getDrawable() != null && second.getDrawable() != null));
		assertEquals("手机宝典", text(root, R.id.tv_title));

		first.performClick();
		Intent grid = next(root, PhoneFlashmanActivity.class);
		// The first category, id 1, opens the grid; the second opens the list directly.
		assertEquals("1", grid.getStringExtra("parentCourseTypeId"));
		assertEquals("手机达人", grid.getStringExtra("name"));
		second.performClick();
		assertEquals("入门必知", next(root, PhoneExpertActivity.class).getStringExtra("name"));
	}

	@Test
	public void theGridShowsChildCategoriesInOrderAndOpensTheirListOrASearch() throws Exception
	{
		final PhoneFlashmanActivity grid = open(PhoneFlashmanActivity.class, list("1", "手机达人"));
		final AdapterView<?> tiles = (AdapterView<?>) grid.findViewById(R.id.gv_flashman);
		assertTrue(waitFor(() -> tiles.getAdapter().getCount() == 3));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
		{
			names.add(((CoursewareType) tiles.getAdapter().getItem(i)).name);
		}
		assertEquals(List.of("上网设置", "基础操作", "实用技巧"), names);

		// The click listener sits on the tile's layout_item, not on the grid, so a freshly bound
		// tile is clicked; tile 1 is category 13.
		tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.layout_item).performClick();
		assertEquals("13", next(grid, PhoneExpertActivity.class).getStringExtra("parentCourseTypeId"));

		search(grid, "短信");
		// The search intent from the grid is used to really open the list, which shows the one
		// match and keeps the grid's name as its title.
		final PhoneExpertActivity found = open(PhoneExpertActivity.class, next(grid, PhoneExpertActivity.class));
		assertTrue(waitFor(() -> listed(found, 1)));
		assertEquals(List.of("发送短信"), titles(found));
		assertEquals("手机达人", text(found, R.id.tv_title));
	}

	@Test
	public void aTileReusedForACategoryWithAPictureShowsItsPicturePlace() throws Exception
	{
		// no storage card: no picture is fetched, and a tile with a picture keeps its place
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The receiver's stored status is refreshed so the app sees the unmounted state just set.
		SDCardReceiver.setSDCardStatus();
		final PhoneFlashmanActivity grid = open(PhoneFlashmanActivity.class, list("1", "手机达人"));
		final AdapterView<?> tiles = (AdapterView<?>) grid.findViewById(R.id.gv_flashman);
		assertTrue(waitFor(() -> tiles.getAdapter().getCount() == 3));
		View tile = tiles.getAdapter().getView(1, null, tiles);
		assertEquals(View.GONE, tile.findViewById(R.id.iv_type).getVisibility());
		// Tile 1 hides its picture view; binding tile 0 into that same view must make the picture
		// view visible again, otherwise a reused tile would keep the hidden state.
		assertEquals(View.VISIBLE, tiles.getAdapter().getView(0, tile, tiles).findViewById(R.id.iv_type).getVisibility());
	}

	@Test
	public void theListPagesByTwentyShowsEmptySearchesAndRowsOpenTheirPage() throws Exception
	{
		final PhoneExpertActivity expert = open(PhoneExpertActivity.class, list("1", "手机达人"));
		ListView rows = (ListView) expert.findViewById(R.id.lv_courseware);
		View more = expert.findViewById(R.id.btn_more);
		// The first page holds 20 rows, and the more row's parent is shown because more exist.
		assertTrue(waitFor(() -> listed(expert, 20)));
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());

		more.performClick();
		// The second page adds the last 5, so 25 in all, and the more row is hidden.
		assertTrue(waitFor(() -> listed(expert, 25)));
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());

		// Row 0 opens the web page screen with flag 6 and the course-ware page address built from
		// its id.
		rows.performItemClick(null, 0, 0);
		Intent page = next(expert, WebViewManagerActivity.class);
		assertEquals(6, page.getIntExtra("flag", -1));
		assertEquals(HOST + "/services/college/courseware-page.action?id=501", page.getStringExtra("url"));
		assertEquals("设置手机上网", page.getStringExtra("title"));

		search(expert, "无此课件");
		assertTrue(waitFor(() -> listed(expert, 0)));
		// A search with no match empties the list and shows the empty view.
		assertEquals(View.VISIBLE, rows.getEmptyView().getVisibility());
	}

	@Test
	public void aMorePageThatFailsCanBeAskedForAgain() throws Exception
	{
		final PhoneExpertActivity expert = open(PhoneExpertActivity.class, list("1", "手机达人"));
		View more = expert.findViewById(R.id.btn_more);
		assertTrue(waitFor(() -> listed(expert, 20)));

		// Points every request at a failing path; the failed page must leave the more row visible.
		com.android.liantong.http.BaseRequest.hostUrl = HOST + "/down";
		more.performClick();
		assertTrue(waitFor(() -> "您的网络出错啦！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());

		com.android.liantong.http.BaseRequest.hostUrl = HOST;
		more.performClick();
		// After the host is restored, the same click still brings the list to 25, so the failure
		// did not skip or count the page.
		assertTrue(waitFor(() -> listed(expert, 25)));
	}

	/** The view showing that text under root (a tab's title). */
	private static View withText(View root, String text)
	{
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
		{
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test
	public void theTabbedListShowsTheChosenCategoryAndRowsOpenTheDetail() throws Exception
	{
		final OldPhoneExpertActivity tabs = open(OldPhoneExpertActivity.class, OldPhoneExpertActivity.intentFor(app));
		// The tabbed screen starts on the first category, which fills a first page of 20.
		assertTrue(waitFor(() -> listed(tabs, 20)));
		View bar = tabs.findViewById(R.id.tab_layout_type);

		withText(bar, "入门必知").performClick();
		// Switching tabs reloads the list with that category's 3 rows.
		assertTrue(waitFor(() -> listed(tabs, 3)));
		assertEquals("认识手机按键", titles(tabs).get(0));

		withText(bar, "手机达人").performClick();
		assertTrue(waitFor(() -> listed(tabs, 20)));
		tabs.findViewById(R.id.btn_more).performClick();
		assertTrue(waitFor(() -> listed(tabs, 25)));
		// A search after paging replaces all 25 rows with the one match.
		search(tabs, "热点");
		assertTrue(waitFor(() -> listed(tabs, 1)));

		((ListView) tabs.findViewById(R.id.lv_courseware)).performItemClick(null, 0, 0);
		// Here a row passes the whole Courseware object to the detail screen, not a page address.
		Courseware chosen = (Courseware) next(tabs, PhoneBaseDetailActivity.class).getSerializableExtra("courseware");
		assertEquals("502", chosen.id);
	}

	@Test
	public void aSearchWithNoCategoriesWaitsForThem() throws Exception
	{
		// The category list answers with no categories, so the tabs stay empty.
		backend.route("/services/college/courseware-type-list.action", r -> Backend.result(1).put("coursewareType", new JSONArray()));
		final OldPhoneExpertActivity tabs = open(OldPhoneExpertActivity.class, OldPhoneExpertActivity.intentFor(app));
		// Waits until the loading dialog of the category request has closed.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

		search(tabs, "热点");
		// With no category chosen, the search starts no request: no dialog opens and the list
		// stays empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(listed(tabs, 0));
	}

	@Test
	public void theDetailShowsTheCoursewareWithItsPicturesAndPlaysItsVideo() throws Exception
	{
		// Only the id is set; the detail screen fetches the title, type, date, text and pictures
		// itself.
		Courseware courseware = new Courseware();
		courseware.id = "501";
		final PhoneBaseDetailActivity detail = open(PhoneBaseDetailActivity.class,
				new Intent().putExtra("courseware", courseware));
		final LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.layout_pic);
		// One picture in the answer adds one child to the picture layout.
		assertTrue(waitFor(() -> pictures.getChildCount() == 1));
		assertEquals("设置手机上网", text(detail, R.id.tv_course_title));
		assertEquals("上网设置", text(detail, R.id.tv_course_type));
		assertEquals("2013-01-05", text(detail, R.id.tv_time));
		assertEquals("打开设置，选择移动网络，开启数据连接后即可上网。", text(detail, R.id.tv_content));

		detail.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// Play opens the video address built from the course-ware id with a video type, for any
		// player to handle.
		assertEquals(HOST + "/services/college/video.action?id=501", play.getDataString());
	}

	@Test
	public void aServerThatDoesNotAnswerIsToldAndLeavesTheRootEmpty() throws Exception
	{
		com.android.liantong.http.BaseRequest.hostUrl = HOST + "/down";
		PhoneRootActivity root = open(PhoneRootActivity.class, PhoneRootActivity.intentFor(app));

		assertTrue(waitFor(() -> "您的网络出错啦！".equals(ShadowToast.getTextOfLatestToast())));
		// After the failure toast the first category picture stays invisible.
		assertEquals(View.INVISIBLE, root.findViewById(R.id.iv_parent1).getVisibility());
	}
}
