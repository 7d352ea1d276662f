/*
 * Sends start-up requests through the app's request classes and reads the RequestResult each one
 * hands to a main-looper Handler. send() clears the last reply, puts one parameter in the map,
 * fires the request and waits until the handler stores the answer. The update test changes
 * StartupRoutes.data between two sends, moving from the same version to a newer one. The login
 * test reads the six-digit code that StartupRoutes recorded for the number.
 */
package com.android.liantong.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.liantong.AppTestBase;
import com.android.liantong.data.MyApplication;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.UpdateUtil;

import org.junit.Test;

import java.util.HashMap;

import server.StartupRoutes;

/** The start-up requests sent through HttpPostClient to the stand-in, and what their parsers hand back. */
public class StartupRequestsTest extends AppTestBase
{
	private RequestResult reply;
	/**
	 * Each answer arrives as the message's obj and is kept in reply for send() to return.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			reply = (RequestResult) msg.obj;
		}
	};

	private RequestResult send(BaseRequest request, String key, String value) throws Exception
	{
		// Cleared first, so the wait sees this request's answer and not the previous one.
		reply = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		request.request(params);
		assertTrue(waitFor(() -> reply != null));
		return reply;
	}

	@Test
	public void updateRequestGivesTheServersVersionNewerOrNot() throws Exception
	{
		// The update request needs no parameter, so an empty key and value fill the one slot.
		RequestResult same = send(new UpdateRequest(app, handler), "", "");
		assertEquals(1, same.type);
		assertEquals("1", same.data.get("android_versionCode"));
		assertEquals("0", same.data.get("android_Force"));
		assertEquals(HOST + "/download/liantong.apk", same.data.get("android_download"));
		// A version code of 1 is not newer than the app, so no update is flagged.
		UpdateUtil.updateVersionInfo(app, same);
		assertFalse(MyApplication.updateInfo.isNeedUpdate);

		// Code 2 is newer, and android_Force stays at "0", so the update is needed but not forced.
		StartupRoutes.data.getJSONObject("version").put("code", 2).put("name", "1.1");
		RequestResult newer = send(new UpdateRequest(app, handler), "", "");
		assertEquals("1.1", newer.data.get("android_version"));
		UpdateUtil.updateVersionInfo(app, newer);
		assertTrue(MyApplication.updateInfo.isNeedUpdate);
		assertFalse(MyApplication.updateInfo.isNeedForceUpdate);
	}

	@Test
	public void smsCodeLogsInOnlyWhenItIsTheOneSent() throws Exception
	{
		ConfigurationHelper.setUsername(app, "13800000009");
		assertEquals(1, send(new LoginSmsRequest(app, handler), "username", "13800000009").type);
		String code = StartupRoutes.smsCodes.get("13800000009");
		assertTrue(code.matches("\\d{6}"));

		// Prefixing 1 gives a seven-digit wrong code, which is refused with type 2.
		assertEquals(2, send(new LoginManualRequest(app, handler), "smscode", "1" + code).type);
		RequestResult right = send(new LoginManualRequest(app, handler), "smscode", code);
		assertEquals(1, right.type);
		// The right code answers with type 1 and usertype 2, and the session cookie is kept in
		// MyApplication.requestCookie.
		assertEquals(2, right.data.get("usertype"));
		assertTrue(MyApplication.requestCookie.startsWith("JSESSIONID="));
	}
}
