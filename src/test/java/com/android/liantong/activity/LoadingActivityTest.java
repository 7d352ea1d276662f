/*
 * Tests the launcher screen's start-up path. It first checks for an update, then logs in either
 * through the carrier, keyed on the SIM's subscriber id, or from a log-in remembered for the same
 * SIM. Each test sets the backend data or routes first, then builds the activity and reads which
 * screen it starts next. A failed update check, a newer or forced version, a carrier that names no
 * subscriber, and a remembered log-in that is too old or from another SIM each lead to a different
 * screen.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.GuidePreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StartupRoutes;

/** Start-up: the update check, then the carrier's auto log-in or the remembered log-in. */
public class LoadingActivityTest extends AppTestBase
{
	/**
	 * Subscriber id given to the shadow TelephonyManager, and also stored as the log-in SIM for
	 * remembered log-ins.
	 */
	static final String IMSI = "460011234567890";
	/**
	 * One day in milliseconds, 86,400,000, used to age the remembered log-in time.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private LoadingActivity activity;

	@Before
	public void simAndGuide()
	{
		// Runs before every test, so start-up always finds this SIM.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
		GuidePreferences.setIsGuided(app, GuidePreferences.GUIDE_WELCOME);
	}

	/** Starts the app at its launcher; the screen it goes on to. */
	private String start() throws Exception
	{
		activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The next screen starts only after the backend calls, so the test waits for it and then
		// takes the intent.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private Dialog updateDialog(int code, String force) throws Exception
	{
		// The version data is changed before the activity is built, so its update check sees the
		// new code and force flag.
		StartupRoutes.data.getJSONObject("version").put("code", code).put("force", force);
		activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		return ShadowDialog.getLatestDialog();
	}

	private void remember(String phone, long time)
	{
		// Stores a manual log-in for the number, with user type 1 and this SIM, made at the given
		// time.
		ConfigurationHelper.setUsername(app, phone);
		ConfigurationHelper.setPhone(app, phone);
		ConfigurationHelper.setUsertype(app, 1);
		ConfigurationHelper.setLoginIMSI(app, IMSI);
		ConfigurationHelper.setManualLoginTime(app, time);
	}

	@Test
	public void failedUpdateCheckRetriesAtTheSecondAddressThenLogsIn() throws Exception
	{
		final int[] checks = { 0 };
		// The counter goes up on every call, and only the first call gets a null response, so the
		// check fails once and succeeds on the retry.
		backend.route("/services/sys/update.action", r -> checks[0]++ == 0 ? null : StartupRoutes.update(r));
		assertEquals(NoticeActivity.class.getName(), start());
		assertEquals(2, checks[0]);
		// A successful retry leaves the shared host switched to the second address.
		assertEquals(BaseRequest.URL2, BaseRequest.hostUrl);
	}

	@Test
	public void newerVersionAsksAndLaterGoesOnToLogIn() throws Exception
	{
		Dialog dialog = updateDialog(2, "0");
		assertEquals("发现新版本，是否更新？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(NoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forcedVersionCanOnlyBeDownloaded() throws Exception
	{
		Dialog dialog = updateDialog(3, "1");
		assertEquals("亲，您当前使用的版本过低，已不被支持，请更新最新版本^-^",
				((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// A forced update can't be dismissed, and its only button starts the download.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// The install intent is started from the application context, not from the activity, after
		// the activity has finished.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("liantong/liantong.apk"));
	}

	@Test
	public void carrierAutoLogInStoresTheUserAndOpensTheNoticeList() throws Exception
	{
		assertEquals(NoticeActivity.class.getName(), start());
		assertEquals("13800000001", ConfigurationHelper.getUsername(app));
		assertEquals("13800000001", ConfigurationHelper.getPhone(app));
		assertEquals(1, ConfigurationHelper.getUsertype(app));
		assertEquals(IMSI, ConfigurationHelper.getLoginIMSI(app));
		// A carrier log-in stores the user, the number, the type and the SIM, sets the 3G sign to
		// 1, and stamps the log-in time within the last minute.
		assertEquals(1, ConfigurationHelper.get3GSign(app));
		assertTrue(System.currentTimeMillis() - ConfigurationHelper.getManualLoginTime(app) < 60000);
	}

	@Test
	public void networkNamingNoSubscriberIsTriedFiveTimesThenTheLogInScreen() throws Exception
	{
		// An empty subscriber means the carrier can't name the user.
		StartupRoutes.data.getJSONObject("device").put("subscriber", "");
		final int[] tries = { 0 };
		// Counting calls shows the device lookup is tried five times before giving up for the
		// log-in screen.
		backend.route("/services/dev_id", r -> {
			tries[0]++;
			return StartupRoutes.devId(r);
		});
		assertEquals(LoginActivity.class.getName(), start());
		assertEquals(5, tries[0]);
	}

	@Test
	public void rememberedLogInOfTheSameSimOpensTheNoticeListOrForStaffTheSimulatedLogIn() throws Exception
	{
		// With no carrier log-in available, the only way onward is the remembered log-in from a
		// day ago on the same SIM.
		StartupRoutes.data.getJSONObject("device").put("subscriber", "");
		remember("13800000002", System.currentTimeMillis() - DAY);
		assertEquals(NoticeActivity.class.getName(), start());
		assertEquals("13800000002", ConfigurationHelper.getUsername(app));

		remember("13800000009", System.currentTimeMillis() - DAY);
		// A user of type 2 goes to the simulated log-in screen instead of the notice list.
		ConfigurationHelper.setUsertype(app, 2);
		assertEquals(SimulateLoginActivity.class.getName(), start());
	}

	@Test
	public void logInOlderThanTwoDaysOrFromAnotherSimIsNotRemembered() throws Exception
	{
		// Here the subscriber is left in place, so a log-in three days old is dropped and the
		// carrier log-in replaces it with the default number.
		remember("13800000002", System.currentTimeMillis() - 3 * DAY);
		assertEquals(NoticeActivity.class.getName(), start());
		assertEquals("13800000001", ConfigurationHelper.getUsername(app));

		remember("13800000002", System.currentTimeMillis());
		// A recent log-in made on another SIM is dropped in the same way.
		ConfigurationHelper.setLoginIMSI(app, "460010000000000");
		assertEquals(NoticeActivity.class.getName(), start());
		assertEquals("13800000001", ConfigurationHelper.getUsername(app));
	}
}
