/*
 * Tests an offer joined by SMS: the detail screen opens an option screen, an option is chosen and
 * confirmed, and the app sends an order SMS. The tests fire the SMS's sent PendingIntent with
 * success or failure, standing in for the radio. On success the option screen finishes with a
 * result that is passed back to the detail screen, and on failure it stays open for another try.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class FavorableSmsActivityTest extends OffersTestBase
{
	/**
	 * Set by sendSecondOption so that the success test can pass the result back to the same detail
	 * screen.
	 */
	private FavorableDetailActivity detail;

	/** The SMS offer's detail, its join button, the option screen it leads to, the second option confirmed. */
	private FavorableSmsActivity sendSecondOption() throws Exception
	{
		logIn("13800000001", 1);
		detail = open(FavorableDetailActivity.class, new Intent().putExtra("type", 2).putExtra("id", "F2201"), R.id.tv_favorable_title);
		assertEquals(View.GONE, detail.findViewById(R.id.layout_favorable_time).getVisibility());
		click(detail, R.id.btn_join);
		Intent options = started(detail, FavorableSmsActivity.class);
		FavorableSmsActivity sms = open(FavorableSmsActivity.class, options, R.id.tv_favorable_name);
		assertEquals("流量半价包", text(sms, R.id.tv_favorable_name));
		assertEquals(View.VISIBLE, sms.findViewById(R.id.tv_hint).getVisibility());

		click(sms, R.id.btn_sure);
		// Confirming with nothing chosen only shows a toast, so an option must be picked first.
		assertEquals("您还没选择一项活动参与", ShadowToast.getTextOfLatestToast());
		// Each option row's first child is its label, and the second row is the 20 yuan package.
		LinearLayout second = (LinearLayout) ((LinearLayout) sms.findViewById(R.id.layout_option)).getChildAt(1);
		assertEquals("20元800M流量包", ((TextView) second.getChildAt(0)).getText().toString());
		second.getChildAt(0).performClick();
		click(sms, R.id.btn_sure);
		assertEquals("确认订购20元800M流量包？\n备注：此信息以短信发送",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		confirm();
		return sms;
	}

	/**
	 * Reads the last message handed to the shadow SmsManager, which holds the destination, the
	 * body and the sent PendingIntent.
	 */
	private static ShadowSmsManager.TextSmsParams sent()
	{
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void sentSmsJoinsTheOfferAndShowsItsResult() throws Exception
	{
		FavorableSmsActivity sms = sendSecondOption();
		assertEquals("10010", sent().getDestinationAddress());
		assertEquals("KTLL20", sent().getText());
		// Sending RESULT_OK on the sent intent acts as a delivered SMS, and idle lets the app's
		// receiver run before the screen is checked.
		sent().getSentIntent().send(app, Activity.RESULT_OK, null);
		idle();
		assertTrue(sms.isFinishing());
		assertEquals(FavorableDetailActivity.FAVORABLE_RESULT_SUCCESS, shadowOf(sms).getResultCode());
		assertEquals("S2", shadowOf(sms).getResultIntent().getStringExtra("detailId"));

		// The detail screen started the option screen for a result, so that started intent and the
		// option screen's result are replayed to it.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(sms).getResultCode(),
				shadowOf(sms).getResultIntent());
		assertTrue(toastShown("参与成功"));
		// All shown dialogs are searched because the result dialog need not be the latest one
		// shown.
		boolean resultShown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			TextView message = (TextView) dialog.findViewById(R.id.dialog_msg);
			resultShown |= message != null && message.getText().toString().equals("订购短信已发送，请留意确认短信。");
		}
		assertTrue(resultShown);
		assertEquals("已经参与", text(detail, R.id.btn_join));
	}

	@Test
	public void smsNotSentLeavesTheOptionsOpen() throws Exception
	{
		FavorableSmsActivity sms = sendSecondOption();
		// The button bar is hidden while the SMS is in flight, so the order can't be sent twice.
		assertEquals(View.GONE, sms.findViewById(R.id.layout_buttom).getVisibility());
		// A generic failure result brings the bar back and keeps the option screen open.
		sent().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		assertTrue(toastShown("短信发送失败"));
		assertEquals(View.VISIBLE, sms.findViewById(R.id.layout_buttom).getVisibility());
		assertFalse(sms.isFinishing());
	}
}
