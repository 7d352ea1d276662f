/*
 * Robolectric tests send a feedback message from a fresh feedback screen and watch the dialogs and
 * toasts raised while the app logs in again behind the request. The backend's stored feedback list
 * in HomeRoutes.data shows whether the resent request arrived with its fields. send() builds the
 * screen and presses send, and shown() searches every dialog raised so far.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.utils.ConfigurationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HomeRoutes;

/** Re-log-in when the server has forgotten the session (BaseActivity.loginAgain), seen on the feedback screen. */
public class BaseActivityTest extends AppTestBase
{
	private static final String TEXT = "希望增加流量用尽前的短信提醒";

	private FeedbackActivity send()
	{
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.feedback_et_msg)).setText(TEXT);
		activity.findViewById(R.id.feedback_btn_send).performClick();
		return activity;
	}

	private static boolean shown(String text)
	{
		// Every dialog shown so far is checked, not only the latest, so a progress message raised
		// before the result still counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			TextView message = (TextView) dialog.findViewById(R.id.progress_msg_text);
			// Progress dialogs and message dialogs keep their text under different ids, and a
			// dialog with neither is skipped.
			if (message == null)
			{
				message = (TextView) dialog.findViewById(R.id.dialog_msg);
			}
			if (message != null && text.equals(message.getText().toString()))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void expiredSessionLogsInAgainAndResendsTheRequestWithItsParameters() throws Exception
	{
		logIn("13800000001", 1);
		// The app still holds the login, but the server has no session for it, so the request has
		// to go through the re-log-in path.
		backend.endAllSessions();
		send();
		assertTrue(waitFor(() -> shown("谢谢您的宝贵意见！")));
		assertTrue(shown("重新登录中"));
		assertEquals(1, HomeRoutes.data.getJSONArray("feedback").length());
		assertEquals(TEXT, HomeRoutes.data.getJSONArray("feedback").getJSONObject(0).getString("content"));
		assertEquals("13800000001", HomeRoutes.data.getJSONArray("feedback").getJSONObject(0).getString("phone"));
	}

	@Test
	public void fourFailedReLogInsLeadToTheLogInScreen() throws Exception
	{
		// The number is stored as logged in without logging in on the server, so every re-log-in
		// attempt fails.
		ConfigurationHelper.setUsername(app, "13900000000");
		ConfigurationHelper.setUsertype(app, 1);
		final FeedbackActivity activity = send();
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("由于您长时间未操作，登录超时请重新登录", ShadowToast.getTextOfLatestToast());
		// After giving up, the request was never resent, so nothing was stored.
		assertEquals(0, HomeRoutes.data.getJSONArray("feedback").length());
	}
}
