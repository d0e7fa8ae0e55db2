/*
 * Drives the debug menu through the UI. Each test reaches the menu from Home by way of About and a
 * fling code, and picks options by list position. It then reads the outcome from shadows, from
 * alert dialogs and from the mails or uploads that StandInServer records. Host.follow is called
 * after each action so the work that action starts can settle, and its return value is treated as
 * the screen the action opened. The shortname and the server URL are checked only after a further
 * Host.launch.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.config.configuration.PMConfigConstants;
import com.velvotro.android.phoenix.core.activities.PMAboutActivity;
import com.velvotro.android.phoenix.core.activities.PMHomeActivity;
import com.velvotro.android.phoenix.debug.activities.PMDebugActivity;
import com.velvotro.android.phoenix.debug.activities.PMSearchDatabasesActivity;
import com.velvotro.android.phoenix.debug.activities.PMViewLogsActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.StandInServer;

public class DebugMenuTest extends AppTest {

	/**
	 * Starts from a fresh Home. Tests that must keep their own Home pass it to the overload
	 * instead.
	 */
	private static Activity debugMenu() {
		return debugMenu(Host.launch());
	}

	/** From Home: About, then the fling code UP UP DOWN DOWN LEFT RIGHT LEFT RIGHT. */
	private static Activity debugMenu(Activity home) {
		shadowOf(home).clickMenuItem(R.id.menuitem_about);
		Activity about = Host.follow();
		// Each row holds the four numbers given to swipe for one fling, in the order of the code
		// above. One wrong row leaves About in front, and the menu never opens.
		float[][] flings = { { 200, 600, 200, 200 }, { 200, 600, 200, 200 }, { 200, 200, 200, 600 }, { 200, 200, 200, 600 },
				{ 300, 300, 20, 300 }, { 20, 300, 300, 300 }, { 300, 300, 20, 300 }, { 20, 300, 300, 300 } };
		for (float[] fling : flings) {
			// This is checked before every fling, so a code that leaves About too early fails at
			// the step that caused it.
			assertTrue(Host.current() instanceof PMAboutActivity);
			swipe(about, fling[0], fling[1], fling[2], fling[3]);
		}
		// This is whatever is in front after the eighth fling. Callers check that it is
		// PMDebugActivity.
		return Host.current();
	}

	/**
	 * The index serves as both list position and row id, and getChildAt sees only rows already
	 * laid out. By the menu text, 0 is View logs, 1 Search databases, 2 the dump mail, 3 the logs
	 * mail, 4 Change shortname, 5 Force analytics upload and 6 Change server URL.
	 */
	private static Activity choose(Activity menu, int option) {
		ListView options = ((PMDebugActivity) menu).getListView();
		options.performItemClick(options.getChildAt(option), option, option);
		return Host.follow();
	}

	/**
	 * The menu actions report success or failure in the latest alert dialog.
	 */
	private static String answer() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aboutShowsItsPageAndTheFlingCodeOpensTheDebugMenuWithItsOptions() {
		shadowOf(Host.launch()).clickMenuItem(R.id.menuitem_about);
		Activity about = Host.follow();
		WebView page = (WebView) about.findViewById(R.id.about_webview);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());

		Activity menu = debugMenu();
		assertTrue(menu instanceof PMDebugActivity);
		// The indexes passed to choose depend on this order.
		assertShows("View logs\nSearch databases\nE-mail database dump\nE-mail logs\nChange shortname\nForce analytics upload\nChange server URL\n");
	}

	@Test
	public void viewLogsShowsTheLogPage() {
		Activity logs = choose(debugMenu(), 0);
		assertTrue(logs instanceof PMViewLogsActivity);
		String page = shadowOf((WebView) logs.findViewById(R.id.log_webview)).getLastLoadData().data;
		// The header shows the active shortname, and the entry comes from the splash screen's
		// sitemap download earlier in the same run.
		assertTrue(page, page.contains("<div class=\"header\">SHORTNAME: mlancasternews</div>"));
		assertTrue(page, page.contains("PMSplashActivity/OnSitemapDownloaded: Sitemap downloaded successful!</div>"));
	}

	@Test
	public void searchShowsTheRowsOfTheChosenTable() throws Exception {
		Activity search = choose(debugMenu(), 1);
		assertTrue(search instanceof PMSearchDatabasesActivity);
		((Spinner) search.findViewById(R.id.databaseSpinner)).setSelection(1);
		Host.follow();
		Spinner tables = (Spinner) search.findViewById(R.id.tableSpinner);
		tables.setSelection(1);
		Host.follow();
		assertEquals("config::driver", tables.getSelectedItem());
		search.findViewById(R.id.searchButton).performClick();
		Host.follow();

		WebView viewer = (WebView) search.findViewById(R.id.json_webview);
		assertEquals("file:///android_asset/json_view_template.html", shadowOf(viewer).getLastLoadedUrl());
		// The rows reach the page through the JavaScript interface named db_dump. Only an Object
		// is at hand, so getData is called by reflection.
		Object dump = shadowOf(viewer).getJavascriptInterface("db_dump");
		String rows = (String) dump.getClass().getMethod("getData").invoke(dump);
		assertTrue(rows, rows.contains("\"contentHref\":\"\\/editorial\\/sections\\/news\""));
		assertTrue(rows, rows.contains("\"type\":\"LinkDriver\""));
	}

	@Test
	public void theDatabaseDumpAndTheLogsArriveAtTheMailRelayAndAnEmptyAddressFails() {
		Activity menu = debugMenu();
		// One menu instance serves all three mail options, and mails() lists mails in send order,
		// so index 0 is the dump and index 1 the logs.
		choose(menu, 2);
		send(ShadowDialog.getLatestDialog(), "dev@lancasternews.example");
		assertEquals("Email was sent successfully!", answer());
		Map<String, String> dump = StandInServer.mails().get(0);
		assertEquals("Android - mlancasternews - Database Dump", dump.get("subject"));
		assertEquals("mlancasternews_db_dump.json", dump.get("attachment_file_name"));
		assertTrue(dump.get("log").contains("\"config_db\":{\"config::section\":[{\"_id\":\"1\",\"name\":\"News\""));
		assertTrue(dump.get("log").contains("\"editorial_db\":{\"editorial::section\":[{\"sectionHref\":\"\\/editorial\\/sections\\/news\""));

		choose(menu, 3);
		send(ShadowDialog.getLatestDialog(), "dev@lancasternews.example");
		Map<String, String> logs = StandInServer.mails().get(1);
		assertEquals("Android - mlancasternews - Debug Logs", logs.get("subject"));
		assertTrue(logs.get("log").contains("SHORTNAME: mlancasternews"));

		choose(menu, 3);
		// An empty address is refused, so the count stays at the two earlier mails.
		send(ShadowDialog.getLatestDialog(), "");
		assertEquals("Email was unsuccessful.", answer());
		assertEquals(2, StandInServer.mails().size());
	}

	/**
	 * Fills the address and presses send. The follow lets the send finish, so the caller can read
	 * the result dialog and the recorded mail.
	 */
	private static void send(Dialog dialog, String address) {
		((EditText) dialog.findViewById(R.id.emailAddress)).setText(address);
		dialog.findViewById(R.id.sendButton).performClick();
		Host.follow();
	}

	@Test
	public void aNewShortnameIsUsedFromTheNextLaunchOn() {
		choose(debugMenu(), 4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty shortname changes nothing, and the dialog stays open.
		String uid = PolarConfigEngine.getInstance().getUID();
		dialog.findViewById(R.id.okay_button).performClick();
		Host.follow();
		assertTrue(dialog.isShowing());
		assertEquals(uid, PolarConfigEngine.getInstance().getUID());

		((EditText) dialog.findViewById(R.id.shortname)).setText("mlancasterlinear");
		dialog.findViewById(R.id.okay_button).performClick();
		Host.follow();
		assertEquals(Host.app().getString(R.string.shortname_changed), answer());

		// Only the relaunch applies the new shortname. Its Home is the linear container with
		// Headlines and Photos.
		Host.launch();
		assertShows("Headlines\nNew footbridge opens over the Lune");
		assertShows("Photos\nChristmas market in pictures");
	}

	@Test
	public void aServerUrlMustBeAUrlAndAGoodOneIsUsedFromTheNextLaunchOn() {
		Activity menu = debugMenu();
		choose(menu, 6);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.serverUrl)).setText("config-server.example");
		dialog.findViewById(R.id.okay_button).performClick();
		Host.follow();
		assertEquals(Host.app().getString(R.string.change_url_fail), answer());

		((EditText) dialog.findViewById(R.id.serverUrl)).setText("http://config-server.example:80");
		dialog.findViewById(R.id.okay_button).performClick();
		Host.follow();
		assertEquals(Host.app().getString(R.string.change_url_change), answer());

		Host.launch();
		assertEquals("http://config-server.example:80", PMConfigConstants.HOSTNAME);
		assertShows("News\nVideo\n");
	}

	@Test
	public void forceUploadDeliversTheQueuedEvents() throws Exception {
		// This is in whole seconds, truncated, so an event logged in the test's first second still
		// passes the lower bound below.
		long start = System.currentTimeMillis() / 1000;
		Activity home = Host.launch();
		waitUntil(() -> uploadedEvents().toString().contains("appActivation"));
		// A minute on News, an article, then Video: the minute is logged once, when the article opens.
		PMHomeActivity._analyticsStartTime -= 60000;
		tap("New footbridge opens over the Lune");
		Host.back();
		tap("Video");
		// The running Home is reused, so the upload covers the navigation just done.
		choose(debugMenu(home), 5);
		waitUntil(() -> uploadedEvents().toString().contains("type=root, sectionID=1"));
		int timeOnNews = 0;
		for (Map<String, Object> event : uploadedEvents()) {
			// sectionID arrives as an Integer and timeSpent as a String, hence the two different
			// checks.
			if ("root".equals(event.get("type")) && Integer.valueOf(1).equals(event.get("sectionID"))) {
				timeOnNews += Integer.parseInt((String) event.get("timeSpent"));
			}
		}
		assertTrue("" + timeOnNews, timeOnNews >= 60 && timeOnNews < 70);
		// Each event carries the second it happened in.
		for (Map<String, Object> event : uploadedEvents()) {
			// toString lets the parse work whatever type the map holds for the timestamp.
			long timestamp = Long.parseLong(event.get("timestamp").toString());
			assertTrue(event.toString(), start <= timestamp && timestamp <= System.currentTimeMillis() / 1000);
		}
	}

	@Test
	public void theAlarmUploadsOnItsOwnAndAFailedUploadKeepsTheEventsForTheNext() throws Exception {
		Host.launch();
		waitUntil(() -> uploadedEvents().toString().contains("appActivation"));
		tap("Video");
		// The server is stopped over the wait, so the upload the alarm starts fails and its events
		// stay queued.
		StandInServer.stop();
		Host.waitFor(Duration.ofSeconds(31));
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		// The receiver sets the next alarm once its upload has failed.
		waitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		StandInServer.start();
		// Right after the restart the section event is still missing, so it can only come from the
		// next alarm's upload.
		assertTrue(!uploadedEvents().toString().contains("type=root, sectionID=1"));

		Host.waitFor(Duration.ofSeconds(31));
		waitUntil(() -> uploadedEvents().toString().contains("type=root, sectionID=1"));
	}
}
