package com.velvotro.android.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.github.droidfu.widgets.WebImageView;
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
		assertNotNull(((WebImageView) findAll(topBox, WebImageView.class).get(0)).getDrawable());

		findAll(home.getWindow().getDecorView(), PMAdContainer.class).get(0).performClick();
		Host.follow();
		assertEquals("http://www.lancasterbakery.example/", Host.external().get(0).getDataString());
		String events = uploadNow().toString();
		assertTrue(events, events.contains("event=adInteraction, type=click, adID=mocean, adType=mmabanner, adLocation=top"));
		assertTrue(events, events.contains("event=adImpression, adID=mocean, adType=mmabanner, adLocation=bottom"));
	}

	@Test
	public void refreshFetchesTheAdsAgain() {
		Activity home = Host.launch();
		StandInServer.override("ads.mocean.mobi", "/ad", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mojiva><ad id=\"9\" type=\"image\">"
				+ "<url><![CDATA[http://www.lunecafe.example/]]></url><img><![CDATA[http://images.vendor.example/ads/bakery.png]]></img></ad></mojiva>");

		shadowOf(home).clickMenuItem(R.id.menuitem_refresh);
		Host.follow();
		findAll(home.getWindow().getDecorView(), PMAdContainer.class).get(0).performClick();
		Host.follow();
		assertEquals("http://www.lunecafe.example/", Host.external().get(0).getDataString());
	}

	@Test
	public void aZoneWithoutAnAdAndTheGoogleDriverLeaveNoBox() {
		Host.launch();
		tap("Video");
		assertEquals("[]", ads(Host.current()).toString());
		tap("Photos");
		assertEquals("[]", ads(Host.current()).toString());
	}

	@Test
	public void theArticleAndTweetScreensShowTheSectionsAds() {
		Host.launch();
		Activity article = tap("New footbridge opens over the Lune");
		assertEquals("[http://images.vendor.example/ads/bakery.png]", ads(article).toString());

		Host.back();
		tap("Tweets");
		Activity tweet = tap("What a finish at Giant Axe. Lancaster City take the derby!");
		assertEquals("[http://images.vendor.example/ads/bakery.png, http://images.vendor.example/ads/dealer.png]", ads(tweet).toString());
	}
}
