/*
 * Base of the app tests. Each test starts StandInServer afresh, then drives the screens through
 * Host: it finds views by exact visible text, clicks the nearest view with a listener, dispatches
 * synthetic swipes and polls conditions. Analytics are checked by forcing a save and a send, then
 * reading back the events the server collected.
 */
package com.velvotro.android.phoenix;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotro.android.phoenix.configuration.PMAppConfig;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;

/**
 * Runs the app against the stand-in servers, and taps and reads its screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	// The app's settings that live in static fields come back with each new process.
	private static final String SHORT_NAME = PMAppConfig.APP_SHORT_NAME;

	@Before
	public void startServers() throws Exception {
		// Restored before every test, so a test that changes the shortname does not affect the
		// next one.
		PMAppConfig.APP_SHORT_NAME = SHORT_NAME;
		StandInServer.start();
		StandInServer.reset();
	}

	/** The visible text of the screen in front. */
	static String screen() {
		return Host.text(Host.current().getWindow().getDecorView());
	}

	static void assertShows(String text) {
		if (!screen().contains(text)) {
			throw new AssertionError("No \"" + text + "\" on screen:\n" + screen());
		}
	}

	static void assertNotShown(String text) {
		if (screen().contains(text)) {
			throw new AssertionError("\"" + text + "\" on screen:\n" + screen());
		}
	}

	/** Taps the visible text, on the nearest view that takes the tap, and follows the app. */
	static Activity tap(String text) {
		View view = find(Host.current().getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on screen:\n" + screen());
		}
		View target = view;
		// Climbs to the first ancestor with a click listener, the way a touch on a label inside a
		// row reaches the row.
		while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		(target.hasOnClickListeners() ? target : view).performClick();
		return Host.follow();
	}

	static View find(View view, String text) {
		// A hidden view hides its whole subtree, so text under a GONE or INVISIBLE parent is never
		// found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only the whole text matches. The first match in depth-first child order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The views of a type in the tree, in screen order. */
	static List<View> findAll(View view, Class<?> type) {
		List<View> found = new ArrayList<View>();
		// The root itself counts, and a match's own descendants are searched too, in pre-order.
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** A quick horizontal swipe across the screen, from x to x. */
	static void swipe(Object target, float fromX, float toX) {
		swipe(target, fromX, 300, toX, 300);
	}

	/** A quick swipe across the screen, from one point to another. */
	static void swipe(Object target, float fromX, float fromY, float toX, float toY) {
		long start = android.os.SystemClock.uptimeMillis();
		dispatch(target, MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 4; step++) {
			// Four moves 10 ms apart at equal fractions of the way: from 400 to 0 they land at
			// 300, 200, 100 and 0. The up follows at 50 ms.
			dispatch(target, MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
		}
		dispatch(target, MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, toX, toY, 0));
		Host.follow();
	}

	/** Waits, letting the app run, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after ten seconds, settling the app and sleeping 20 ms between checks.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Waited in vain");
			}
			Host.settle();
			Thread.sleep(20);
		}
	}

	private static void dispatch(Object target, MotionEvent event) {
		if (target instanceof Activity) {
			((Activity) target).dispatchTouchEvent(event);
		} else {
			((View) target).dispatchTouchEvent(event);
		}
	}

	/** A data file of the stand-in servers. */
	static String data(String path) throws IOException {
		return new String(Files.readAllBytes(new File(StandInServer.DATA, path).toPath()), StandardCharsets.UTF_8);
	}

	/** Uploads the app's analytics now, as its alarm does; returns every event uploaded so far. */
	static List<Map<String, Object>> uploadNow() throws Exception {
		// Saving first moves the queued events into storage, which is all that sendAnalytics
		// uploads.
		PMAnalyticsEngine.getInstance().saveAnalytics();
		PMAnalyticsEngine.getInstance().sendAnalytics();
		return uploadedEvents();
	}

	/** The events of every analytics packet the stand-in server took, oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> uploadedEvents() {
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		// Packets come in the order the server took them, so the list keeps upload order.
		for (Map<String, Object> packet : StandInServer.analytics()) {
			events.addAll((List<Map<String, Object>>) packet.get("events"));
		}
		return events;
	}
}
