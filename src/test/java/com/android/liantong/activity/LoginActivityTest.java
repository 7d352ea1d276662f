/*
 * Tests the log-in screen, which asks the server for an SMS code, logs in with it and picks the
 * next screen by user type, or lets a guest enter. The subscriber id is set before the activity is
 * built, so the IMSI stored at log-in can be checked. smsCode waits for the success toast before
 * reading the code StartupRoutes recorded for that number. logIn waits for the next activity,
 * because the reply arrives asynchronously.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.liantong.AppTestBase;
import com.android.liantong.utils.ConfigurationHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StartupRoutes;

/** The log-in screen: SMS code, manual log-in, guest entry. */
public class LoginActivityTest extends AppTestBase
{
	private LoginActivity activity;

	@Before
	public void open()
	{
		// Must come before buildActivity, since the log-in stores this IMSI, which
		// userLogsInWithTheSmsCodeToTheNoticeList asserts.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(LoadingActivityTest.IMSI);
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private View view(int id)
	{
		return activity.findViewById(id);
	}

	private void type(int id, String text)
	{
		((EditText) view(id)).setText(text);
	}

	private void toast(final String text) throws Exception
	{
		// Polls because the toast appears only after the server's reply.
		assertTrue(waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Asks the code for that number; the code the stand-in sent. */
	private String smsCode(String phone) throws Exception
	{
		type(R.id.et_login_name, phone);
		view(R.id.btn_get_sms).performClick();
		toast("获取验证码成功");
		// Read after the toast, so the map already holds the code; a refused number leaves no
		// entry.
		return StartupRoutes.smsCodes.get(phone);
	}

	private String logIn(String code) throws Exception
	{
		type(R.id.et_input_sms, code);
		view(R.id.btn_login).performClick();
		// A successful log-in both starts the next screen and finishes this one.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void smsCodeIsSentAndTheButtonCountsDownFromSixty() throws Exception
	{
		smsCode("13800000001");
		Button after = (Button) view(R.id.btn_get_sms_after);
		assertEquals(View.GONE, view(R.id.btn_get_sms).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tv_sms_hint).getVisibility());
		// The countdown shows 60 at once and 59 after one second; after 59 more seconds, 60 in
		// all, the get-code button returns and the counter hides.
		assertEquals("60秒后再次点击", after.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后再次点击", after.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(View.VISIBLE, view(R.id.btn_get_sms).getVisibility());
		assertEquals(View.GONE, after.getVisibility());
	}

	@Test
	public void unknownNumberGetsNoCode() throws Exception
	{
		type(R.id.et_login_name, "13900000000");
		view(R.id.btn_get_sms).performClick();
		// The server refuses this number, so the button stays visible for another try.
		toast("系统请求失败，请您重试。2");
		assertEquals(View.VISIBLE, view(R.id.btn_get_sms).getVisibility());
		assertNull(StartupRoutes.smsCodes.get("13900000000"));
	}

	@Test
	public void userLogsInWithTheSmsCodeToTheNoticeList() throws Exception
	{
		// Usertype 1 leads to the notice list, and the phone number is stored as both username and
		// phone.
		assertEquals(NoticeActivity.class.getName(), logIn(smsCode("13800000002")));
		assertEquals("13800000002", ConfigurationHelper.getUsername(app));
		assertEquals("13800000002", ConfigurationHelper.getPhone(app));
		assertEquals(1, ConfigurationHelper.getUsertype(app));
		assertEquals(LoadingActivityTest.IMSI, ConfigurationHelper.getLoginIMSI(app));
	}

	@Test
	public void staffLogsInToTheSimulatedLogIn() throws Exception
	{
		// Usertype 2 sends this number to SimulateLoginActivity instead of the notice list.
		assertEquals(SimulateLoginActivity.class.getName(), logIn(smsCode("13800000009")));
		assertEquals(2, ConfigurationHelper.getUsertype(app));
	}

	@Test
	public void emptyFieldsAndAWrongCodeAreRefused() throws Exception
	{
		// Fields are checked in order, phone first and then code, and each is refused with its own
		// toast.
		view(R.id.btn_login).performClick();
		assertEquals("请先输入手机号码！", ShadowToast.getTextOfLatestToast());
		String code = smsCode("13800000001");
		view(R.id.btn_login).performClick();
		assertEquals("请先输入验证码！", ShadowToast.getTextOfLatestToast());
		// Prefixing a digit guarantees a code that differs from the one sent; the refusal shows
		// the failure toast and starts no screen.
		type(R.id.et_input_sms, "1" + code);
		view(R.id.btn_login).performClick();
		toast("系统请求失败，请您重试。2");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void guestEntryClearsTheStoredLogInAndOpensTheNoticeList()
	{
		ConfigurationHelper.setUsername(app, "13800000001");
		ConfigurationHelper.setUsertype(app, 1);
		// Guest entry resets username to "" and usertype to 0 instead of keeping the stored
		// account.
		view(R.id.btn_tourist_login).performClick();
		assertEquals("", ConfigurationHelper.getUsername(app));
		assertEquals(0, ConfigurationHelper.getUsertype(app));
		assertEquals(NoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
