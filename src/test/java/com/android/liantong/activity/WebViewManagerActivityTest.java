/*
 * Builds WebViewManagerActivity from intents made by intentFor with a kind constant. The tests
 * check the title in tv_title, the URL that its webView field loaded, and a wake lock that is held
 * only while the screen is resumed. They also check that the back key steps through page history
 * before it finishes the screen. The last test also builds a MapWebViewActivity, to check that
 * intents flagged for a new task still carry their kind and extras.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.liantong.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class WebViewManagerActivityTest extends AppTestBase
{
	private static String title(WebViewManagerActivity web)
	{
		return ((TextView) web.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void customerServiceLoadsTheChatPageAndKeepsTheScreenOnWhileShown() throws Exception
	{
		ActivityController<WebViewManagerActivity> controller = Robolectric.buildActivity(WebViewManagerActivity.class,
				WebViewManagerActivity.intentFor(app, WebViewManagerActivity.CUSTOMER_SERVICE)).setup();
		WebViewManagerActivity web = controller.get();

		assertEquals("在线客服", title(web));
		// Only the prefix is compared, so this test does not pin whatever query the activity
		// appends.
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("http://chat.gd10010.cn/chat/chatClient/chatbox.jsp?"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pausing must release the same wake lock that setup acquired.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static void back(WebViewManagerActivity web)
	{
		// A full press, down then up, goes through the activity's normal key dispatch, so the test
		// holds whichever of the two events the activity acts on.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aLinkLoadsItsUrlAndBackGoesBackInThePageFirst() throws Exception
	{
		String url = HOST + "/services/college/courseware-page.action?id=503";
		WebViewManagerActivity web = Robolectric.buildActivity(WebViewManagerActivity.class,
				WebViewManagerActivity.intentFor(app, WebViewManagerActivity.AD).putExtra("url", url).putExtra("title", "拍照技巧"))
				.setup().get();
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
		assertEquals("拍照技巧", title(web));

		// With history, one back press should call goBack once and leave the screen open.
		shadowOf(web.webView).setCanGoBack(true);
		back(web);
		assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
		assertFalse(web.isFinishing());

		// Without history, the same press finishes the activity.
		shadowOf(web.webView).setCanGoBack(false);
		back(web);
		assertTrue(web.isFinishing());
	}

	@Test
	public void aPageStartedInANewTaskKeepsItsKind() throws Exception
	{
		String url = HOST + "/services/college/courseware-page.action?id=503";
		WebViewManagerActivity web = Robolectric.buildActivity(WebViewManagerActivity.class,
				WebViewManagerActivity.intentFor(app, WebViewManagerActivity.AD).putExtra("url", url)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());

		MapWebViewActivity map = Robolectric.buildActivity(MapWebViewActivity.class,
				MapWebViewActivity.intentFor(app, 1).putExtra("id", "201").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
		// For kind 1, the id extra 201 becomes the query of the wifi page under HOST.
		assertEquals(HOST + "/services/position/wifi-page.action?id=201", shadowOf(map.webView).getLastLoadedUrl());
	}
}
