/*
 * Checks the feedback screen's length rule and that accepted feedback reaches the backend store.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HomeRoutes;

public class FeedbackActivityTest extends AppTestBase
{
	@Test
	public void shortFeedbackIsRefusedAndLongerFeedbackIsSentAndKept() throws Exception
	{
		logIn("13800000002", 1);
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText message = (EditText) activity.findViewById(R.id.feedback_et_msg);
		// Three characters is under the ten-character minimum, so the screen refuses it locally
		// with a toast.
		message.setText("太慢了");
		activity.findViewById(R.id.feedback_btn_send).performClick();
		assertEquals("为了保证反馈意见的质量，字数不能少于10个", ShadowToast.getTextOfLatestToast());

		// Fourteen characters passes the minimum, and the screen shows a thanks dialog once the
		// backend answers.
		message.setText("希望增加流量用完时的提醒功能");
		activity.findViewById(R.id.feedback_btn_send).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null));
		assertEquals("谢谢您的宝贵意见！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(activity.isFinishing());
		// Reads the first stored entry, so this test expects no earlier feedback in the backend
		// data.
		JSONObject kept = HomeRoutes.data.getJSONArray("feedback").getJSONObject(0);
		assertEquals("13800000002", kept.getString("phone"));
		assertEquals("希望增加流量用完时的提醒功能", kept.getString("content"));
	}
}
