/*
 * Checks the ads that Home, the sections, the article screen and the tweet screen show: each
 * visible PMAdContainer's image URL from top to bottom, what a tap opens, and which analytics
 * events follow. StandInServer answers the ad requests, and one test overrides its answer to prove
 * that a refresh fetches anew.
 */
package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.github.droidfu.widgets.WebImageView;
import com.google.ads.GoogleAdView;
import com.melrerio.config.R;
import com.velvotro.android.phoenix.advertising.PMAdContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.Host;
import standin.StandInServer;

public class AdsTest extends AppTest {

	/** The image URL of each ad shown on the screen, top to bottom. */
	private static List<String> ads(Activity activity) {
		List<String> ads = new ArrayList<String>();
		for (View box : findAll(activity.getWindow().getDecorView(), PMAdContainer.class)) {
			// Hidden boxes are skipped, so a zone that got no ad counts as none. Each box's first
			// WebImageView gives its URL.
			if (box.getVisibility() == View.VISIBLE) {
				ads.add(((WebImageView) findAll(box, WebImageView.class).get(0)).getImageUrl());
			}
		}
		return ads;
	}

	@Test
	public void aSectionShowsItsAdsTopAndBottomAndATapOpensTheAdsSite() throws Exception {
		Activity home = Host.launch();

		List<String> ads = ads(home);
		assertEquals("http://images.vendor.example/ads/bakery.png", ads.get(0));
		assertEquals("http://images.vendor.example/ads/dealer.png", ads.get(ads.size() - 1));
		View topBox = findAll(home.getWindow().getDecorView(), PMAdContainer.class).get(0);
		// A non-null drawable shows the image was loaded, not merely that its URL was set.
		assertNotNull(((WebImageView) findAll(topBox, WebImageView.class).get(0)).getDrawable());

		findAll(home.getWindow().getDecorView(), PMAdContainer.class).get(0).performClick();
		Host.follow();
		assertEquals("http://www.lancasterbakery.example/", Host.external().get(0).getDataString());
		// uploadNow saves and sends the queue. The click and the bottom box's impression are then
		// found in the uploaded events through the maps' toString text.
		String events = uploadNow().toString();
		assertTrue(events, events.contains("event=adInteraction, type=click, adID=mocean, adType=mmabanner, adLocation=top"));
		assertTrue(events, events.contains("event=adImpression, adID=mocean, adType=mmabanner, adLocation=bottom"));
	}

	@Test
	public void refreshFetchesTheAdsAgain() {
		Activity home = Host.launch();
		// The article screen builds ad boxes of its own; Home's keep to Home's.
		tap("New footbridge opens over the Lune");
		Host.back();
		// From here the ad server answers with a different ad, so only a real refetch can change
		// the top box's image.
		StandInServer.override("ads.mocean.mobi", "/ad", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mojiva>\n <ad id=\"9\" type=\"image\">\n"
				+ "  <url><![CDATA[http://www.lunecafe.example/]]></url>\n  <img><![CDATA[http://images.vendor.example/photos/river.png]]></img>\n </ad>\n</mojiva>");

		shadowOf(home).clickMenuItem(R.id.menuitem_refresh);
		Host.follow();
		assertEquals("http://images.vendor.example/photos/river.png", ads(home).get(0));
		View topBox = findAll(home.getWindow().getDecorView(), PMAdContainer.class).get(0);
		// The image view must share the box's context, so the rebuilt ad belongs to Home and not
		// to the article screen visited before.
		assertSame(topBox.getContext(), findAll(topBox, WebImageView.class).get(0).getContext());
		topBox.performClick();
		Host.follow();
		assertEquals("http://www.lunecafe.example/", Host.external().get(0).getDataString());
	}

	@Test
	public void aZoneWithoutAnAdAndTheGoogleDriversLeaveNoBox() {
		Host.launch();
		tap("Video");
		assertEquals("[]", ads(Host.current()).toString());
		tap("Photos");
		assertEquals("[]", ads(Host.current()).toString());
		// Photos has an AdMob box on top and a DoubleClick one below; a refresh replaces the latter's view.
		for (int refresh = 0; refresh < 2; refresh++) {
			shadowOf(Host.current()).clickMenuItem(R.id.menuitem_refresh);
			Host.follow();
		}
		// Two refreshes still leave one GoogleAdView, so a refresh replaces that view rather than
		// adding another.
		assertEquals(1, findAll(Host.current().getWindow().getDecorView(), GoogleAdView.class).size());
	}

	@Test
	public void theArticleAndTweetScreensShowTheSectionsAds() {
		Host.launch();
		Activity article = tap("New footbridge opens over the Lune");
		// The article screen shows only the top ad, while the tweet screen below shows both.
		assertEquals("[http://images.vendor.example/ads/bakery.png]", ads(article).toString());

		Host.back();
		tap("Tweets");
		Activity tweet = tap("What a finish at Giant Axe. Lancaster City take the derby!");
		assertEquals("[http://images.vendor.example/ads/bakery.png, http://images.vendor.example/ads/dealer.png]", ads(tweet).toString());
	}
}
