package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.AdlibLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the loaders read from their manager: the key and the server's flags from the config query.
 * A live core is registered under its toString(), which AdlibDialogActivity gets as "amc", so that
 * the activity can tell it when the interstitial closes.
 */
public class AdlibManagerCore {

	/** The codes sent to the showInterstitial Handler. */
	public static final int INTERSTITIAL_CLOSED = 8527;
	public static final int INTERSTITIAL_SHOWED = 8528;

	/**
	 * Keyed by toString(), the only id AdlibDialogActivity carries. Every access holds the map's
	 * lock.
	 */
	private static final Map<String, AdlibManagerCore> cores = new HashMap<String, AdlibManagerCore>();

	private final String adlibKey;
	private boolean shuffleEnabled = false;
	private boolean adDisabled = false;
	/** The Handler of the interstitial being shown; told INTERSTITIAL_CLOSED once. */
	protected Handler interstitialHandler = null;

	public AdlibManagerCore(String adlibKey) {
		this.adlibKey = adlibKey;
	}

	public String getAdlibKey() {
		return adlibKey;
	}

	public boolean isShuffleEnabled() {
		return shuffleEnabled;
	}

	public boolean isAdDisabled() {
		return adDisabled;
	}

	/**
	 * Null for a core that was never registered or has been unregistered by onDestroy.
	 */
	static AdlibManagerCore find(String id) {
		synchronized (cores) {
			return cores.get(id);
		}
	}

	protected void register() {
		synchronized (cores) {
			cores.put(toString(), this);
		}
	}

	protected void unregister() {
		synchronized (cores) {
			cores.remove(toString());
		}
	}

	/** The initial ad query: asks CONFIG_URL for this key's settings and marks the key query-ready. */
	protected void queryConfig(final Context context) {
		try {
			AdPlatformRegistry.requestJson(AdPlatformRegistry.query(AdlibConstants.CONFIG_URL,
					"key", adlibKey, "ver", AdlibConstants.ADLIB_SDK_VERSION,
					"mode", AdPlatformRegistry.getInstance().getMode()),
					new Handler(Looper.getMainLooper(), new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							// Only a result of "OK" changes the flags. Anything else keeps the
							// earlier values, which are false on a new core.
							JSONObject config = (msg.what == 1) ? (JSONObject) msg.obj : null;
							if (config != null && "OK".equals(config.optString("result"))) {
								shuffleEnabled = config.optBoolean("shuffle");
								adDisabled = config.optBoolean("adDisabled");
								// Stored only on success, so a failed query leaves isQueryReady as
								// it was.
								AdPlatformRegistry.getInstance().setQueryReady(context, adlibKey, config);
							} else {
								AdlibLogger.getInstance().info(getClass(), "config query failed:"
										+ (config != null ? config.toString() : String.valueOf(msg.arg1)));
							}
							return true;
						}
					}));
		} catch (Exception e) {
			// A failure before the request is sent is only logged, and the flags stay as they
			// were.
			AdlibLogger.getInstance().error(getClass(), e);
		}
	}

	/** Called by AdlibDialogActivity when the interstitial it shows closes. */
	void onInterstitialClosed() {
		if (interstitialHandler != null)
			interstitialHandler.sendEmptyMessage(INTERSTITIAL_CLOSED);
		// Cleared after sending, so a second call sends nothing.
		interstitialHandler = null;
	}
}
