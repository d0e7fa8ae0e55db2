/*
 * Stand-in for the Android device that hosts the app under Robolectric: it starts the launcher
 * activity that the manifest names, runs the main looper and the background tasks as Android
 * would, starts each app activity that the app asks for, and fires the alarms that fall due. It
 * does the host's part only; everything the app does is the app's own code.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

public class Host {
	/** Where the app's own "Change server URL" setting points the config requests. */
	public static final String CONFIG_SERVER = "http://config-server.example";

	private static final List<ActivityController<? extends Activity>> _stack = new ArrayList<ActivityController<? extends Activity>>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the app from its launcher icon and follows it until it settles; returns the activity
	 * in front. Until the app's server URL setting names a config server, it names the stand-in.
	 */
	public static Activity launch() {
		_stack.clear();
		SharedPreferences settings = app().getSharedPreferences("runtimeStore", Context.MODE_PRIVATE);
		if (!settings.contains("configHostname")) {
			settings.edit().putString("configHostname", CONFIG_SERVER).commit();
		}
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		start(launcher);
		return follow();
	}

	/** Starts every app activity asked for since the last call, settling in between. */
	public static Activity follow() {
		settle();
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
				start(next);
				settle();
			} else {
				// Intents for other apps are only kept here for external(), never started, unlike
				// a device, which would open the browser or chooser.
				_external.add(next);
			}
		}
		dropFinished();
		return current();
	}

	private static final List<Intent> _external = new ArrayList<Intent>();

	/** The intents the app sent out of itself (a browser, a chooser, ...), oldest first. */
	public static List<Intent> external() {
		List<Intent> intents = new ArrayList<Intent>(_external);
		_external.clear();
		return intents;
	}

	/** The activity in front, or null when the app has none. */
	public static Activity current() {
		dropFinished();
		return _stack.isEmpty() ? null : _stack.get(_stack.size() - 1).get();
	}

	/** The Back key: the activity in front finishes and the one below resumes. */
	public static Activity back() {
		current().onBackPressed();
		return follow();
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!_stack.isEmpty()) {
				// Here the front activity is paused and stopped before the next one is built;
				// Android pauses it first but stops it only after the new activity has resumed.
				_stack.get(_stack.size() - 1).pause().stop();
			}
			_stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// Finished activities are destroyed, and the one below comes back to the front.
	private static void dropFinished() {
		boolean removed = false;
		for (int i = _stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = _stack.get(i);
			if (controller.get().isFinishing()) {
				controller.pause().stop().destroy();
				_stack.remove(i);
				removed = true;
			}
		}
		if (removed && !_stack.isEmpty()) {
			ActivityController<? extends Activity> front = _stack.get(_stack.size() - 1);
			// Robolectric keeps the managed cursors aside; Android requeries them on a restart.
			for (Cursor cursor : shadowOf(front.get()).getManagedCursors()) {
				cursor.requery();
			}
			front.restart().resume().visible();
		}
	}

	/**
	 * Runs the main looper and waits for the background tasks until both are quiet, as the app sees
	 * a device do.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// A device sets no deadline on background work; here the waiting ends after 20 seconds,
		// busy or not, or after five quiet rounds in a row.
		while (quiet < 5 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 20 : 5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** The options menu of the activity, made as the Menu key makes it. */
	public static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Each call builds a fresh menu through both callbacks, whereas Android calls
		// onCreateOptionsMenu once and onPrepareOptionsMenu before each showing.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Turns the device to landscape or back to portrait. */
	public static Activity rotate(boolean landscape) {
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		_stack.get(_stack.size() - 1).configurationChange();
		return follow();
	}

	/** Lets time pass, firing the alarms that fall due in it. */
	public static void waitFor(Duration time) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		long end = SystemClock.elapsedRealtime() + time.toMillis();
		ShadowAlarmManager.ScheduledAlarm alarm;
		while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.getTriggerAtMs() <= end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime())));
			alarms.fireAlarm(alarm);
			settle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.elapsedRealtime())));
		settle();
	}

	/** The text a person sees in the view, in screen order, one line a view. */
	public static String text(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
