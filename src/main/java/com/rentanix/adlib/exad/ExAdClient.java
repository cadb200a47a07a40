package com.rentanix.adlib.exad;

import android.content.Context;

import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.platform.AdlibConstants;

/**
 * Asks the ad server for one exchange interstitial (request type 21) and answers its listener once,
 * on the main thread: onAdsLoaded with the ad JSON, or onError with an AdlibConstants code (NO_AD
 * when the server has none).
 */
public class ExAdClient {

	/**
	 * Resolved against CONFIG_URL, so this absolute path keeps only its scheme and host.
	 */
	static final String PATH = "/ad/exchange";

	private boolean fullScreen = false;
	private boolean houseAd = false;
	private boolean preload = false;
	private int adMode = 0;
	private String adlibKey = null;
	private ExAdListener listener = null;

	public ExAdClient(Context context) {
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setHouseAd(boolean houseAd) {
		this.houseAd = houseAd;
	}

	public void setPreload(boolean preload) {
		this.preload = preload;
	}

	public void setAdMode(int adMode) {
		this.adMode = adMode;
	}

	public void setListener(ExAdListener listener) {
		this.listener = listener;
	}

	public void setAdlibKey(String adlibKey) {
		this.adlibKey = adlibKey;
	}

	public void load() {
		// -1 for both sides means that no size is sent.
		loadWithSize(-1, -1);
	}

	/** A size is sent only when both sides are positive. */
	public void loadWithSize(int width, int height) {
		try {
			String url = AdPlatformRegistry.query(AdPlatformRegistry.resolve(PATH),
					"key", adlibKey, "type", AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD,
					"adMode", adMode, "full", fullScreen, "house", houseAd, "preload", preload,
					"mode", AdPlatformRegistry.getInstance().getMode(),
					"ver", AdlibConstants.ADLIB_SDK_VERSION);
			// One side zero or negative drops both: 320 x 0 sends no size.
			if (width > 0 && height > 0)
				url = AdPlatformRegistry.query(url, "w", width, "h", height);
			AdPlatformRegistry.requestAd(url, listener);
		} catch (Exception e) {
			// Only building the address can throw here. It is rethrown unchecked to the caller,
			// and the listener hears nothing.
			throw new IllegalStateException(e);
		}
	}
}
