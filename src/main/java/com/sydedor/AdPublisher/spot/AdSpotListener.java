/*
 * Events of an interstitial ad: the page loaded, the load failed, or the ad was closed.
 */
package com.sydedor.AdPublisher.spot;

/**
 * 插屏广告的回调
 */
public interface AdSpotListener {
	void onAdLoadOK();

	void onAdLoadFail();

	void onAdClose();
}
