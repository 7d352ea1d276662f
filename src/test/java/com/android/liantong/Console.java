package com.android.liantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liantong.activity.LoadingActivity;
import com.android.liantong.activity.SDCardReceiver;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend;

/**
 * The start: runs the app as its host would (under Robolectric, against the backend stand-in, on a
 * device with a SIM, mounted storage and a GPS fix) for a person to walk its jobs. It launches
 * LoadingActivity, follows the activities the app starts and prints each screen it reaches.
 * Commands, one a line, from the file -Dconsole.script names, else from standard input:
 *   tap ID|TEXT|marker N   type ID TEXT   back   wait [MS]   screen   camera PNG (the camera's next frame)   quit
 * Not a test: the normal test run leaves Console* out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
	/** An activity on the stack: its controller, the start that made it and who asked for its result. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		IntentForResult start;
		Entry caller;
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private PrintStream out;
	private String shown = "";
	private Toast toast;

	@Test
	public void run() throws Exception {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SDCardReceiver.setSDCardStatus();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460010000000001");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.121);
		here.setLongitude(113.301);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Backend backend = Backend.start();
		String script = System.getProperty("console.script", "");
		BufferedReader in = new BufferedReader(new InputStreamReader(script.isEmpty() ? System.in : new FileInputStream(script), "UTF-8"));
		try {
			open(new IntentForResult(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(app, LoadingActivity.class), -1), null);
			settle(1000);
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				if (!script.isEmpty())
					out.println("> " + line);
				try {
					show(command(line.trim().split("\\s+", 2)));
				} catch (IllegalArgumentException e) {
					out.println("! " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace(out);
				}
			}
		} finally {
			backend.stop();
		}
	}

	/** Runs one command; true when the screen is to be printed even if unchanged. */
	private boolean command(String[] word) throws Exception {
		String rest = word.length > 1 ? word[1] : "";
		if (word[0].equals("tap") && rest.matches("marker \\d+")) {
			new ArrayList<Runnable>(markers().values()).get(Integer.parseInt(rest.substring(7))).run();
		} else if (word[0].equals("tap") && !rest.isEmpty()) {
			tap(find(rest, true));
		} else if (word[0].equals("type") && rest.contains(" ")) {
			((TextView) find(rest.substring(0, rest.indexOf(' ')), false)).setText(rest.substring(rest.indexOf(' ') + 1));
		} else if (word[0].equals("back")) {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
				if (dialog() != null)
					dialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				else
					top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		} else if (word[0].equals("camera") && !rest.isEmpty()) {
			File frame = new File(Environment.getExternalStorageDirectory(), "liantong/capture.png");
			frame.getParentFile().mkdirs();
			Files.copy(new File(rest).toPath(), frame.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (!word[0].matches("wait|screen|")) {
			throw new IllegalArgumentException("commands: tap ID|TEXT|marker N, type ID TEXT, back, wait [MS], screen, camera PNG, quit");
		}
		settle(word[0].equals("wait") ? (rest.isEmpty() ? 3000 : Integer.parseInt(rest)) : 300);
		return word[0].equals("screen");
	}

	/** Lets time pass (the app's clock with it) while replies arrive, following the activities. */
	private void settle(int ms) throws Exception {
		for (int i = 0; i < ms / 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (boolean changed = true; changed && !stack.isEmpty(); shadowOf(Looper.getMainLooper()).idle()) {
				IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
				if (changed = next != null)
					open(next, stack.get(stack.size() - 1));
				for (int j = stack.size() - 1; j >= 0 && !changed; j--)
					if (changed = stack.get(j).controller.get().isFinishing())
						close(j);
			}
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).controller.get();
	}

	/** Opens a started activity on top (CLEAR_TOP / SINGLE_TOP as the platform does), or tells of one outside the app. */
	private void open(IntentForResult start, Entry caller) throws Exception {
		Class<? extends Activity> type;
		try {
			type = Class.forName(start.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			out.println("(leaves the app: " + start.intent + ")");
			return;
		}
		int flags = start.intent.getFlags();
		for (int i = stack.size() - 1; i >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			if (stack.get(i).controller.get().getClass() == type) {
				for (int j = stack.size() - 1; j > i; j--)
					stack.get(j).controller.get().finish();
				if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					stack.get(i).controller.newIntent(start.intent);
					return;
				}
				stack.get(i).controller.get().finish();
				break;
			}
		}
		Entry entry = new Entry();
		entry.start = start;
		entry.caller = caller;
		entry.controller = Robolectric.buildActivity(type, start.intent);
		if (caller != null)
			stack.get(stack.size() - 1).controller.pause();
		stack.add(entry);
		entry.controller.setup();
		if (caller != null)
			stack.get(stack.size() - 2).controller.stop();
		show(false);
	}

	/** Closes a finished activity; from the top, it hands its result back and resumes the one below. */
	private void close(int i) {
		Entry entry = stack.remove(i);
		Activity activity = entry.controller.get();
		if (i == stack.size()) {
			entry.controller.pause();
			if (entry.start.requestCode >= 0 && stack.contains(entry.caller))
				shadowOf(entry.caller.controller.get()).receiveResult(entry.start.intent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			if (i > 0 && !top().isFinishing())
				stack.get(i - 1).controller.restart().resume();
			entry.controller.stop();
		}
		entry.controller.destroy();
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The shown views: the top activity's and a showing dialog's, in that order or the other. */
	private List<View> shownViews(boolean dialogFirst) {
		List<View> views = new ArrayList<View>(), dialogViews = new ArrayList<View>();
		if (!stack.isEmpty())
			collect(top().getWindow().getDecorView(), views);
		if (dialog() != null)
			collect(dialog().getWindow().getDecorView(), dialogViews);
		views.addAll(dialogFirst ? 0 : views.size(), dialogViews);
		return views;
	}

	private static void collect(View view, List<View> views) {
		if (view.getVisibility() == View.VISIBLE)
			views.add(view);
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), views);
	}

	/** Prints the screen when it changed (or always): texts, fields, buttons, tappable views with an id, map markers; and a new toast. */
	private void show(boolean always) {
		StringBuilder text = new StringBuilder(stack.isEmpty() ? "(the app is closed)\n" : "== " + top().getClass().getSimpleName() + "\n");
		for (View view : shownViews(false)) {
			String name = name(view);
			if (dialog() != null && view == dialog().getWindow().getDecorView())
				text.append("-- dialog\n");
			if (view instanceof TextView) {
				TextView field = (TextView) view;
				String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
				String value = field.getText().length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : field.getText().toString();
				if (name != null || !value.isEmpty())
					text.append("  " + kind + (name == null ? "" : " " + name) + ": " + value.replace('\n', ' ') + "\n");
			} else if (view instanceof WebView) {
				text.append("  page: " + ((WebView) view).getUrl() + "\n");
			} else if (name != null && view.isClickable()) {
				text.append("  [" + name + "]\n");
			}
		}
		for (String marker : markers().keySet())
			text.append("  " + marker + "\n");
		if (always || !text.toString().equals(shown))
			out.print(text);
		shown = text.toString();
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static String name(View view) {
		try {
			return view.getId() <= 0 ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The shown view with that id name (or else, when byText, that text); the dialog's first. */
	private View find(String key, boolean byText) {
		for (int pass = 0; pass < (byText ? 2 : 1); pass++)
			for (View view : shownViews(true))
				if (pass == 0 ? key.equals(name(view)) : view instanceof TextView && ((TextView) view).getText().toString().trim().equals(key))
					return view;
		throw new IllegalArgumentException("no such view shown: " + key);
	}

	/** Clicks the view or the nearest clickable view holding it, or else its row in a list. */
	private void tap(View view) {
		if (!view.isEnabled())
			throw new IllegalArgumentException("disabled: " + name(view));
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** The shown map markers, each with its place and a tap on the map there. */
	private Map<String, Runnable> markers() {
		Map<String, Runnable> markers = new LinkedHashMap<String, Runnable>();
		for (View view : shownViews(false))
			for (Overlay overlay : view instanceof MapView ? ((MapView) view).getOverlays() : new ArrayList<Overlay>())
				for (int i = 0; overlay instanceof ItemizedOverlay && i < ((ItemizedOverlay<?>) overlay).size(); i++) {
					GeoPoint point = ((ItemizedOverlay<?>) overlay).getItem(i).getPoint();
					markers.put("marker " + markers.size() + ": " + point.getLatitudeE6() / 1e6 + "," + point.getLongitudeE6() / 1e6,
							() -> ((ItemizedOverlay<?>) overlay).onTap(point, (MapView) view));
				}
		return markers;
	}
}
