/*
 * Horizontal layout that holds one banner ad and picks how to fetch it from the driver's type
 * string. mOcean ads are downloaded in the background and shown as a web image, DoubleClick ads go
 * through a GoogleAdView, and AdMob ads go through an AdView. The container starts hidden, and
 * each path makes it visible and logs an impression event only once an ad arrives. createAd or
 * refreshAd may be called again: the two Google paths and every received mOcean ad replace the
 * views the container holds. Taps open the website of an mOcean ad.
 */
package com.velvotro.android.phoenix.advertising;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.github.droidfu.widgets.WebImageView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdSpec;
import com.google.ads.AdView;
import com.google.ads.AdViewListener;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;
import com.velvotro.android.phoenix.advertising.providers.PMMOceanProvider;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEngine;
import com.velvotro.android.phoenix.analytics.PMAnalyticsEvents;
import com.velvotro.android.phoenix.core.activities.PMActivity;
import com.velvotro.android.phoenix.utility.tools.PMLog;
import com.melrerio.config.R;
import com.melrerio.config.models.PMAdDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

public class PMAdContainer extends LinearLayout implements View.OnClickListener {
	private PMAdDriver _adDriver;
	private WebImageView _imageView;
	/**
	 * Click target set by insertAd from the ad's "website" entry and read by onClick.
	 */
	private String _adUrl;
	/**
	 * The activity this container was built with, used for new views and startActivity.
	 */
	private PMActivity _activity;
	/**
	 * Becomes true as soon as createAd starts, not when an ad arrives, so loaded() reports only
	 * that a request was made.
	 */
	private boolean _loaded = false;

	/**
	 * DoubleClick spec that sends extra name/value pairs after the ones the base spec generates.
	 */
	class CustomDoubleClickSpec extends DoubleClickSpec {	
		private List<AdSpec.Parameter> additionalParameters = new ArrayList<AdSpec.Parameter>();

		public CustomDoubleClickSpec(String keyname) {
			super(keyname);
		}
		
		public void addParameter(String name, String value) {
			additionalParameters.add(new AdSpec.Parameter(name, value));
		}

		@Override
		public List<AdSpec.Parameter> generateParameters(Context context) {
			// Copying the base parameters into a new ArrayList lets the extras be appended without
			// changing the list the base spec returned.
			List<AdSpec.Parameter> result = new ArrayList<AdSpec.Parameter>(super.generateParameters(context));
			
			for (AdSpec.Parameter p : additionalParameters) {
				result.add(p);
			}
			return result;
		}
	}

	public PMAdContainer(PMActivity activity, PMAdDriver adDriver) {
		super(activity);
		setOrientation(LinearLayout.HORIZONTAL);
		setFocusable(true);
		// Hidden until an ad is received; each ad path makes it visible in its own success
		// handler.
		setVisibility(View.GONE);

		setBackgroundColor(Color.TRANSPARENT);
		
		setGravity(Gravity.CENTER);
		
		Drawable adSelector = activity.getResources().getDrawable(R.drawable.ad_holder_bg);
		setBackgroundDrawable(adSelector);

		_activity = activity;
		_adDriver = adDriver;
	}

	public void refreshAd() {
		PMLog.v("PMAdContainer/RefreshAdsReceiver: Refreshing Ads...");

		createAd();
	}

