/*
 * Base for Robolectric tests that run the app against a local Backend over HTTP. Before each test,
 * startApp grants permissions, mounts external storage, starts Backend, points BaseRequest.hostUrl
 * at HOST and resets the app's static fields; stopBackend stops Backend after each test. Tests
 * then use logIn for a session cookie, post to call the server directly, and waitFor to run the
 * main looper until a reply has been handled.
 */
package com.android.liantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.android.liantong.activity.BaseActivity;
import com.android.liantong.activity.SDCardReceiver;
import com.android.liantong.data.MyApplication;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.PayFavorableDetailRequest;
import com.android.liantong.image.core.BaseImageDownloader;
import com.android.liantong.model.UpdateInfo;
import com.android.liantong.utils.ConfigurationHelper;
import com.unionpay.UPPayAssist.UPPayAssist;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * Shared set-up of the app's tests: the backend stand-in, the manifest's permissions, mounted
 * external storage, the app's static state as a fresh start leaves it, and waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected static final String HOST = "http://service.example:8080";
	protected Backend backend;
	protected Application app;

	@Before
	public void startApp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
				android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.SEND_SMS,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
				android.Manifest.permission.WAKE_LOCK);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// SDCardReceiver is updated only after the shadow reports storage as mounted.
		SDCardReceiver.setSDCardStatus();
		backend = Backend.start();
		// Requests copy hostUrl into requestUrl in their constructors, so it must be set before
		// any request object is built.
		BaseRequest.hostUrl = HOST;
		// These static fields are set back to a fresh start's values before every test, so no
		// cookie, update info, activity list or image marks carry over.
		MyApplication.requestCookie = "";
		MyApplication.updateInfo = new UpdateInfo();
		MyApplication.payfavorableDetail = new PayFavorableDetailRequest.PayfavorableDetail();
		BaseActivity.activities.clear();
		BaseImageDownloader.picMarks.clear();
		UPPayAssist.answerNextPay("fail");
	}

	@After
	public void stopBackend()
	{
		backend.stop();
	}

	/** Runs the main looper until the condition holds (replies come on worker threads); false after 10 s. */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Each round idles the main looper and then checks, sleeping 20 ms between rounds so
		// worker threads can deliver.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Leaves the app logged in as that user, as a log-in does: the stored log-in and a live session. */
	protected void logIn(String phone, int usertype) throws Exception
	{
		ConfigurationHelper.setUsername(app, phone);
		ConfigurationHelper.setPhone(app, phone);
		ConfigurationHelper.setUsertype(app, usertype);
		ConfigurationHelper.setManualLoginTime(app, System.currentTimeMillis());
		// The session comes from Backend itself: the form goes to login-remember, and the
		// Set-Cookie reply header is kept.
		HttpURLConnection connection = open("/services/login-remember.action",
				"username=" + phone + "&usertype=" + usertype + "&phone=" + phone);
		connection.getResponseCode();
		String cookie = connection.getHeaderField("Set-Cookie");
		// Only the name=value part is kept, plus ';', so a header "sid=1; Path=/" gives "sid=1;".
		// A reply without Set-Cookie or without ';' throws here.
		MyApplication.requestCookie = cookie.substring(0, cookie.indexOf(';')) + ";";
	}

	/** Posts a form to the stand-in with the app's cookie, as the app's requests do; its JSON reply. */
	protected JSONObject post(String path, String form) throws Exception
	{
		try (Scanner in = new Scanner(open(path, form).getInputStream(), "UTF-8"))
		{
			// The \A delimiter makes next() return the whole body as one token.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	private static HttpURLConnection open(String path, String form) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
		// Writing a body with setDoOutput on makes HttpURLConnection send the request as a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Cookie", MyApplication.requestCookie);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}
}
