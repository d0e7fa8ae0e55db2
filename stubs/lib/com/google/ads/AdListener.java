/*
 * Stand-in for the old Google ad SDK, which no registry here serves. Ad networks are not rebuilt
 * here: every request is answered "no ad" through its listener, so the ad container stays hidden.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
