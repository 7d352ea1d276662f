/*
 * Shared helpers for the offer and payment screen tests, built on AppTestBase's login, polling and
 * backend. open builds and resumes a screen, then polls until a chosen TextView has text, so the
 * screen's first request has answered. The list helpers read titles and rows from a ListView's
 * adapter. The click helpers run the main looper afterwards, so their effects can be asserted
 * straight away. confirm, toastShown and started check what a screen showed or launched.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.model.Favorable;

import com.android.liantong.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the offer and payment tests (offer pictures are decoded, hence native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class OffersTestBase extends AppTestBase
{
	/** Starts the screen as another screen's intent would, and waits until the view holds some text. */
	protected <T extends Activity> T open(Class<T> type, Intent intent, final int waitForText) throws Exception
	{
		// The intent is pointed at the screen's class, as a launching screen would do, and a null
		// intent is passed on as null. setup() runs create, start and resume before the wait for
		// text begins.
		final T activity = Robolectric.buildActivity(type, intent == null ? null : intent.setClass(app, type)).setup().get();
		assertTrue(waitFor(() -> text(activity, waitForText).length() > 0));
		return activity;
	}

	/** The offers a list shows (its footer left out). */
	protected static List<String> titles(ListView list)
	{
		List<String> titles = new ArrayList<String>();
		// Footers are counted by the adapter but hold no Favorable, so they are left out: 21
		// adapter entries with one footer give 20 titles. This assumes footers come after all
		// offers.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
		{
			titles.add(((Favorable) list.getItemAtPosition(i)).title);
		}
		return titles;
	}

	/** A list row as the list would show it. */
	protected static View row(ListView list, int position)
	{
		// A null convert view makes the adapter inflate and bind a fresh row, including the footer
		// position.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	/** Clicks the view under root that shows this text (a tab, a menu row). */
	protected static boolean clickText(View root, String text)
	{
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
		{
			// A match counts as found whether or not a click listener handled it, so the search
			// stops at the first view with this text.
			return root.performClick() || true;
		}
		// The loop condition also rejects leaves that are not ViewGroups, so the search goes depth
		// first, in child order.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			if (clickText(((ViewGroup) root).getChildAt(i), text))
			{
				return true;
			}
		}
		return false;
	}

	/** OK on the dialog now showing. */
	protected static void confirm()
	{
		// Only the most recently shown dialog is used; it must contain a dialog_ok view or the
		// click throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_ok).performClick();
		idle();
	}

	protected static boolean toastShown(final String text) throws InterruptedException
	{
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent started(Activity activity, Class<?> type)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails unless the next launched screen is exactly this class; reading it also removes it
		// from the queue of started activities.
		assertTrue(intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	protected static void idle()
	{
		// Runs every task queued on the main looper, so work posted by a click finishes before the
		// caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
