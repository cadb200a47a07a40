package com.rentanix.adlib.dynamicad;

import org.json.JSONObject;

/**
 * Gets exactly one answer per DynamicAdClient.loadAd, on the main thread.
 */
public interface DynamicAdListener {

	void onError(int code);

	void onAdsLoaded(JSONObject data);
}
