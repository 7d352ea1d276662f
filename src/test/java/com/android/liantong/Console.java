/*
 * run() sets up the device and feeds each input line to command(). command() finds views through
 * shownViews(), name() and find(), acts on them and always ends in settle(). settle() is where
 * time passes between commands: it advances the clock and drains the main looper, and it moves
 * stack forward through open() and close() as the app starts and finishes activities. show()
 * compares the screen text with shown and prints only a change unless forced. stack, starts and
 * shown are the state these share, and top() is always the last stack entry.
 */
package com.android.liantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liantong.activity.LoadingActivity;
import com.android.liantong.activity.R;
import com.android.liantong.activity.SDCardReceiver;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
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
import java.util.Scanner;

import server.Backend;
import server.StartupRoutes;

/**
 * The start: runs the app as its host would (under Robolectric, against the backend stand-in, on a
 * device with a SIM, mounted storage and a GPS fix, in touch mode) for a person to walk its jobs. It launches
 * LoadingActivity, follows the activities the app starts and prints each screen it reaches (a guide overlay as
 * [guide], an app view without id by its class), each SMS it sends (reported sent), each notification it posts and
 * what leaves the app; settle() draws the shown window's frames as time passes. Commands, one a line, from the file
 * -Dconsole.script names, else from standard input:
 *   tap ID|TEXT|marker N   touch ID|TEXT [X Y] (a finger through the window, at the centre or X,Y in the view)
 *   swipe ID|TEXT up|down|left|right   scroll ID (a list to its last row, else a page down)   type ID TEXT   back
 *   wait [MS]   screen   launch (the app's icon)   expire (the server forgets its sessions)
 *   release NAME (the server offers a newer version of the app by that name)
 *   shot PNG (the shown window as a picture)   camera PNG (the camera's next frame)   quit
 * Not a test: the normal test run leaves Console* out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
	/** An activity on the stack: its controller, the start that made it and who asked for its result. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		/**
		 * start keeps the intent and request code; close() uses the code to decide whether a
		 * result goes back.
		 */
		IntentForResult start;
		/**
		 * The entry that was on top when this one opened; null for the launch.
		 */
		Entry caller;
	}

	/**
	 * Open activities in start order, top last; top(), open() and close() all depend on that
	 * order.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	private PrintStream out;
	/**
	 * Last printed screen text, so show() can skip a screen that hasn't changed.
	 */
	private String shown = "";
	/**
	 * The toast already reported, compared by identity with ShadowToast's latest.
	 */
	private Toast toast;
	/**
	 * Lines seen at the last poll. A notification prints when its line wasn't among them, so each
	 * change to its text or progress prints once.
	 */
	private List<String> notified = new ArrayList<String>();
	private Application app;
	private Backend backend;
	/** The platform's record of started activities (any activity's shadow reads the same). */
	private ShadowActivity starts;

	@Test
	public void run() throws Exception {
		// Writes UTF-8 to the real standard output with autoflush, so each screen text appears as
		// soon as it is printed.
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, read from the package's own info.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SDCardReceiver.setSDCardStatus();
		// Gives the telephony shadow a subscriber id, so the device reports a SIM.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460010000000001");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.121);
		here.setLongitude(113.301);
		// A last known GPS fix, so location lookups find a position without waiting.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		backend = Backend.start();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		String script = System.getProperty("console.script", "");
		// A non-empty console.script property names a UTF-8 script file; otherwise commands are
		// read from standard input.
		BufferedReader in = new BufferedReader(new InputStreamReader(script.isEmpty() ? System.in : new FileInputStream(script), "UTF-8"));
		try {
			launch();
			// One second after the launch lets start-up replies and the first screens arrive
			// before the first command.
			settle(1000);
			// Ends at end of input or at a line reading quit. With a script, each line is echoed
			// after "> " so the output reads as a transcript.
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				if (!script.isEmpty())
					out.println("> " + line);
				try {
					// Splits off the command word at the first run of spaces, so "type name a b"
					// gives word "type" and rest "name a b". show() prints when command() returns
					// true or the screen changed.
					show(command(line.trim().split("\\s+", 2)));
				} catch (IllegalArgumentException e) {
					out.println("! " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace(out);
				}
			}
		} finally {
			// Backend is stopped however the loop ends.
			backend.stop();
		}
	}

	/** Runs one command; true when the screen is to be printed even if unchanged. */
	private boolean command(String[] word) throws Exception {
		String rest = word.length > 1 ? word[1] : "";
		// "tap marker 2" takes substring(7), "2", and runs the third entry of markers(), whose
		// insertion order matches the printed numbers.
		if (word[0].equals("tap") && rest.matches("marker \\d+")) {
			new ArrayList<Runnable>(markers().values()).get(Integer.parseInt(rest.substring(7))).run();
		} else if (word[0].equals("tap") && !rest.isEmpty()) {
			// tap looks up by id name first, then by text.
			tap(find(rest, true));
		} else if (word[0].equals("touch") && !rest.isEmpty()) {
			String key = rest.replaceFirst(" \\d+ \\d+$", "");
			View view = find(key, true);
			// The given X Y come first in the scanner and the view's centre after them, so the
			// given point wins when present. On a 200×80 view, "touch ok 10 5" reads 10 5, and
			// "touch ok" reads 100 40.
			Scanner at = new Scanner(rest.substring(key.length()) + " " + view.getWidth() / 2 + " " + view.getHeight() / 2);
			float x = at.nextInt(), y = at.nextInt();
			// With a single point, drag sends only an ACTION_DOWN at that spot.
			drag(view, x, y, x, y);
		} else if (word[0].equals("swipe") && rest.matches(".+ (up|down|left|right)")) {
			// Everything before the last space is the view key, and the last word is the
			// direction.
			swipe(find(rest.substring(0, rest.lastIndexOf(' ')), true), rest.substring(rest.lastIndexOf(' ') + 1));
		} else if (word[0].equals("scroll") && !rest.isEmpty()) {
			// scroll and type look up views by id name only, never by text.
			View view = find(rest, false);
			// A list jumps to its last row; any other view scrolls down by its own height.
			if (view instanceof AbsListView)
				((AbsListView) view).setSelection(((AbsListView) view).getCount() - 1);
			else
				view.scrollBy(0, view.getHeight());
		} else if (word[0].equals("type") && rest.contains(" ")) {
			((TextView) find(rest.substring(0, rest.indexOf(' ')), false)).setText(rest.substring(rest.indexOf(' ') + 1));
		} else if (word[0].equals("back")) {
			// Back is sent as down then up, and dialog() is checked for each, so if the down
			// closes a dialog, the up goes to the activity.
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
				if (dialog() != null)
					dialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				else
					top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		} else if (word[0].equals("camera") && !rest.isEmpty()) {
			// The picture is copied to capture.png under liantong on external storage, replacing
			// the previous one.
			File frame = new File(Environment.getExternalStorageDirectory(), "liantong/capture.png");
			frame.getParentFile().mkdirs();
			Files.copy(new File(rest).toPath(), frame.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (word[0].equals("shot") && !rest.isEmpty()) {
			try (FileOutputStream file = new FileOutputStream(rest)) {
				draw().compress(Bitmap.CompressFormat.PNG, 100, file);
			}
		} else if (word[0].equals("launch")) {
			// With the app running, launch only reprints the screen, as an icon tap brings the
			// running app forward.
			if (stack.isEmpty())
				launch();
			else
				show(true);
		} else if (word[0].equals("expire")) {
			backend.endAllSessions();
		} else if (word[0].equals("release") && !rest.isEmpty()) {
			// The next update check sees a newer version, because the name is replaced and the
			// code is raised by one (5 becomes 6).
			JSONObject version = StartupRoutes.data.getJSONObject("version");
			version.put("name", rest).put("code", version.getInt("code") + 1);
		} else if (!word[0].matches("wait|screen|")) {
			throw new IllegalArgumentException("commands: tap ID|TEXT|marker N, touch ID|TEXT [X Y], swipe ID|TEXT up|down|left|right, "
					+ "scroll ID, type ID TEXT, back, wait [MS], screen, launch, expire, release NAME, shot PNG, camera PNG, quit");
		}
		// Every command settles for 300 ms, and wait settles for 3000 ms or its MS. Time passes in
		// 20 ms steps, so "wait 50" runs two steps, 40 ms.
		settle(word[0].equals("wait") ? (rest.isEmpty() ? 3000 : Integer.parseInt(rest)) : 300);
		// Only screen forces an unchanged screen to print.
		return word[0].equals("screen");
	}

	/** Starts the launcher activity, as a tap on the app's icon does when the app is closed. */
	private void launch() throws Exception {
		// Request code -1 means no result is expected, and with no caller nothing is paused.
		open(new IntentForResult(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LoadingActivity.class), -1), null);
	}

	/** Lets time pass (the app's clock with it) while replies arrive, following the activities and drawing frames. */
	private void settle(int ms) throws Exception {
		// Runs ms / 20 steps. Each step sleeps for real so Backend's threads can answer, then
		// moves the app's clock by the same 20 ms.
		for (int i = 0; i < ms / 20; i++) {
			Thread.sleep(20);
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			// Runs main-looper tasks one at a time and polls notifications between them, so each
			// state of a notification changed several times in one step is printed.
			for (notifications(); !shadowOf(Looper.getMainLooper()).isIdle(); notifications())
				shadowOf(Looper.getMainLooper()).runOneTask();
			radio();
			// Repeats until a pass changes nothing. Each pass first opens a newly started activity
			// over the current top, or else closes the topmost finishing activity. The looper is
			// idled after each pass, because opening or closing can start or finish more.
			for (boolean changed = true; changed; shadowOf(Looper.getMainLooper()).idle()) {
				IntentForResult next = starts.getNextStartedActivityForResult();
				if (changed = next != null)
					open(next, stack.isEmpty() ? null : stack.get(stack.size() - 1));
				for (int j = stack.size() - 1; j >= 0 && !changed; j--)
					if (changed = stack.get(j).controller.get().isFinishing())
						close(j);
			}
			// Drawing the shown window every step makes code that runs only at draw time run, as
			// on a real screen.
			if (!stack.isEmpty())
				draw();
		}
	}

	/** The phone's radio: prints the SMS the app sent and reports it sent. */
	private void radio() throws Exception {
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		// The shadow keeps only the last sent message, and clearing it means each one prints once.
		ShadowSmsManager.TextSmsParams sms = radio.getLastSentTextMessageParams();
		if (sms != null) {
			radio.clearLastSentTextMessageParams();
			out.println("(SMS to " + sms.getDestinationAddress() + ": " + sms.getText() + ")");
			// Fires the sent PendingIntent with RESULT_OK, as the radio would report a successful
			// send.
			if (sms.getSentIntent() != null)
				sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		}
	}

	/** Prints each notification the app posts or changes: its ticker, title, text, and its layout's texts and progress. */
	private void notifications() {
		List<String> now = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Builds a line such as "notification: Ticker Title Text | label | 40/100" with null
			// parts left out, and shows a progress bar as progress/max.
			StringBuilder text = new StringBuilder("notification:");
			for (Object part : new Object[] { notification.tickerText, notification.extras.get(Notification.EXTRA_TITLE),
					notification.extras.get(Notification.EXTRA_TEXT) })
				text.append(part == null ? "" : " " + part);
			List<View> views = new ArrayList<View>();
			// The custom contentView is inflated against app to read its visible texts and
			// progress bars.
			if (notification.contentView != null)
				collect(notification.contentView.apply(app, null), views);
			for (View view : views)
				if (view instanceof TextView)
					text.append(" | " + ((TextView) view).getText());
				else if (view instanceof ProgressBar)
					text.append(" | " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
			now.add(text.toString());
			if (!notified.contains(text.toString()))
				out.println(text);
		}
		// Replacing the list on every poll means a notification that vanishes and comes back
		// prints again.
		notified = now;
	}

	/** The shown window drawn as a frame (so what runs at draw time runs), a showing dialog centred over it (dimmed behind). */
	private Bitmap draw() {
		View window = top().getWindow().getDecorView();
		// The bitmap is at least 1×1, since a window that isn't laid out yet has zero size and
		// createBitmap rejects that.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		window.draw(canvas);
		if (dialog() != null) {
			WindowManager.LayoutParams dim = dialog().getWindow().getAttributes();
			if ((dim.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawARGB((int) (255 * dim.dimAmount), 0, 0, 0);
			View shown = dialog().getWindow().getDecorView();
			// Centring draws a 400×300 dialog on a 480×800 window at 40, 250.
			canvas.translate((window.getWidth() - shown.getWidth()) / 2f, (window.getHeight() - shown.getHeight()) / 2f);
			shown.draw(canvas);
		}
		return picture;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).controller.get();
	}

	/** Opens a started activity on top (CLEAR_TOP / SINGLE_TOP as the platform does), or tells of one outside the app. */
	private void open(IntentForResult start, Entry caller) throws Exception {
		Class<? extends Activity> type;
		try {
			// An intent without a component, or naming no Activity class here, ends in the catch
			// and is printed as leaving the app with its action, data and extras.
			type = Class.forName(start.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			StringBuilder extras = new StringBuilder();
			for (String key : start.intent.getExtras() == null ? new ArrayList<String>() : start.intent.getExtras().keySet())
				extras.append(" " + key + "=" + start.intent.getExtras().get(key));
			out.println("(leaves the app: " + start.intent.getAction() + " " + start.intent.getDataString() + extras + ")");
			return;
		}
		int flags = start.intent.getFlags();
		// CLEAR_TOP searches down from the top for an activity of the same class. Those above it
		// are finished here and closed later by settle().
		for (int i = stack.size() - 1; i >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			if (stack.get(i).controller.get().getClass() == type) {
				for (int j = stack.size() - 1; j > i; j--)
					stack.get(j).controller.get().finish();
				// With SINGLE_TOP as well, the found activity stays and gets the intent through
				// onNewIntent; otherwise it is finished and a new one starts.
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
		// Follows the platform's order: pause the old top, create and resume the new one with
		// setup(), then stop the old one.
		if (caller != null)
			stack.get(stack.size() - 1).controller.pause();
		stack.add(entry);
		entry.controller.setup();
		// starts now reads the new activity's shadow, which settle() polls for the next start.
		starts = shadowOf(entry.controller.get());
		if (caller != null)
			stack.get(stack.size() - 2).controller.stop();
		show(false);
	}

	/** Closes a finished activity; from the top, it hands its result back and resumes the one below. */
	private void close(int i) {
		Entry entry = stack.remove(i);
		Activity activity = entry.controller.get();
		// Only the entry that was on top goes through pause, result and stop; any other entry is
		// just destroyed.
		if (i == stack.size()) {
			entry.controller.pause();
			// A result goes back only for a start made with a request code of 0 or more, and only
			// while the caller is still on the stack.
			if (entry.start.requestCode >= 0 && stack.contains(entry.caller))
				shadowOf(entry.caller.controller.get()).receiveResult(entry.start.intent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			// The activity below is restarted and resumed unless it is finishing too, in which
			// case settle()'s next pass closes it.
			if (i > 0 && !top().isFinishing())
				stack.get(i - 1).controller.restart().resume();
			entry.controller.stop();
		}
		entry.controller.destroy();
	}

	/** The last dialog still showing. */
	private Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest, so a dialog shown over another one is the one returned.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The shown views: the top activity's and a showing dialog's, in that order or the other. */
	private List<View> shownViews(boolean dialogFirst) {
		List<View> views = new ArrayList<View>(), dialogViews = new ArrayList<View>();
		if (!stack.isEmpty())
			collect(top().getWindow().getDecorView(), views);
		if (dialog() != null)
			collect(dialog().getWindow().getDecorView(), dialogViews);
		// find() puts the dialog's views first so they win over same-named views behind them,
		// while show() lists the activity first.
		views.addAll(dialogFirst ? 0 : views.size(), dialogViews);
		return views;
	}

	private static void collect(View view, List<View> views) {
		if (view.getVisibility() == View.VISIBLE)
			views.add(view);
		// Depth first: an invisible view is skipped together with its whole subtree.
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), views);
	}

	/**
	 * Prints the screen when it changed (or always): texts, fields, buttons, views with an id that take taps or touches
	 * (and how far they are scrolled), map markers; and a new toast.
	 */
	private void show(boolean always) throws Exception {
		// A header line naming the top activity, or a closed-app line when the stack is empty.
		StringBuilder text = new StringBuilder(stack.isEmpty() ? "(the app is closed)\n" : "== " + top().getClass().getSimpleName() + "\n");
		for (View view : shownViews(false)) {
			String name = name(view);
			// Marks where the dialog's views begin in the list.
			if (dialog() != null && view == dialog().getWindow().getDecorView())
				text.append("-- dialog\n");
			if (view instanceof TextView) {
				TextView field = (TextView) view;
				// EditText and Button are both TextViews and are told apart here. An empty text
				// shows its hint in parentheses, and a view with neither a name nor text is left
				// out. A Button with id ok and text OK prints "  button ok: OK".
				String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
				String value = field.getText().length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : field.getText().toString();
				if (name != null || !value.isEmpty())
					text.append("  " + kind + (name == null ? "" : " " + name) + ": " + value.replace('\n', ' ') + "\n");
			} else if (view instanceof WebView) {
				text.append("  page: " + ((WebView) view).getUrl() + "\n");
			} else if (name != null && (view.isClickable()
					|| view.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass() != View.class)) {
				// A scrolled view shows its offset, as in " scrolled 0,480".
				String scrolled = view.getScrollX() != 0 || view.getScrollY() != 0 ? " scrolled " + view.getScrollX() + "," + view.getScrollY() : "";
				text.append("  [" + name + "]" + scrolled + "\n");
			}
		}
		for (String marker : markers().keySet())
			text.append("  " + marker + "\n");
		// The screen prints on a change or when forced, and shown is updated either way.
		if (always || !text.toString().equals(shown))
			out.print(text);
		shown = text.toString();
		// A toast prints once, when ShadowToast's latest is a different object from the last one
		// seen.
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The view's id name; without one, "guide" for a guide overlay (laid over layout_root), else an app view's class name. */
	private static String name(View view) {
		// A view with no id that shares layout_root's parent, other than layout_root itself, is a
		// guide overlay.
		View root = view.getRootView().findViewById(R.id.layout_root);
		if (view.getId() <= 0 && root != null && root != view && root.getParent() == view.getParent())
			return "guide";
		// An id of 0 or less counts as none; such an app view is named by its simple class name.
		if (view.getId() <= 0 && view.getClass().getName().startsWith("com.android.liantong."))
			return view.getClass().getSimpleName();
		try {
			// An id without a resource entry makes getResourceEntryName throw, and the view then
			// counts as unnamed.
			return view.getId() <= 0 ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The shown view with that id name (or else, when byText, that text); the dialog's first. */
	private View find(String key, boolean byText) {
		// Pass 0 matches id names, and pass 1, run only when byText, matches trimmed text. The
		// dialog's views come first in each pass.
		for (int pass = 0; pass < (byText ? 2 : 1); pass++)
			for (View view : shownViews(true))
				if (pass == 0 ? key.equals(name(view)) : view instanceof TextView && ((TextView) view).getText().toString().trim().equals(key))
					return view;
		throw new IllegalArgumentException("no such view shown: " + key);
	}

	/** Clicks the view or the nearest clickable view holding it, or else its row in a list; refuses a disabled one. */
	private void tap(View view) {
		// Walks up the parents. The first clickable view is clicked, and a view sitting directly
		// in an AdapterView is clicked as its row. A disabled view, or a disabled clickable
		// parent, stops the tap with an error.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (!v.isEnabled() && (v == view || v.isClickable()))
				throw new IllegalArgumentException("disabled: " + name(v));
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
		// When no clickable view or row is found on the way up, the view itself gets performClick.
		view.performClick();
	}

	/** A finger on the view through its window: down at the first point (x, y in the view), along the rest, up at the last. */
	private void drag(View view, float... points) {
		int[] at = new int[2];
		// Points are in the view's coordinates. Adding its window location and dispatching at the
		// root view sends each event down the whole hierarchy, as a finger would.
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i += 2) {
			// The first point is ACTION_DOWN, the last is ACTION_UP and those between are
			// ACTION_MOVE; all of them share one down time.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i + 2 < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					at[0] + points[i], at[1] + points[i + 1], 0));
			// Idling the main looper for 10 ms after each event lets timers and posted work run
			// and spaces the event times.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** A drag across the middle four fifths of the view in that direction in ten moves, then still for a quarter second (no fling). */
	private void swipe(View view, String direction) {
		int dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
		int dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
		float[] points = new float[74];
		for (int k = 0; k < 37; k++) {
			// along runs from -0.5 to 0.5 over the first eleven points and then stays, so the last
			// 26 points hold still. A left swipe on a 400-wide view goes from x 360 to 40 in ten
			// 32 px moves, and the other axis stays at the centre.
			float along = Math.min(k, 10) / 10f - 0.5f;
			points[2 * k] = view.getWidth() * (0.5f + 0.8f * dx * along);
			points[2 * k + 1] = view.getHeight() * (0.5f + 0.8f * dy * along);
		}
		drag(view, points);
	}

	/** The shown map markers, each with its place and a tap on the map there. */
	private Map<String, Runnable> markers() {
		Map<String, Runnable> markers = new LinkedHashMap<String, Runnable>();
		// Each ItemizedOverlay item of each shown MapView becomes "marker N: lat,lon", with the E6
		// values divided by a million. The LinkedHashMap keeps this numbering, which "tap marker
		// N" relies on.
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
