/*
 * Tests the quick SMS command list. open builds the screen, keeps it and its list in fields and
 * waits for the first page of 20 commands; the other helpers read and tap the list through those
 * fields. Paging is checked with a working and a stopped backend. Sending asks the user first and
 * opens the SMS composer only after OK, unless the carrier login flag is set, in which case no
 * dialog is shown.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.utils.ConfigurationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

public class QuickMessageListActivityTest extends AppTestBase
{
	/**
	 * Set by open; every other helper depends on open having run first.
	 */
	private QuickMessageListActivity activity;
	private ListView list;

	private void open() throws Exception
	{
		activity = Robolectric.buildActivity(QuickMessageListActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_quick_message);
		// The first page holds 20 commands, footer left out.
		assertTrue(waitFor(() -> commands() == 20));
	}

	private int commands()
	{
		// The more footer is counted by the adapter, so it is subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private void tap(int position)
	{
		// A freshly bound row is passed as the clicked view, with the position as the id; the
		// looper is run so the dialog or launch happens before the assertions.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void theCommandsArePagedWithMore() throws Exception
	{
		open();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("查询话费余额", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("编辑YE发送到10010", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		View more = activity.findViewById(R.id.btn_more);
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());

		more.performClick();
		assertTrue(waitFor(() -> commands() == 23));
		// The second page adds 3, 23 in all, and the more row is hidden since no more remain.
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}

	@Test
	public void aFailedMoreShowsItAgainAndTheSamePageComesNext() throws Exception
	{
		open();
		View more = activity.findViewById(R.id.btn_more);
		// Stopping the backend makes the more request fail, which shows a toast and leaves the
		// more row visible.
		backend.stop();
		more.performClick();
		assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());

		// A new backend replaces the field so later code uses the running one; the retry still
		// ends at 23, so the failed page was asked for again.
		backend = Backend.start();
		more.performClick();
		assertTrue(waitFor(() -> commands() == 23));
	}

	@Test
	public void sendingAsksFirstThenOpensTheComposerWithTheNumberAndText() throws Exception
	{
		open();
		tap(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("将使用本机号码发送短信为本机办理，请您留意！",
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// Nothing is launched until the warning dialog is confirmed.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		dialog.findViewById(R.id.dialog_ok).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Row 2 sends the text JF to 10010 through the system composer.
		assertEquals("smsto:10010", sms.getDataString());
		assertEquals("JF", sms.getStringExtra("sms_body"));
	}

	@Test
	public void afterTheCarriersLogInTheComposerOpensWithoutAsking() throws Exception
	{
		// With the carrier login flag set, tapping a row opens the composer at once.
		ConfigurationHelper.set3GSign(app, 1);
		open();
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(0);
		// The count of shown dialogs is compared before and after, so no dialog appeared.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("smsto:10010", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
