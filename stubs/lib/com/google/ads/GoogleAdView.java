/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View {
	private AdViewListener _listener;

	public GoogleAdView(Context context) {
		super(context);
	}

	public void setAdViewListener(AdViewListener listener) {
		_listener = listener;
	}

	/** Starts a fetch that always fails: there is no ad to show. */
	public void showAds(AdSpec spec) {
		if (_listener != null) {
			// Both callbacks fire at once, inside showAds, with no fetch.
			_listener.onStartFetchAd();
			_listener.onAdFetchFailure();
		}
	}
}
