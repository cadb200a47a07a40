package com.rentanix.adlib.exad;

import org.json.JSONObject;

/**
 * Gets exactly one answer per ExAdClient load, on the main thread.
 */
public interface ExAdListener {

	void onError(int code);

	void onAdsLoaded(JSONObject data);
}
