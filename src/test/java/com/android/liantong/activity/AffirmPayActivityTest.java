/*
 * Robolectric tests walk a phone top-up from the amount screen to its order confirmation and then
 * to the UnionPay result. order() fills the number into both fields, picks the third amount and
 * pays, then opens the confirmation from the intent the top-up screen started. Each call therefore
 * makes a fresh order while the top-up screen stays open underneath. UPPayAssist answers failure
 * unless the test sets an answer first, and each test ends by pressing back on its top-up screen.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.unionpay.UPPayAssist.UPPayAssist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AffirmPayActivityTest extends OffersTestBase
{
	/** The top-up screen with 100元 chosen for that number, and the confirmation it leads to. */
	private AffirmPayActivity order(OnlinePayActivity topUp, String phone) throws Exception
	{
		((EditText) topUp.findViewById(R.id.et_phone)).setText(phone);
		((EditText) topUp.findViewById(R.id.et_affirm_phone)).setText(phone);
		click(topUp, R.id.btn_money3);
		click(topUp, R.id.btn_pay);
		Intent intent = started(topUp, AffirmPayActivity.class);
		return open(AffirmPayActivity.class, intent, R.id.tv_order_id);
	}

	@Test
	public void orderIsCreatedAndUnionPayAnswersUnpaid() throws Exception
	{
		logIn("13800000001", 1);
		OnlinePayActivity topUp = open(OnlinePayActivity.class, null, R.id.btn_money1);
		AffirmPayActivity pay = order(topUp, "13800000002");

		// The id is fourteen digits long, so the second test can compare two ids as strings and
		// get their numeric order.
		assertTrue(text(pay, R.id.tv_order_id).matches("\\d{14}"));
		assertTrue(text(pay, R.id.tv_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("13800000002", text(pay, R.id.tv_recharge_phone));
		assertEquals("100元", text(pay, R.id.tv_recharge_cash));
		assertEquals("98.00元", text(pay, R.id.tv_real_pay));
		assertEquals("1、充值款将在支付成功后10分钟内到账\n2、发票可到附近营业厅领取", text(pay, R.id.tv_promp));
		assertEquals(View.GONE, pay.findViewById(R.id.layout_loading).getVisibility());

		// No answer was set, so the payment fails: the failure toast shows and the confirmation
		// finishes itself.
		click(pay, R.id.btn_union_pay);
		assertTrue(toastShown("支付失败!"));
		assertTrue(pay.isFinishing());
		click(topUp, R.id.btn_back);
	}

	@Test
	public void onlyAnAnswerSetByTheTestPaysAndEachOrderIsNew() throws Exception
	{
		OnlinePayActivity topUp = open(OnlinePayActivity.class, null, R.id.btn_money1);
		String first = text(order(topUp, "13800000003"), R.id.tv_order_id);
		AffirmPayActivity pay = order(topUp, "13800000003");
		// Digit strings of equal length compare like numbers, so a later order must get a strictly
		// greater id.
		assertTrue(text(pay, R.id.tv_order_id).compareTo(first) > 0);

		// The set answer covers only the next payment; the order after it fails again.
		UPPayAssist.answerNextPay("success");
		click(pay, R.id.btn_union_pay);
		assertTrue(toastShown("支付成功!"));
		click(order(topUp, "13800000003"), R.id.btn_union_pay);
		assertTrue(toastShown("支付失败!"));
		click(topUp, R.id.btn_back);
	}

	@Test
	public void afterHomeFromTheOrderTheNextTopUpHearsItsPayResultAndGoesBack() throws Exception
	{
		ActivityController<OnlinePayActivity> first = Robolectric.buildActivity(OnlinePayActivity.class).setup();
		// The amount labels fill in only after setup, so this waits until the first button shows
		// text.
		assertTrue(waitFor(() -> text(first.get(), R.id.btn_money1).length() > 0));
		click(order(first.get(), "13800000002"), R.id.btn_home);
		// 首页 (CLEAR_TOP) ends the top-up screen below it without its back
		first.get().finish();
		// Running the rest of the lifecycle leaves the old screen fully gone, so only the new
		// top-up screen can hear the next payment result.
		first.pause().stop().destroy();

		OnlinePayActivity topUp = open(OnlinePayActivity.class, null, R.id.btn_money1);
		click(order(topUp, "13800000002"), R.id.btn_union_pay);
		assertTrue(toastShown("支付失败!"));
		click(topUp, R.id.btn_back);
		assertTrue(topUp.isFinishing());
	}
}
