/*
 * Fills the tweet screen from the map passed under "viewTag", adds the owning section's top and
 * bottom ads, and maps the three menu items to PMTwitterDialog builders for a retweet, an edited
 * retweet or a reply. The time the screen opened is kept so that onDestroy can record the tweet
 * view with it.
 */
package com.velvotro.android.phoenix.twitter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.velvotro.android.phoenix.advertising.PMAdContainer;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.models.PMSection;
import com.velvotro.android.phoenix.models.PMSectionCache;
import com.melrerio.config.R;

import java.util.HashMap;

/**
 * Shows one tweet of a Twitter section, opened from its stub with the stub's "viewTag" map, and
 * offers to retweet it, retweet it with an edit, or reply to its author.
 */
public class PMTwitterActivity extends PMActivity
{
	private HashMap<String, String> _tweet;
	private long _startTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_view);
		_startTime = System.currentTimeMillis();

		// The extras must carry this map. Without it the screen fails here, before anything is
		// shown.
		_tweet = (HashMap<String, String>) getIntent().getExtras().getSerializable("viewTag");

		String thumb = _tweet.get("profile_image_url");
		// Feed tweets get this key only when the author has a profile image. Otherwise the image
		// view is left as laid out.
		if (thumb != null)
		{
			WebImageView thumbView = (WebImageView) findViewById(R.id.twitterview_thumb);
			thumbView.setImageUrl(thumb);
			thumbView.loadImage();
		}
		((TextView) findViewById(R.id.twitterview_name)).setText(_tweet.get("name"));
		((TextView) findViewById(R.id.twitterview_user)).setText("@" + _tweet.get("screen_name"));
		((TextView) findViewById(R.id.twitterview_created_at)).setText(_tweet.get("created_at"));
		((TextView) findViewById(R.id.twitterview_text)).setText(_tweet.get("text"));

		// sectionId is the decimal id under which PMSectionCache holds the section. The section
		// must be cached before this screen opens.
		PMSection section = PMSectionCache.getInstance().get(Integer.valueOf(_tweet.get("sectionId")));
		addAd(section.createChildActivityAd(this, section.getAdDriver("top")), R.id.tweet_top_ad);
		addAd(section.createChildActivityAd(this, section.getAdDriver("bottom")), R.id.tweet_bottom_ad);
	}

	private void addAd(PMAdContainer ad, int holder)
	{
		// Either ad driver may yield no ad, and then that holder stays empty. createAd runs before
		// the box joins the layout.
		if (ad != null)
		{
			ad.createAd();
			((ViewGroup) findViewById(holder)).addView(ad);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.twitter_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		long id = Long.parseLong(_tweet.get("_id"));
		String author = "@" + _tweet.get("screen_name");
		switch (item.getItemId())
		{
			case R.id.twittermenu_retweet:
				PMTwitterDialog.buildRetweetDialog(this, id, _tweet.get("text")).show();
				return true;
			case R.id.twittermenu_retweetedit:
				// Prefills an editable tweet: screen_name lancs gives "RT @lancs: " followed by
				// the tweet text.
				PMTwitterDialog.buildTweetDialog(this, "RT " + author + ": " + _tweet.get("text")).show();
				return true;
			case R.id.twittermenu_reply:
				// The reply text starts with the author's handle and a space. It carries the tweet
				// id so that it is posted in reply to this tweet.
				PMTwitterDialog.buildReplyDialog(this, author + " ", id).show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Needs PMAnalyticsEngine initialized. The event is built from the open time, the tweet id
		// and the section id.
		PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeTweetViewEndEvent(_startTime, _tweet.get("_id"), _tweet.get("sectionId")));
	}
}
