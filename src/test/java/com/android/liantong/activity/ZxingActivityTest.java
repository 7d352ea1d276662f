/*
 * Tests ZxingActivity's scan flow and its side menu. showCamera() writes a QR code picture to the
 * file the camera frame is read from. btn_scanning starts CaptureActivity, and scan() builds that
 * activity from the started intent and delivers its result back, so that tv_url shows the decoded
 * text. btn_visit then opens the text with ACTION_VIEW, shows a toast when no app can take it, and
 * starts nothing when the text is empty. MenuHorizontalScrollView.menuOut is static, so its state
 * is read straight off the class.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.view.MenuHorizontalScrollView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics give real Bitmap pixels and real PNG output, which showCamera needs to write a
 * decodable picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZxingActivityTest extends AppTestBase
{
	private ZxingActivity open()
	{
		return Robolectric.buildActivity(ZxingActivity.class).setup().get();
	}

	/** Puts a QR code of that text where the camera's frame stands: its GBK bytes, no character set named. */
	private static void showCamera(String text) throws Exception
	{
		// Reading the GBK bytes back as ISO-8859-1 gives one char per byte, so the writer stores
		// the raw GBK bytes with no character-set hint and the reader must work out the encoding
		// itself.
		BitMatrix matrix = new QRCodeWriter().encode(new String(text.getBytes("GBK"), "ISO-8859-1"),
				BarcodeFormat.QR_CODE, 200, 200);
		Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Each set module of the 200 by 200 matrix becomes a black pixel, and every other pixel is
		// white.
		for (int x = 0; x < 200; x++)
		{
			for (int y = 0; y < 200; y++)
			{
				frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = new File(Environment.getExternalStorageDirectory(), "liantong/capture.png");
		// The liantong folder may not exist yet in the test's storage.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the scanner the activity started and hands its answer back. */
	private static void scan(ZxingActivity activity, Intent scan)
	{
		// Building the scanner from the very intent that was started lets receiveResult match it
		// to the request and hand the scanner's result code and data to the activity's result
		// handling.
		ShadowActivity camera = shadowOf(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get());
		shadowOf(activity).receiveResult(scan, camera.getResultCode(), camera.getResultIntent());
	}

	@Test
	public void scanningShowsTheDecodedTextAndVisitOpensIt() throws Exception
	{
		String text = "http://service.example/活动?城市=广州";
		showCamera(text);
		ZxingActivity activity = open();

		activity.findViewById(R.id.btn_scanning).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		scan(activity, scan);

		// The text comes back whole, Chinese characters included, after passing through GBK bytes.
		assertEquals(text, ((TextView) activity.findViewById(R.id.tv_url)).getText().toString());
		activity.findViewById(R.id.btn_visit).performClick();
		Intent visit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals(text, visit.getDataString());
	}

	@Test
	public void plainTextThatNoAppOpensIsToldOnVisit() throws Exception
	{
		showCamera("会员卡 8866");
		ZxingActivity activity = open();
		activity.findViewById(R.id.btn_scanning).performClick();
		scan(activity, shadowOf(activity).getNextStartedActivity());

		// From here on, an intent that no activity resolves makes startActivity throw, and the
		// toast is what answers that.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.btn_visit).performClick();
		assertEquals("没有可以打开该内容的应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFrameWithoutACodeLeavesTheTextEmptyAndVisitDoesNothing() throws Exception
	{
		// No code is written before this scan, so the frame holds none.
		ZxingActivity activity = open();
		activity.findViewById(R.id.btn_scanning).performClick();
		scan(activity, shadowOf(activity).getNextStartedActivity());

		assertEquals("", ((TextView) activity.findViewById(R.id.tv_url)).getText().toString());
		activity.findViewById(R.id.btn_visit).performClick();
		// Empty text starts nothing at all.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theSideMenuLeadsToGreetingsAndHomeAndBackClosesItFirst() throws Exception
	{
		ZxingActivity activity = open();
		activity.findViewById(R.id.menuBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);

		// With the menu out, back closes the menu instead of leaving the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.layout_home).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		// The adapter's second row, built and clicked directly, opens HolidaySmsActivity and
		// finishes this screen.
		menu.getAdapter().getView(1, null, menu).performClick();
		assertEquals(HolidaySmsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
