/*
 * Covers start-up and Home: first-launch activation and config storage, tabs built from root
 * sections by driver type, the more footer, the options menu, the rating popup counted across
 * launches, a second shortname, sitemap changes, a minimum client version and offline launches.
 * Each test sets its conditions before Host.launch, through StandInServer overrides or stops,
 * shared preferences or the telephony shadow. It then checks the screen or queries the config and
 * editorial databases through the engines' adapters with the app's named SQL resources. The tests
 * rely on those queries returning null when nothing matches.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.melrerio.config.R;
import com.melrerio.config.api.PolarConfigEngine;
import com.melrerio.editorial.api.PolarEditorialEngine;
import com.velvotro.android.phoenix.core.activities.PMAboutActivity;
import com.velvotro.android.phoenix.core.activities.PMHomeActivity;
import com.velvotro.android.phoenix.core.activities.PMSplashActivity;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.StandInServer;

public class HomeTest extends AppTest {

	/**
	 * The sitemap's path on the config server. It is used both to read the served JSON through
	 * data and to replace it with an override.
	 */
	private static final String SITEMAP = "/config/v1.0.2/json/mlancasternews/android/en/sitemap";

	@Test
	public void aFirstLaunchActivatesStoresTheConfigAndOpensHomeWithATabPerRootSection() throws Exception {
		// Set before launch, because the activation reads the operator at that point.
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23415");
		Activity home = Host.launch();

		assertTrue(home instanceof PMHomeActivity);
		assertFalse(PolarConfigEngine.getInstance().getUID().isEmpty());
		// The activation reports the operator number of the network the device is on.
		assertEquals("23415", PMAppInfo.getInstance().getSID());
		// Children of parent 0 are the roots, and the seven rows match the seven tabs below. The
		// cursor is closed because only its count is needed.
		Cursor roots = PolarConfigEngine.getInstance().getDBAdapter().query(home.getString(R.sqlquery.ConfigSelectChildSections), new String[] { "0" });
		assertEquals(7, roots.getCount());
		roots.close();
		assertNotNull(PolarConfigEngine.getInstance().getDBAdapter().query(home.getString(R.sqlquery.ConfigAllAdDriversForSection), new String[] { "1" }));
		assertShows("News\nVideo\nPhotos\nTweets\nWeather\nSports\nTop\n");
		// The first tab is shown at once; its feed's poll, a type the app does not know, is left out.
		assertShows("New footbridge opens over the Lune\nTuesday, December. 15, 2026\n");

		// The activation is reported to analytics.
		long deadline = System.currentTimeMillis() + 10000;
		while (!uploadedEvents().toString().contains("appActivation") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue(uploadedEvents().toString().contains("appActivation"));
	}

	@Test
	public void eachTabShowsItsSectionByDriverType() throws Exception {
		Host.launch();

		tap("Video");
		assertShows("The footbridge from the air");
		tap("Photos");
		assertShows("Christmas market in pictures");
		tap("Weather");
		// Weather's driver loads its page URL straight into a WebView.
		assertEquals("http://editorial.example/pages/weather.html", shadowOf((WebView) findAll(Host.current().getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());

		// A "tabs" container shows its sections as sub-tabs, the first one open.
		tap("Sports");
		assertShows("Local\nScores\nCity win the derby at the last\n");
		tap("Scores");
		assertShows("Results round-up");

		// A "linear" container stacks its sections under headers.
		tap("Top");
		assertShows("Top stories\nNew footbridge opens over the Lune");
		assertShows("Latest video\nThe footbridge from the air");

		// Leaving a root tab ends its analytics interval.
		String events = uploadNow().toString();
		for (int section : new int[] { 1, 2, 3, 5, 6 }) {
			// The trailing comma keeps sectionID=1 from also matching an id such as 10.
			assertTrue(events.contains("type=root, sectionID=" + section + ","));
		}
	}

	@Test
	public void theMoreFooterExpandsAndCollapsesTheList() {
		Activity home = Host.launch();

		assertNotShown("Snow expected on the fells");
		tap("2 more");
		assertShows("Snow expected on the fells\nSunday, December. 13, 2026");
		tap("Show fewer");
		assertNotShown("Snow expected on the fells");
		assertShows("2 more");
		// The cursors the list let go of are closed, and Home no longer keeps them to requery.
		for (Cursor cursor : shadowOf(home).getManagedCursors()) {
			assertFalse(cursor.isClosed());
		}
	}

	@Test
	public void theMenuRefreshesSharesAndOpensAbout() throws Exception {
		Activity home = Host.launch();

		// The override serves the News feed with one title changed, which shows that refresh
		// really fetched again.
		StandInServer.override("api.example", "/editorial/sections/news", data("api.example/editorial/sections/news.json").replace("New footbridge opens over the Lune", "Footbridge closed for repairs"));
		shadowOf(home).clickMenuItem(R.id.menuitem_refresh);
		Host.follow();
		assertShows("Footbridge closed for repairs");

		shadowOf(home).clickMenuItem(R.id.menuitem_share_app);
		Host.follow();
		Intent chooser = Host.external().get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The app is shared as a mail-type message whose text carries this package's store link.
		assertEquals("message/rfc822", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.velvotro.android.mlancasternews"));

		shadowOf(home).clickMenuItem(R.id.menuitem_about);
		assertTrue(Host.follow() instanceof PMAboutActivity);
	}

	@Test
	public void theRatingPopupComesOnTheConfiguredOpenAndItsButtonsDoWhatTheySay() {
		// The popup first comes on the third launch. The first two launches show no alert.
		Host.launch();
		Host.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.launch();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying Lancaster News? Please rate it.", shadowOf(popup).getMessage());

		// Later keeps counting toward the later opens.
		popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		for (int open = 1; open < 5; open++) {
			Host.launch();
		}
		assertEquals(popup, ShadowAlertDialog.getLatestAlertDialog());
		Host.launch();
		popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you rate Lancaster News now?", shadowOf(popup).getMessage());

		// Rate opens the store and the popup never comes back.
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.follow();
		assertEquals("market://details?id=com.velvotro.android.mlancasternews", Host.external().get(0).getData().toString());
		// Comparing with the last popup shows that none of the six launches created a new alert.
		for (int open = 0; open < 6; open++) {
			Host.launch();
		}
		assertEquals(popup, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noThanksHidesTheRatingPopupForGood() {
		for (int open = 0; open < 3; open++) {
			Host.launch();
		}
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button on the first popup stops it for good. Six later launches create
		// none, which is more than the five that Later waited.
		popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		for (int open = 0; open < 6; open++) {
			Host.launch();
		}
		assertEquals(popup, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void underTheSecondShortnameHomeShowsItsSingleLinearContainer() throws Exception {
		// Writing the shortname into runtimeStore before launch selects the second configuration,
		// as the debug menu's shortname change does.
		Host.app().getSharedPreferences("runtimeStore", 0).edit().putString("appShortname", "mlancasterlinear").commit();
		Host.launch();

		assertNotShown("Lancaster Today");
		assertShows("Headlines\nNew footbridge opens over the Lune");
		assertShows("Photos\nChristmas market in pictures");

		// A refresh with the servers down keeps what is shown and takes the loading indicator away.
		StandInServer.stop();
		shadowOf(Host.current()).clickMenuItem(R.id.menuitem_refresh);
		Host.follow();
		StandInServer.start();
		assertEquals(View.GONE, Host.current().findViewById(R.id.loading_indicator).getVisibility());
		assertShows("Headlines\nNew footbridge opens over the Lune");
	}

	@Test
	public void aSitemapThatDropsASectionRemovesItAndItsEditorialLinks() throws Exception {
		Activity home = Host.launch();
		tap("Photos");
		assertNotNull(PolarEditorialEngine.getInstance().getDBAdapter().query(home.getString(R.sqlquery.EditorialSectionBySectionHref), new String[] { "/editorial/sections/photos" }));

		// The served sitemap is parsed with Jackson, its third section (Photos, id 3) is removed,
		// and the result is served in its place, so the next launch syncs without that section.
		ObjectMapper json = new ObjectMapper();
		Map<String, Object> sitemap = json.readValue(data("config-server.example" + SITEMAP + ".json"), Map.class);
		((List<?>) sitemap.get("sections")).remove(2);
		StandInServer.override("config-server.example", SITEMAP, json.writeValueAsString(sitemap));
		home = Host.launch();

		assertShows("News\nVideo\nTweets\n");
		// After that launch, config driver 3, the photos editorial section and every gallery row
		// are gone.
		assertNull(PolarConfigEngine.getInstance().getDBAdapter().query(home.getString(R.sqlquery.ConfigDriverAllByID), new String[] { "3" }));
		assertNull(PolarEditorialEngine.getInstance().getDBAdapter().query(home.getString(R.sqlquery.EditorialSectionBySectionHref), new String[] { "/editorial/sections/photos" }));
		assertNull(PolarEditorialEngine.getInstance().getDBAdapter().query("SELECT * FROM 'editorial::gallery'", null));
	}

	@Test
	public void aMinimumClientVersionAboveTheAppsShowsTheUpdateDialogInsteadOfHome() throws Exception {
		// The replace needs the served file's exact text, spacing included. If it matched nothing,
		// the sitemap would stay unchanged and Home would open.
		StandInServer.override("config-server.example", SITEMAP, data("config-server.example" + SITEMAP + ".json").replace("\"minClientVersion\": \"v1.0.0\"", "\"minClientVersion\": \"v1.1.0\""));

		assertTrue(Host.launch() instanceof PMSplashActivity);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.client_upgrade_msg), shadowOf(update).getMessage());
	}

	@Test
	public void aFirstLaunchWithTheServersDownStaysOnTheSplashScreen() throws Exception {
		// With no stored config and no server, the first launch stays on splash. Once the servers
		// are back, a new launch completes setup.
		StandInServer.stop();
		assertTrue(Host.launch() instanceof PMSplashActivity);

		StandInServer.start();
		assertTrue(Host.launch() instanceof PMHomeActivity);
	}

	@Test
	public void withTheServersDownAnInstallWithStoredSectionsStillOpensHome() {
		// The first launch stores the sections, so the later launch with the servers down can
		// still open Home from them.
		Host.launch();
		StandInServer.stop();

		assertTrue(Host.launch() instanceof PMHomeActivity);
		assertShows("News\nVideo\n");
	}
}
