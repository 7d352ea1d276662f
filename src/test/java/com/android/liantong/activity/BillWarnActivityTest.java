/*
 * Exercises the bill warning screen, whose ListView holds an account header followed by one row
 * per usage item. The tests check the header fields, a usage row's text and progress bar, and the
 * toasts a prepaid or unknown number gets. They also drive the sliding side menu through its
 * button, the back key, its items and the home link. Each test logs in first, because the screen
 * loads the logged-in number's bill when it is set up.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.view.MenuHorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BillWarnActivityTest extends AppTestBase
{
	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndSixUsageRows() throws Exception
	{
		logIn("13800000001", 1);
		BillWarnActivity activity = Robolectric.buildActivity(BillWarnActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.bill_warn_lv_detail);
		// Seven adapter items are the account header plus the six usage rows, and the count stays
		// short until the backend answer arrives.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 7));
		// The account fields sit inside the list's header, so they are found by searching from the
		// list itself.
		View root = list;

		assertEquals("手机号码：13800000001", text(root, R.id.tv_phone));
		assertEquals("账单月份：2013-05", text(root, R.id.tv_month));
		assertEquals("客户姓名：张明", text(root, R.id.tv_customer_name));
		assertEquals("套餐名称：畅享套餐96元", text(root, R.id.tv_product_name));
		assertEquals("信用额度：100元", text(root, R.id.tv_credit_limit));
		assertEquals("可用余额：52.3元", text(root, R.id.tv_balance));
		assertEquals("可用积分：1280分", text(root, R.id.tv_integral_score));
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_prompt_msg).getVisibility());

		// Position 1 is the first usage row and is inflated straight from the adapter, so there is
		// no need to scroll it into view.
		View net = list.getAdapter().getView(1, null, list);
		assertEquals("3G上网流量：450MB", text(net, R.id.tv_package_title));
		// 260 MB used of a 450 MB allowance leaves 190 MB, and 190/450 is 42.2%, which the screen
		// shows as 42%.
		assertEquals("本月已使用260MB, 剩余190MB(42%)", text(net, R.id.tv_package_detail));
		ProgressBar bar = (ProgressBar) net.findViewById(R.id.progress_bar);
		// The bar's range is the allowance in MB, not a percentage, so progress 260 against max
		// 450 matches the text above.
		assertEquals(260, bar.getProgress());
		assertEquals(450, bar.getMax());
		// Position 6, the last of the seven items, is the T-value row.
		assertEquals("T值：50T", text(list.getAdapter().getView(6, null, list), R.id.tv_package_title));

		// With the menu closed, back finishes the activity instead of being consumed.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPrepaidUserIsToldTheServiceIsNotOffered() throws Exception
	{
		logIn("13800000003", 1);
		Robolectric.buildActivity(BillWarnActivity.class).setup();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("尊敬的用户，您是预付费用户，暂时无法向您提供此项服务，敬请谅解。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNumberWithoutBillsGetsTheQueryFailure() throws Exception
	{
		// User type 2 with a number the backend has no bill for gives the generic query-failure
		// toast.
		logIn("13800000009", 2);
		Robolectric.buildActivity(BillWarnActivity.class).setup();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("系统查询失败，请您再试一次。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSideMenuSlidesOutLeadsToTheOtherBillScreensAndHomeAndBackClosesItFirst() throws Exception
	{
		logIn("13800000001", 1);
		BillWarnActivity activity = Robolectric.buildActivity(BillWarnActivity.class).setup().get();
		MenuHorizontalScrollView scroll = (MenuHorizontalScrollView) activity.findViewById(R.id.mScrollView);
		View menuBtn = activity.findViewById(R.id.menuBtn);
		// Once laid out, the screen scrolls the menu away until only the menu button's width is
		// still showing, which is the offset checked next.
		assertTrue(waitFor(() -> scroll.getScrollX() > 0));
		assertEquals(scroll.getWidth() - menuBtn.getWidth(), scroll.getScrollX());

		menuBtn.performClick();
		// menuOut is static, so its state is read from the class rather than from this activity's
		// view.
		assertTrue(MenuHorizontalScrollView.menuOut);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_slide_hint).getVisibility());
		// While the menu is out, back returns true, slides the menu in and hides the slide hint,
		// but leaves the activity running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_slide_hint).getVisibility());
		assertFalse(activity.isFinishing());

		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		menuBtn.performClick();
		// Menu item 0 is this screen, so tapping it only closes the menu and starts nothing.
		menu.getAdapter().getView(0, null, menu).performClick();
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.layout_home).performClick();
		// getNextStartedActivity removes the intent it returns, so each of these asserts sees only
		// the launch that the preceding tap caused.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Item 2 opens the recommendation screen and also finishes this one.
		menu.getAdapter().getView(2, null, menu).performClick();
		assertEquals(BillRecommandActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
