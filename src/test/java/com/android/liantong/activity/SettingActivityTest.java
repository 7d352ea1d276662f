/*
 * Tests the settings and about screen. Each test first clears the screen's static cached phone
 * details by reflection and sets the stored current version code to 1, so no test sees another's
 * data. The helpers read text, wait for a dialog's view and confirm a dialog after checking its
 * message. The tests cover the user details and versions, clearing the cache and guide flags, the
 * update check and download, logging out for a user and a guest, and the one-time guide overlay.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.data.MyApplication;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.GuidePreferences;
import com.android.liantong.utils.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.Backend;
import server.StartupRoutes;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest extends AppTestBase
{
	@Before
	public void forgetPhoneDetail() throws Exception
	{
		// phoneDetail is a private static field, so it is reached by reflection and set to null on
		// the class itself; without this a screen could show the previous test's details without
		// fetching.
		Field phoneDetail = SettingActivity.class.getDeclaredField("phoneDetail");
		phoneDetail.setAccessible(true);
		phoneDetail.set(null, null);
		// The current version code is reset to 1 so the update tests compare against a known
		// value.
		MyApplication.updateInfo.newVersionCode = "1";
	}

	private static String text(SettingActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) throws Exception
	{
		// Dialog content can appear after the request answers, so this waits until the latest
		// dialog holds the view.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static void confirm(String message) throws Exception
	{
		assertEquals(message, dialogText(R.id.dialog_message));
		// OK is clicked on the latest dialog and the looper is run so its action takes effect.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutShowsTheUsersNumberNameProductAndVersions() throws Exception
	{
		logIn("13800000001", 1);
		// With an update flagged, the newer version's name is shown on the about screen.
		MyApplication.updateInfo.isNeedUpdate = true;
		MyApplication.updateInfo.newVersionName = "2.0";
		final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(waitFor(() -> text(activity, R.id.tv_phone).equals("手机号码：13800000001")));
		assertEquals("用户名称：张明", text(activity, R.id.tv_customer));
		assertEquals("产品名称：畅享套餐96元", text(activity, R.id.tv_product));
		assertEquals("版本号：1.0", text(activity, R.id.tv_version));
		assertEquals("关于", text(activity, R.id.tv_title));
		assertEquals("2.0", text(activity, R.id.tv_version_name));
	}

	@Test
	public void clearCacheDeletesPicturesAndForgetsGuides() throws Exception
	{
		// A file is placed in the picture cache directory and a guide flag is set, so clearing can
		// be seen to remove both.
		File picture = new File(Paths.CacheDirectoryOption(), "picture");
		picture.getParentFile().mkdirs();
		assertTrue(picture.createNewFile());
		GuidePreferences.setIsGuided(app, "guide_welcome");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

		activity.findViewById(R.id.setting_clear_cache).performClick();
		confirm("确认清除缓存吗？");
		assertFalse(picture.exists());
		assertFalse(GuidePreferences.activityIsGuided(app, "guide_welcome"));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkForUpdateSaysWhenTheVersionIsCurrent() throws Exception
	{
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_update).performClick();
		// The up-to-date message is in dialog_msg, not in the dialog_message view that confirm
		// reads.
		assertEquals("当前已经是最新版本", dialogText(R.id.dialog_msg));
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception
	{
		// The server's version code is raised to 2, above the current code 1, so the check offers
		// an update.
		StartupRoutes.data.getJSONObject("version").put("code", "2");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_update).performClick();
		confirm("发现新版本，是否更新？");

		// The install screen is started from the application, not the activity, so the
		// application's started queue is polled.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(Paths.cardDirectory(), "liantong/liantong.apk").getPath(), install.getData().getPath());
		// The downloaded file under the card directory must match the backend's package byte for
		// byte.
		assertArrayEquals(Backend.file("liantong.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The download shows its progress in a notification with the update layout.
		assertEquals(R.layout.notification_update, notification.contentView.getLayoutId());
	}

	@Test
	public void logOutEndsTheSessionClearsTheLogInAndClosesHomeForLogIn() throws Exception
	{
		logIn("13800000001", 1);
		// The home screen is built so the test can check that logging out finishes it too.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(waitFor(() -> text(activity, R.id.tv_phone).endsWith("13800000001")));
		activity.findViewById(R.id.layout_bottom).performClick();
		confirm("确认注销吗？");

		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(home.isFinishing());
		// The stored user name becomes empty and the user type 0.
		assertEquals("", ConfigurationHelper.getUsername(app));
		assertEquals(0, ConfigurationHelper.getUsertype(app));
		// After logging out, the server answers the old user's details request with result 6.
		assertEquals(6, post("/services/phone-detail.action", "username=13800000001&usertype=1&phone=13800000001").getInt("result"));
	}

	@Test
	public void guestSeesTheVersionAndLogsOutWithoutAskingTheStandIn() throws Exception
	{
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("版本号：1.0", text(activity, R.id.tv_version));
		activity.findViewById(R.id.layout_bottom).performClick();
		confirm("确认注销吗？");
		// A guest also gets the confirmation and goes to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideOverlayShowsOnceAndATapRemovesItForGood() throws Exception
	{
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content holds the screen and the guide overlay on top of it.
		assertEquals(2, content.getChildCount());
		content.getChildAt(1).performClick();
		assertEquals(1, content.getChildCount());
		// A tap on the overlay removes it and stores the guide flag.
		assertTrue(GuidePreferences.activityIsGuided(app, "guide_customer_service"));

		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The flag stays stored, so a new screen shows no overlay.
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}
}
