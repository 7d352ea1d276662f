/*
 * Follows a paid offer from its detail screen, through the option screen and the order
 * confirmation, to a UnionPay payment. Helper methods chain these screens by reading each started
 * intent and building the next activity from it. Since Robolectric doesn't deliver activity
 * results on its own, the tests hand the option screen's result back to the detail screen with
 * receiveResult. The tests check that only a paid answer finishes the options and marks the offer
 * joined, and that a later option screen still gets its own payment result.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.unionpay.UPPayAssist.UPPayAssist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FavorableRechargeActivityTest extends OffersTestBase
{
	/** The paid offer's detail, as a logged-in user opens it. */
	private FavorableDetailActivity paidOffer() throws Exception
	{
		logIn("13800000001", 1);
		return open(FavorableDetailActivity.class, new Intent().putExtra("type", 2).putExtra("id", "F2001"), R.id.tv_favorable_title);
	}

	/** Chooses the paid offer's first option; the order confirmation it leads to. */
	private AffirmPayActivity orderFirstOption(FavorableRechargeActivity options) throws Exception
	{
		((LinearLayout) ((LinearLayout) options.findViewById(R.id.layout_option)).getChildAt(0)).getChildAt(1).performClick();
		// The selected option becomes a money id on the order intent, and the order screen then
		// loads its payable amount from the backend.
		click(options, R.id.btn_sure);
		Intent order = started(options, AffirmPayActivity.class);
		assertEquals("M100", order.getStringExtra("moneyId"));
		// The order screen is built from the started intent itself, so it sees exactly the extras
		// the option screen sent.
		AffirmPayActivity pay = open(AffirmPayActivity.class, order, R.id.tv_order_id);
		assertEquals("98.00元", text(pay, R.id.tv_real_pay));
		return pay;
	}

	/** Chooses the paid offer's first option and pays it on the order confirmation. */
	private void payFirstOption(FavorableRechargeActivity options) throws Exception
	{
		click(orderFirstOption(options), R.id.btn_union_pay);
	}

	@Test
	public void paidOfferJoinsOnlyWhenUnionPayAnswersPaid() throws Exception
	{
		FavorableDetailActivity detail = paidOffer();
		click(detail, R.id.btn_join);
		Intent choose = started(detail, FavorableRechargeActivity.class);
		FavorableRechargeActivity options = open(FavorableRechargeActivity.class, choose, R.id.tv_favorable_name);
		assertEquals("充100送20", text(options, R.id.tv_favorable_name));

		// Without a queued answer UnionPay reports failure, so the option screen stays open and
		// sets a failure result code.
		payFirstOption(options);
		assertTrue(toastShown("支付失败!"));
		assertFalse(options.isFinishing());
		assertEquals(FavorableDetailActivity.FAVORABLE_RESULT_FAILURE, shadowOf(options).getResultCode());
		// Handing the failure result back to the detail screen leaves its join button unchanged.
		shadowOf(detail).receiveResult(choose, shadowOf(options).getResultCode(), null);
		assertEquals("我要参加", text(detail, R.id.btn_join));

		// This queues one success answer, which applies only to the next payment.
		UPPayAssist.answerNextPay("success");
		payFirstOption(options);
		assertTrue(toastShown("支付成功!"));
		assertTrue(options.isFinishing());
		// The success result carries an intent, and the detail screen answers it with the join
		// toast and the disabled joined state.
		shadowOf(detail).receiveResult(choose, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		assertTrue(toastShown("参与成功"));
		assertEquals("已经参与", text(detail, R.id.btn_join));

		// 再参加一个充值优惠，支付结果照样送到
		FavorableRechargeActivity again = open(FavorableRechargeActivity.class, new Intent(choose), R.id.tv_favorable_name);
		// A copy of the original intent opens a second option screen, which must get its own
		// failure result even after an earlier screen finished.
		payFirstOption(again);
		assertTrue(toastShown("支付失败!"));
		click(again, R.id.btn_back);
		assertTrue(again.isFinishing());
	}

	@Test
	public void afterHomeFromTheOrderTheNextOptionScreenHearsItsPayResultAndGoesBack() throws Exception
	{
		FavorableDetailActivity detail = paidOffer();
		click(detail, R.id.btn_join);
		Intent choose = started(detail, FavorableRechargeActivity.class);
		// The controller is kept so that this option screen can be taken through pause, stop and
		// destroy by hand.
		ActivityController<FavorableRechargeActivity> first = Robolectric.buildActivity(FavorableRechargeActivity.class, choose).setup();
		click(orderFirstOption(first.get()), R.id.btn_home);
		// 首页 (CLEAR_TOP) ends the option screen below it without its back
		first.get().finish();
		// The whole lifecycle runs down so the next option screen starts after this one is really
		// gone.
		first.pause().stop().destroy();

		FavorableRechargeActivity again = open(FavorableRechargeActivity.class, new Intent(choose), R.id.tv_favorable_name);
		payFirstOption(again);
		assertTrue(toastShown("支付失败!"));
		click(again, R.id.btn_back);
		assertTrue(again.isFinishing());
	}
}
