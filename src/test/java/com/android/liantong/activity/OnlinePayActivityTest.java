/*
 * Tests the top-up screen. The first test logs in and loads the current top-up offer into
 * MyApplication before the screen opens, then checks the amount buttons, the offer text, the
 * rebated price and the extras of the order screen it launches. The second test feeds phone
 * numbers that fail each check in turn and reads the toast each one gives.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.liantong.data.MyApplication;
import com.android.liantong.http.PayFavorableDetailRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlinePayActivityTest extends OffersTestBase
{
	/**
	 * Amount buttons in the order they appear on screen, which is the order of the expected
	 * labels.
	 */
	private static final int[] MONEY = { R.id.btn_money1, R.id.btn_money2, R.id.btn_money3, R.id.btn_money4, R.id.btn_money5, R.id.btn_money6 };

	@Test
	public void topUpShowsAmountsAndRebatedPriceAndOfferThenConfirmsTheOrder() throws Exception
	{
		// A logged-in user's own number is filled into the phone field.
		logIn("13800000001", 1);
		// 首页 onResume 取当前的充值优惠
		new PayFavorableDetailRequest(app, null).request(new HashMap<String, Object>());
		// The screen reads the stored offer rather than fetching it, so the request must have
		// answered before the screen opens.
		assertTrue(waitFor(() -> MyApplication.payfavorableDetail.haveRequest));
		OnlinePayActivity activity = open(OnlinePayActivity.class, null, R.id.btn_money1);

		List<String> amounts = new ArrayList<String>();
		for (int id : MONEY)
		{
			amounts.add(text(activity, id));
		}
		assertEquals(List.of("30元", "50元", "100元", "200元", "300元", "500元"), amounts);
		assertEquals("在线充值100元及以上赠送5%话费", text(activity, R.id.tv_extra));
		assertEquals("13800000001", text(activity, R.id.et_phone));
		click(activity, R.id.btn_money3);
		// The 100元 button with the offer's 0.98 rebate gives 100 × 0.98 = 98.00元.
		assertEquals("98.00元", text(activity, R.id.tv_favorable_price));

		((EditText) activity.findViewById(R.id.et_affirm_phone)).setText("13800000001");
		click(activity, R.id.btn_pay);
		Intent order = started(activity, AffirmPayActivity.class);
		assertEquals("13800000001", order.getStringExtra("payphone"));
		assertEquals("M100", order.getStringExtra("moneyId"));
		// The 100元 choice is sent on as 10000.0 together with the 0.98 rebate; the delta is 0, so
		// the values must match exactly.
		assertEquals(10000.0, order.getDoubleExtra("rechargeCash", 0), 0);
		assertEquals(0.98, order.getDoubleExtra("rebate", 0), 0);
		click(activity, R.id.btn_back);
	}

	@Test
	public void topUpChecksNumbersAndAmountInTurn() throws Exception
	{
		OnlinePayActivity activity = open(OnlinePayActivity.class, null, R.id.btn_money1);
		EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		EditText again = (EditText) activity.findViewById(R.id.et_affirm_phone);
		// Each row holds a number, its repeat and the toast expected. Every row clears the
		// previous row's problem, so the checks are reached in order: empty repeat, mismatch, a
		// number the screen refuses, and finally no amount chosen.
		String[][] steps = { { "13800000002", "", "充值手机号码不能为空!" }, { "13800000002", "13800000003", "两次输入的手机号码不一致!" },
				{ "13900000002", "13900000002", "请输入正确的联通手机号码!" }, { "13800000002", "13800000002", "请选择充值金额!" } };
		for (String[] step : steps)
		{
			phone.setText(step[0]);
			again.setText(step[1]);
			click(activity, R.id.btn_pay);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// No failed check may go on to the order screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.btn_back);
	}
}
