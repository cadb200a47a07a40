package com.rentanix.adlib.platform.interstitial;

import android.os.Handler;

/**
 * Common entry points of the interstitial loaders. A loader that cannot load in one of these ways
 * leaves that method as it is here and ignores the call.
 */
public abstract class BaseInterstitialLoader {

	/**
	 * Does nothing by default; a loader overrides only the ways it supports.
	 */
	public void loadWithHandler(Handler handler) {
	}

	/**
	 * Does nothing by default, like loadWithHandler.
	 */
	public void loadWithHandlerSize(Handler handler, int width, int height) {
	}

	public abstract void queryAd();
}
