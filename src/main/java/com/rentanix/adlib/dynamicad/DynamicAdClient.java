package com.rentanix.adlib.dynamicad;

import android.content.Context;

import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.platform.AdlibConstants;

/**
 * Asks the ad server for one dynamic ad of an inventory type and size, and answers its listener
 * once, on the main thread: onAdsLoaded with the ad JSON, or onError with an AdlibConstants code
 * (NO_AD when the server has none).
 */
public class DynamicAdClient {

	/**
	 * Resolved against CONFIG_URL, so this absolute path replaces its path and keeps its scheme
	 * and host.
	 */
	static final String PATH = "/ad/dynamic";

	private boolean fullScreen = false;
	private String adlibKey = null;
	private DynamicAdListener listener = null;

	public DynamicAdClient(Context context) {
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setListener(DynamicAdListener listener) {
		this.listener = listener;
	}

	public void setAdlibKey(String adlibKey) {
		this.adlibKey = adlibKey;
	}

	public void loadAd(int inventoryType, int width, int height) {
		try {
			// A null key still goes, as the text "null". A null listener hears nothing.
			AdPlatformRegistry.requestAd(AdPlatformRegistry.query(AdPlatformRegistry.resolve(PATH),
					"key", adlibKey, "inv", inventoryType, "w", width, "h", height,
					"full", fullScreen, "mode", AdPlatformRegistry.getInstance().getMode(),
					"ver", AdlibConstants.ADLIB_SDK_VERSION), listener);
		} catch (Exception e) {
			// Only building the address can throw here. It is rethrown unchecked to the caller,
			// and the listener hears nothing.
			throw new IllegalStateException(e);
		}
	}
}