	public void createAd() {

		_loaded = true;

		//
		// Intialize Ad request
		//

		try {

			//mOcean ads
			if (_adDriver.getType().equals("MOceanAdDriver")) {
				// Only on this path does the container handle taps itself, opening the URL that
				// insertAd stores.
				String url = _adDriver.getFullAdUrl();
				this.setOnClickListener(this);

				final PMMOceanProvider adProvider = new PMMOceanProvider(url);
				// The download runs off the UI thread, and the callback fires on the UI thread
				// only for a non-null result, so a failed request leaves the container as it was.
				adProvider.getOnlineAd(new PMMOceanCallback() {
					@Override
					public void onSuccesfulDownload(Map<String, String> hash) {
						insertAd (hash);

					}
				});
			}
			//Google ads via Dart doubleclick
			else if (_adDriver.getType().equals("DartAdDriver")) {
				
				// Old ad views are cleared first, as on the AdMob path below.
				this.removeAllViews();

				final GoogleAdView adView = new GoogleAdView(_activity);
				// Kept hidden until onFinishFetchAd shows it together with the container.
				adView.setVisibility(View.GONE);
				this.addView(adView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				// The driver's key becomes the DoubleClick key name; no extra parameters are added
				// here.
				CustomDoubleClickSpec mySpec = new CustomDoubleClickSpec(_adDriver.getKey());

				// Set adViewListener
				adView.setAdViewListener(new AdViewListener() {
					@Override
					public void onAdFetchFailure() {
						PMLog.e("Failed to download Google Ad!");
					}

					@Override
					public void onClickAd() {
						PMLog.v("Google ad clicked!");
					}

					@Override
					public void onFinishFetchAd() {
						PMLog.v("Finished fetching google ad");
						PMAdContainer.this.setVisibility(View.VISIBLE);
						adView.setVisibility(View.VISIBLE);

						PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAdImpressionEvent(
								_adDriver.getLocation(),
								"mocean",
								"mmabanner"
						));
					}

					@Override
					public void onStartFetchAd() {
						PMLog.v("Starting Google Ad request!");
					}

				});
				adView.showAds(mySpec);
			}
			// Google AdMob ads (dcode)
			else if (_adDriver.getType().equals("GoogleAdDriver")) {

				this.removeAllViews();

				AdView adView = new AdView(_activity, AdSize.BANNER, _adDriver.getAdUnitId());
				this.addView(adView);

				AdRequest adRequest = new AdRequest();

				for (String keyword: _adDriver.getKeywords()) {
					adRequest.addKeyword(keyword);
				}

				adView.setAdListener(new AdListener() {
					@Override
					public void onDismissScreen(Ad ad) {
					}

					@Override
					public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
						PMLog.e("PMAdContainer/GoogleAd: Failed to receive ad! -> " + errorCode.toString());
					}

					@Override
					public void onLeaveApplication(Ad ad) {
					}

					@Override
					public void onPresentScreen(Ad ad) {
					}

					@Override 
					public void onReceiveAd(Ad ad) {
						PMLog.v("Displaying AdMob advertisement...");
						PMAdContainer.this.setVisibility(View.VISIBLE);

						PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAdImpressionEvent(
								_adDriver.getLocation(),
								"mocean",
								"mmabanner"
						));
					}
				});

				adView.loadAd(adRequest);
			} else {
				// Unknown driver types end here and are only logged by the catch below, so
				// createAd returns without showing anything.
				throw new NotImplementedException("Ad type currently not supported");
			}
		}
		catch (NotImplementedException e) {
			PMLog.e(e.toString());
		}


	}
	
	

	/**
	 * Reads the "website" and "imageURL" entries that the mOcean parser fills. Old views are
	 * removed even when no image URL came back. In that case nothing new is added, visibility is
	 * left unchanged and no impression is logged. For example, a map holding only "website" clears
	 * the container but still updates the click target.
	 */
	public void insertAd (Map<String, String> adHash) {
		_adUrl = adHash.get("website");
		String imageUrl = adHash.get("imageURL");

		removeAllViews();

		if (imageUrl != null) {
			_imageView = new WebImageView(_activity, imageUrl, true);

			_imageView.loadImage();
			this.addView(_imageView);
			this.setVisibility(View.VISIBLE);

			PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAdImpressionEvent(
					_adDriver.getLocation(),
					"mocean",
					"mmabanner"
			));

			invalidate();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// An empty URL makes the tap do nothing; otherwise an interaction event is logged
			// before the view intent is sent.
			if (!_adUrl.equals("")) { 				
				PMAnalyticsEngine.getInstance().addEvent(PMAnalyticsEvents.makeAdInteractionEvent(
						_adDriver.getLocation(),
						"mocean",
						"mmabanner"
				));

				// Surrounding whitespace is trimmed before parsing. Any exception, such as no
				// activity being able to view the URL, is printed rather than thrown.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_adUrl.trim()));
				_activity.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean loaded() {
		return _loaded;
	}
}
