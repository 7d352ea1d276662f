/*
 * Tests the home screen: the cover picture that must be slid up, the grid of feature tiles, the
 * top-up offer badge, the periodic update check and the exit dialog. Each test builds MainActivity
 * with Robolectric and drives it with clicks, key events and hand-made touch events. waitFor
 * covers asynchronous downloads and replies. Native graphics mode makes the downloaded picture and
 * the views go through real graphics code.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.data.MyApplication;
import com.android.liantong.slide.SlideImageView;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.MD5;
import com.android.liantong.utils.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.HomeRoutes;
import server.StartupRoutes;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase
{
	private static View tile(MainActivity activity, int position)
	{
		GridView grid = (GridView) activity.findViewById(R.id.gv_content);
		// Builds a fresh tile view from the adapter, so its state reflects the adapter's data at
		// the moment of the call.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(android.app.Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void touch(View view, int action, long time, float y)
	{
		// Every event is at x=10 with downTime 0; callers pass the event time to make a gesture
		// slow or fast.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, y, 0));
	}

	@Test
	public void coverShowsTheStandInPictureGivesPromptsAndSlidesAwayToTheGrid() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final String url = HOST + "/download/loading_android.png";
		// The picture's file is named by the MD5 of its URL, and the stored name switches to it
		// only after the download finishes, hence the wait.
		assertTrue(waitFor(() -> MD5.md5(url).equals(ConfigurationHelper.getBackgroundPicture(activity))));
		assertTrue(new File(Paths.BackgroundDirectoryOption(), MD5.md5(url)).exists());
		assertTrue(ShadowToast.showedToast("上滑可进入首页"));

		SlideImageView slide = (SlideImageView) activity.findViewById(R.id.layout_slide);
		TextView prompt = (TextView) ((ViewGroup) slide.getChildAt(0)).getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// Three taps without a drag change the prompt to the swipe hint.
		for (int i = 0; i < 3; i++)
		{
			touch(slide, MotionEvent.ACTION_DOWN, now, 300);
			touch(slide, MotionEvent.ACTION_UP, now, 300);
		}
		assertEquals("亲~向上滑动即可", prompt.getText().toString());
		// a finger down within the last tap's bounce holds the cover where it drags it
		touch(slide, MotionEvent.ACTION_DOWN, now, 300);
		// A drag from y=300 to y=200 moves the cover by 100 pixels, which the scroll assert below
		// checks.
		touch(slide, MotionEvent.ACTION_MOVE, now, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll is called by hand because nothing draws the view in this test, so the
		// scroll would not otherwise advance.
		slide.computeScroll();
		assertEquals(100, slide.getScrollY());
		touch(slide, MotionEvent.ACTION_UP, now + 2000, 200);

		// Waits out the earlier motion before the full swipe.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int height = slide.getHeight();
		now = SystemClock.uptimeMillis();
		// Swipes from 10 pixels above the bottom to y=10, nearly the whole height, which takes the
		// cover away and hides it.
		touch(slide, MotionEvent.ACTION_DOWN, now, height - 10);
		touch(slide, MotionEvent.ACTION_MOVE, now + 2000, 10);
		touch(slide, MotionEvent.ACTION_UP, now + 4000, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		slide.computeScroll();
		slide.computeScroll();
		assertEquals(View.GONE, slide.getVisibility());
	}

	@Test
	public void gridTilesOpenTheirScreensAndGuestsCannotOpenBills() throws Exception
	{
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("欢迎您，游客", ((TextView) guest.findViewById(R.id.tv_welcome1)).getText().toString());
		assertEquals(View.GONE, guest.findViewById(R.id.tv_welcome2).getVisibility());
		assertFalse(tile(guest, 0).findViewById(R.id.layout_item).isEnabled());
		// Index 0 is null because the bill tile is disabled for a guest and is checked after
		// log-in; tiles 1 to 7 open these screens in order.
		Class<?>[] screens = { null, OnlinePayActivity.class, PublicFavorableActivity.class, PhoneRootActivity.class,
				WebViewManagerActivity.class, LocationServerActivity.class, QuickMessageListActivity.class, ZxingActivity.class };
		for (int i = 1; i < screens.length; i++)
		{
			View item = tile(guest, i).findViewById(R.id.layout_item);
			assertTrue(item.isEnabled());
			item.performClick();
			assertEquals(screens[i].getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		}
		guest.findViewById(R.id.img_set).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		guest.findViewById(R.id.img_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		logIn("13800000001", 1);
		MainActivity user = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("尊敬的13800000001", ((TextView) user.findViewById(R.id.tv_welcome2)).getText().toString());
		tile(user, 0).findViewById(R.id.layout_item).performClick();
		assertEquals(BillWarnActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topUpTileGetsTheBadgeOfTheCurrentOfferWithAPicture() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge appears only after the offers reply arrives, and only on the top-up tile at
		// position 1.
		assertTrue(waitFor(() -> tile(activity, 1).findViewById(R.id.iv_favorable).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, tile(activity, 0).findViewById(R.id.iv_favorable).getVisibility());
		assertEquals("在线充值100元及以上赠送5%话费", MyApplication.payfavorableDetail.favDetail);
	}

	@Test
	public void currentOfferWithoutPictureGivesNoBadge() throws Exception
	{
		// Removes pic from entry 1 of payFavorables, the current offer in this data, so that offer
		// has no picture.
		HomeRoutes.data.getJSONArray("payFavorables").getJSONObject(1).remove("pic");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(waitFor(() -> MyApplication.payfavorableDetail.haveFavorable));
		// haveFavorable shows only that the data arrived; idling runs the posted view update
		// before the badge is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tile(activity, 1).findViewById(R.id.iv_favorable).getVisibility());
	}

	@Test
	public void everyEleventhReturnHomeChecksForUpdateAndMarksTheNewVersion() throws Exception
	{
		// A higher version code makes the update check find a newer version.
		StartupRoutes.data.getJSONObject("version").put("code", "2").put("name", "2.0");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The resume in setup counts once and nine pause-resume cycles add nine, giving 10; the
		// eleventh resume below runs the check.
		for (int i = 0; i < 9; i++)
		{
			controller.pause().resume();
		}
		assertEquals(10, MyApplication.updateInfo.countForMainActivityResume);

		controller.pause().resume();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("发现新版本，是否更新？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		// A freshly built home screen shows the new-version mark, so the found version outlasts
		// the activity that found it.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.iv_new).getVisibility());
	}

	@Test
	public void backAsksBeforeExit() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back opens a confirm dialog instead of leaving; cancel closes it, and OK on a second
		// dialog finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出？", text(dialog, R.id.dialog_message));
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(activity.isFinishing());
	}
}
