/*
 * Checks the bill recommendation screen against the test backend, by waiting for its
 * recommendation text to load and then reading its views. One test checks the current package, the
 * recent month's usage and the suggested package. Another taps the apply button and checks both
 * the confirmation toast and the transaction the backend recorded. The third uses a number whose
 * package already fits, so the apply button stays disabled.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.liantong.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BillRoutes;

public class BillRecommandActivityTest extends AppTestBase
{
	/**
	 * Logs in with user type 1, then builds the activity through its full lifecycle. It blocks
	 * until the recommendation text is non-empty, so the asserting callers never read views the
	 * backend has not filled yet.
	 */
	private BillRecommandActivity open(String phone) throws Exception
	{
		logIn(phone, 1);
		BillRecommandActivity activity = Robolectric.buildActivity(BillRecommandActivity.class).setup().get();
		// Wrapping waitFor in assertTrue makes the test fail, rather than go on, when the text
		// never arrives.
		assertTrue(waitFor(() -> text(activity, R.id.tv_recommand).length() > 0));
		return activity;
	}

	private static String text(BillRecommandActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePackageTheRecentUseAndTheBetterPackageToApplyFor() throws Exception
	{
		BillRecommandActivity activity = open("13800000002");
		assertEquals("尊敬的用户，您当前使用的套餐是：基础套餐36元", text(activity, R.id.tv_current_package_name));
		assertEquals("150分钟", text(activity, R.id.tv_recent_month_item1_value));
		assertEquals("30分钟", text(activity, R.id.tv_recent_month_item2_value));
		assertEquals("40条", text(activity, R.id.tv_recent_month_item3_value));
		assertEquals("260MB", text(activity, R.id.tv_recent_month_item4_value));
		assertTrue(text(activity, R.id.tv_recommand).contains("推荐您使用畅享套餐66元"));
		assertTrue(activity.findViewById(R.id.btn_handle).isEnabled());
	}

	@Test
	public void applyingForTheRecommendedPackageIsRecorded() throws Exception
	{
		BillRecommandActivity activity = open("13800000002");
		activity.findViewById(R.id.btn_handle).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("您好！您的办理请求已提交，请留意办理情况!我们将通过短信提醒您哟~", ShadowToast.getTextOfLatestToast());
		// The backend records one entry per request, written as number, colon, package name, so
		// exactly one entry proves a single tap made a single request.
		assertEquals(List.of("13800000002:畅享套餐66元"), BillRoutes.transactions());
	}

	@Test
	public void whenThePackageAlreadyFitsNothingCanBeApplied() throws Exception
	{
		// This number's current package is already the best fit, so the recommendation says so and
		// nothing can be applied for.
		BillRecommandActivity activity = open("13800000001");
		assertTrue(text(activity, R.id.tv_recommand).contains("最适合"));
		assertFalse(activity.findViewById(R.id.btn_handle).isEnabled());
	}
}
