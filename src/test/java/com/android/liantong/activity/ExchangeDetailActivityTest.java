/*
 * Tests the voucher detail screen (type 4) through OffersTestBase's open, click, text and
 * toastShown helpers. They check the loaded voucher fields and the code-request button's 60-second
 * countdown, which is driven by advancing the main looper's clock. They also check that an already
 * exchanged voucher refuses a new code, and that a voucher which failed to load ignores taps.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ExchangeDetailActivityTest extends OffersTestBase
{
	/**
	 * Every voucher test logs in as the same user and opens the screen with type 4 and the given
	 * id, waiting until the title view is filled.
	 */
	private ExchangeDetailActivity voucher(String id) throws Exception
	{
		logIn("13800000001", 1);
		return open(ExchangeDetailActivity.class, new Intent().putExtra("type", 4).putExtra("id", id), R.id.tv_exchange_title);
	}

	@Test
	public void voucherShowsItsDatesAndItsCodeIsSentAgainWithACountdown() throws Exception
	{
		ExchangeDetailActivity activity = voucher("E4001");
		assertEquals("电影票兑换券", text(activity, R.id.tv_exchange_title));
		assertEquals("2013-05-04", text(activity, R.id.tv_exchange_start_date));
		assertEquals("2013-06-30", text(activity, R.id.tv_exchange_invalid_date));
		assertEquals("2D电影票一张", text(activity, R.id.tv_exchange_standard_name));
		assertEquals("影城兑换", text(activity, R.id.tv_exchange_name));
		assertEquals("未兑换", text(activity, R.id.tv_exchange_order));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_find_store).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_find_office).getVisibility());

		click(activity, R.id.btn_exchange);
		// The toast comes from the backend's answer to the code request, and the countdown starts
		// after it.
		assertTrue(toastShown("请求兑换码成功，等耐心等待短信"));
		// One second after the tap the label shows 58, so the countdown reaches its end within the
		// next 58 seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("58秒后再次点击", text(activity, R.id.btn_exchange));
		assertFalse(activity.findViewById(R.id.btn_exchange).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		// When the countdown ends, the label switches to the resend text and the button is enabled
		// again.
		assertEquals("重发验证码", text(activity, R.id.btn_exchange));
		assertTrue(activity.findViewById(R.id.btn_exchange).isEnabled());
		// Clearing the toasts makes the next toastShown check prove that the second request
		// produced a new toast.
		ShadowToast.reset();
		click(activity, R.id.btn_exchange);
		assertTrue(toastShown("请求兑换码成功，等耐心等待短信"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("58秒后再次点击", text(activity, R.id.btn_exchange));
	}

	@Test
	public void exchangedVoucherShowsItAndItsCodeIsNotSentAgain() throws Exception
	{
		ExchangeDetailActivity activity = voucher("E4002");
		assertEquals("已兑换", text(activity, R.id.tv_exchange_order));
		assertEquals("2013-04-12", text(activity, R.id.tv_exchange_date));
		// For an exchanged voucher the button stays tappable, but the backend refuses to issue a
		// code.
		click(activity, R.id.btn_exchange);
		assertTrue(toastShown("请求兑换码失败"));
	}

	@Test
	public void aVoucherThatFailedToLoadTakesNoTap() throws Exception
	{
		logIn("13800000001", 1);
		ExchangeDetailActivity activity = Robolectric.buildActivity(ExchangeDetailActivity.class,
				new Intent(app, ExchangeDetailActivity.class).putExtra("type", 4).putExtra("id", "E9999")).setup().get();
		// An unknown id makes the load fail with a toast, and the screen is left without voucher
		// data.
		assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
		click(activity, R.id.tv_find_office);
		click(activity, R.id.btn_exchange);
		// Neither the office link nor the exchange button does anything until the data has loaded,
		// so no activity starts and the label keeps its initial text.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("获取兑换码", text(activity, R.id.btn_exchange));
	}
}
