/*
 * Requests an interstitial through an ExAdClient, using the same source-list and retry scheme as
 * the activity loader. Instead of showing the ad, it hands the result to a Handler.
 * loadWithHandler and loadWithHandlerSize store the handler and an optional size, then queryAd
 * walks adList from index 0, and client errors advance through tryNextAd. A result is sent as what
 * 1 with a JSON wrapper, and a failure as what -1 with "ADLIBr". A loading flag drops overlapping
 * loads until one of those clears it.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.exad.ExAdClient;
import com.rentanix.adlib.exad.ExAdListener;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.AdlibLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

public class InterstitialAdLoader extends BaseInterstitialLoader {

	private AdlibManagerCore managerCore = null;
	private Context context = null;
	private String adlibKey = null;
	private ExAdClient exAdClient = null;
	private int currentIndex = 0;
	private ArrayList<String> adList = new ArrayList<String>();
	private boolean loading = false;
	private Handler handler = null;
	private boolean fullScreen = false;
	private boolean houseAd = false;
	private boolean preloadEnabled = false;
	private int adMode = 0;
	private int width = -1;
	/**
	 * A value of -1 means no size was given. A sized request is made only when both values are
	 * positive.
	 */
	private int height = -1;

	public InterstitialAdLoader(Context context, AdlibManagerCore managerCore, boolean houseAd, boolean fullScreen, boolean preloadEnabled) {
		super();
		this.context = context;
		this.managerCore = managerCore;
		this.fullScreen = fullScreen;
		this.houseAd = houseAd;
		this.preloadEnabled = preloadEnabled;
		this.setUpExAdClient();
	}
	
	public void setUpExAdClient() {
		currentIndex = 0;
		buildAdList();
		exAdClient = new ExAdClient(context);
		exAdClient.setFullScreen(this.fullScreen);
		// Unlike the activity loader, house mode goes to setHouseAd here and fullScreen to
		// setFullScreen.
		exAdClient.setHouseAd(this.houseAd);
		exAdClient.setPreload(this.preloadEnabled);
		exAdClient.setAdMode((this.managerCore.isShuffleEnabled()) ? 1 : 0);
		
		exAdClient.setListener(new ExAdListener() {
			@Override
			public void onError(int code) {
				AdlibLogger.getInstance().info(getClass(), "EI-onError:" + code);
				tryNextAd();
			}

			@Override
			public void onAdsLoaded(JSONObject data) {

				try {
					AdlibLogger.getInstance().info(getClass(), "EI-onAdsLoaded:" + data.toString());
					handleAdResult(data);
				} catch (Exception e) {
					AdlibLogger.getInstance().error(getClass(), e);
					tryNextAd();
				}
			}


		});
	}

	private void buildAdList() {
		
		adList.clear();
		if (this.managerCore.isShuffleEnabled()) {
			adList.add(String.valueOf(AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD));
			Collections.shuffle(adList);
		} else {
			adList.add(String.valueOf(AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD));
		}

		if (adList == null || adList.size() == 0) {
			return;
		} else {
			AdlibLogger.getInstance().debug(getClass(), "InterstitialPreRequest adlibAdList:" + adList.size());
			for (int i = 0; i < adList.size(); i++) {
				AdlibLogger.getInstance().debug(getClass(), "InterstitialPreRequest adlibAdList[" + i + "]:" + adList.get(i));
			}
		}
	}

	@Override
	public void loadWithHandler(Handler handler) {
		if(loading) return;
		loading = true;
		this.handler = handler;
		// The size is reset so a size from an earlier sized load does not carry over.
		this.width = -1;
		this.height = -1;
		queryAd();
	}

	@Override
	public void loadWithHandlerSize(Handler handler, int width, int height) {
		if(loading) return;
		loading = true;
		this.handler = handler;
		this.width = width;
		this.height = height;
		queryAd();
	}

	@Override
	public void queryAd() {

		AdlibLogger.getInstance().debug(getClass(),
				"------------query (Interstitial View) -----------");

		// ------------------ 초기 키 값을 받아온다. -----------------------
		if (this.managerCore != null) {
			adlibKey = this.managerCore.getAdlibKey();
		}

		// ---------------------------------------------------------------

		if (adlibKey == null) {
			notifyFailure();
			return;
		}

		exAdClient.setAdlibKey(adlibKey);

		if(adList == null || adList.size() == 0)
			buildAdList();
		
		if (adList == null || adList.size() == 0) {
			notifyFailure();
			return;
		}

		currentIndex = 0;
		requestAdAt(0);

	}

	public void requestAdAt(int index) {

		try {

			adMode = Integer.parseInt(adList.get(index));

			if (adMode == AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD) {

				// Example: 320 by 0 fails the check and falls back to a plain load.
				if (width > 0 && height > 0)
					exAdClient.loadWithSize(width, height);
				else 
					exAdClient.load();

			} else {
				notifyFailure();
			}
		} catch (Exception e) {
			AdlibLogger.getInstance().error(getClass(), e);
			notifyFailure();
		}
	}

	public void tryNextAd() {
		if (currentIndex < adList.size() - 1) {
			requestAdAt(++currentIndex);
		} else {
			notifyFailure();
		}
	}

	public void handleAdResult(Object adResultData) {
		// loading is cleared before the handler check, so a load with no handler still ends and
		// frees the loader.
		loading = false;
		try {

			if (handler != null) {

				// The wrapper carries the source id, the raw ad data and the receive time as epoch
				// milliseconds from Date.getTime.
				JSONObject resultObj = new JSONObject();
				resultObj.put("adMode", adMode);
				resultObj.put("adData", adResultData);
				resultObj.put("adDate", new Date().getTime());
				
				handler.sendMessage(Message.obtain(handler, 1, resultObj));
			}
		} catch (Exception e) {

		}

	}

	public void notifyFailure() {
		// The failure tag is always "ADLIBr", whatever the value of houseAd.
		loading = false;
		if (handler != null)
			handler.sendMessage(Message.obtain(handler,
					-1, "ADLIBr"));
	}
}
