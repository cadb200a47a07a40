package com.rentanix.adlib;

/**
 * Told whether an AdlibImageAdView received its ad.
 */
public interface AdlibAdListener {

	/**
	 * The view's ad has arrived.
	 */
	void onReceiveAd();

	/**
	 * The counterpart of onReceiveAd, for when no ad was received.
	 */
	void onFailedToReceiveAd();
}
