/*
 * Checks the background FunctionTask reports. Opening NoticeActivity, and FavorableDetailActivity
 * with id F2001, makes HomeRoutes count one use of each function id and of that offer. With the
 * backend stopped, a FunctionTask and a FileDownloaderTask both run to the end without a toast or
 * a started activity. The failed download shows only in the progress text of its notification.
 */
package com.android.liantong.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.activity.FavorableDetailActivity;
import com.android.liantong.activity.NoticeActivity;
import com.android.liantong.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.HomeRoutes;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionTaskTest extends AppTestBase
{
	@Test
	public void screensReportTheirUseAndOffersTheirIdToTheStandIn() throws Exception
	{
		Robolectric.buildActivity(NoticeActivity.class).setup();
		Robolectric.buildActivity(FavorableDetailActivity.class,
				new Intent().putExtra("type", 2).putExtra("id", "F2001")).setup();
		// Reports travel in the background, so the test waits on the first count before reading
		// the others.
		assertTrue(waitFor(() -> HomeRoutes.functionUses("004001") == 1));
		assertEquals(1, HomeRoutes.functionUses("009000"));
		assertEquals(1, HomeRoutes.favorableUses("F2001"));
	}

	@Test
	public void failuresPassUnseen() throws Exception
	{
		// Stopping the backend makes both requests below fail.
		backend.stop();
		final FunctionTask task = new FunctionTask(app);
		task.execute("009003");
		final FileDownloaderTask download = new FileDownloaderTask(app, HOST + "/download/liantong.apk");
		download.execute();
		// Both tasks must reach FINISHED, whether or not they succeeded, before their side effects
		// are checked.
		assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED && download.getStatus() == AsyncTask.Status.FINISHED));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The notification's custom content view is inflated with apply so that its tv_progress
		// text can be read.
		TextView progress = (TextView) shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).contentView.apply(app, null).findViewById(R.update_id.tv_progress);
		assertEquals("下载失败", progress.getText().toString());
	}
}
