package com.rentanix.adlib.dynamicad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.platform.AdlibConstants;

import org.json.JSONObject;

/**
 * Asks the ad server for one dynamic ad of an inventory type and size, and answers its listener
 * once, on the main thread: onAdsLoaded with the ad JSON, or onError with an AdlibConstants code
 * (NO_AD when the server has none).
 */
public class DynamicAdClient {

	static final String PATH = "/ad/dynamic";

	private final Context context;
	private boolean fullScreen = false;
	private String adlibKey = null;
	private DynamicAdListener listener = null;

	private final Handler answer = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (listener == null)
				return true;
			if (msg.what == 1 && "OK".equals(((JSONObject) msg.obj).optString("result")))
				listener.onAdsLoaded((JSONObject) msg.obj);
			else
				listener.onError(msg.what == 1 ? AdlibConstants.NO_AD : msg.arg1);
			return true;
		}
	});

	public DynamicAdClient(Context context) {
		this.context = context;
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
			AdPlatformRegistry.requestJson(AdPlatformRegistry.query(AdPlatformRegistry.resolve(PATH),
					"key", adlibKey, "inv", inventoryType, "w", width, "h", height,
					"full", fullScreen, "mode", AdPlatformRegistry.getInstance().getMode(),
					"ver", AdlibConstants.ADLIB_SDK_VERSION), answer);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
