/*
 * Requests an interstitial through an ExAdClient and, on success, starts AdlibDialogActivity with
 * the ad JSON and display options as intent extras. Ad sources are kept as string ids in adList.
 * queryAd starts at index 0, and each client error moves to the next id through tryNextAd until
 * the list runs out. Outcomes go to an optional Handler: what 1 just before the launch and what -1
 * on failure, with obj "HOUSE" or "ADLIBr" depending on houseAd. A loading flag drops overlapping
 * loads until a result or failure clears it.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.exad.ExAdClient;
import com.rentanix.adlib.exad.ExAdListener;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.AdlibLogger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class InterstitialActivityLoader extends BaseInterstitialLoader {

	private Context context = null;
	private AdlibManagerCore managerCore = null;

	private String adlibKey = null;
	private ExAdClient exAdClient = null;
	private boolean houseAd = false;
	/**
	 * This value is passed to the client. The activity extras always carry preload false.
	 */
	private boolean preloadEnabled = false;


	private int currentIndex = 0;
	private ArrayList<String> adList = new ArrayList<String>();

	private boolean loading = false;
	private Handler handler = null;
	private boolean fullScreen = false;
	private boolean backAllowed = false;
	/**
	 * The value is forwarded as expTime only when it is positive.
	 */
	private long expireTime = 0;

	private String position = null;
	/**
	 * This holds the source id parsed by the latest requestAdAt and is passed to the activity as
	 * adMode.
	 */
	private int adMode = 0;

	public InterstitialActivityLoader(Context context, AdlibManagerCore managerCore, boolean houseAd, boolean preloadEnabled) {
		super();
		this.context = context;
		this.managerCore = managerCore;
		this.houseAd = houseAd;
		this.preloadEnabled = preloadEnabled;
		this.setUpExAdClient();
	}


	public void setUpExAdClient() {

		currentIndex = 0;
		buildAdList();

		exAdClient = new ExAdClient(context);
		// The shuffle flag maps to client ad mode 1 when on and 0 when off.
		exAdClient.setAdMode((this.managerCore.isShuffleEnabled()) ? 1 : 0);
		exAdClient.setFullScreen(this.houseAd);
		exAdClient.setPreload(this.preloadEnabled);
		exAdClient.setListener(new ExAdListener() {

			@Override
			public void onError(int code) {
				AdlibLogger.getInstance().info(getClass(),
						"EI-onError:" + code);
				// A client error moves on to the next source instead of failing at once.
				tryNextAd();
			}

			@Override
			public void onAdsLoaded(JSONObject data) {

				try {
					AdlibLogger.getInstance().info(getClass(),
							"EI-onAdsLoaded:" + data.toString());
					showAd(data);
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
			// With a single entry, shuffling leaves the order unchanged, so both branches build
			// the list ["21"].
			adList.add(String.valueOf(AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD));
			Collections.shuffle(adList);
		} else {
			adList.add(String.valueOf(AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD));
		}

		if (adList == null || adList.size() == 0) {
			return;
		} else {
			AdlibLogger.getInstance().debug(getClass(),
					"InterstitialRequest adlibAdList:" + adList.size());
			for (int i = 0; i < adList.size(); i++) {
				AdlibLogger.getInstance().debug(getClass(),
						"InterstitialRequest adlibAdList[" + i + "]:"
								+ adList.get(i));
			}
		}
	}

	public void loadWithHandlerFlags(Handler handler, boolean isFull,
			boolean allowBack) {
		if (loading)
			return;
		loading = true;
		this.handler = handler;
		this.fullScreen = isFull;
		this.backAllowed = allowBack;
		// A handler load clears position. loadWithPosition below forces full screen with back
		// allowed and keeps the handler from an earlier call.
		this.position = null;
		queryAd();
	}

	public void loadWithPosition(String position) {
		if (loading)
			return;
		loading = true;
		this.fullScreen = true;
		this.backAllowed = true;
		this.position = position;
		queryAd();
	}

	public void queryAd() {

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

		// The list is rebuilt if something emptied it. If it is still empty, the load fails.
		if(adList == null || adList.size() == 0)
			buildAdList();
		
		if (adList == null || adList.size() == 0) {
			notifyFailure();
			return;
		}

		AdlibLogger.getInstance().debug(getClass(),
				"------------query (Interstitial Activity) -----------");

		// Every query starts over at the first source.
		currentIndex = 0;
		requestAdAt(0);

	}

	public void requestAdAt(int index) {

		try {

			// A non-numeric id throws and is reported as failure. Any id other than 21 fails at
			// once without trying later entries.
			adMode = Integer.parseInt(adList.get(index));

			if (adMode == AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD) {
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
		// Example: with one entry, currentIndex 0 is not less than 0, so the first error already
		// ends in notifyFailure.
		if (currentIndex < adList.size() - 1) {
			requestAdAt(++currentIndex);
		} else {
			notifyFailure();
		}
	}

	public void showAd(Object adResultData) {
		loading = false;

		// When ads are disabled, loading is cleared and nothing is sent to the handler.
		if (managerCore.isAdDisabled())
			return;

		try {
			if (handler != null) {
				// Success is signalled before the activity starts. If the launch then throws, the
				// handler also receives a what -1 message.
				String sendKey = (houseAd) ? "HOUSE" : "ADLIBr";
				handler.sendMessage(Message.obtain(handler,
						1, sendKey));
			}

			Bundle args = new Bundle();
			args.putString("type", "interstitial");
			args.putBoolean("isFull", this.fullScreen);
			if (!this.backAllowed)
				args.putInt("backSec", 1500);
			args.putInt("adMode", adMode);
			// The manager core is passed as its toString() text, not as an object.
			args.putString("amc", managerCore.toString());
			args.putString("mediaKey", adlibKey);
			args.putString("position", position);
			args.putBoolean("preload", false);
			args.putBoolean("isHouse", houseAd);
			
			args.putString("data", adResultData.toString());
			if (expireTime > 0)
				args.putLong("expTime", expireTime);

			Intent intent = new Intent(this.context, AdlibDialogActivity.class);
			intent.putExtras(args);
			context.startActivity(intent);
		} catch (Exception e) {
			AdlibLogger.getInstance().error(getClass(), e);
			if (handler != null) {
				String errorKey = (!houseAd) ? "ADLIBr" : "HOUSE";
				handler.sendMessage(Message.obtain(handler,
					-1, errorKey));
			}
		}

	}

	public void notifyFailure() {
		loading = false;
		if (handler != null) {
			// The failure tag uses the same houseAd mapping as the success message.
			String errorKey = (houseAd) ? "HOUSE" : "ADLIBr";
			handler.sendMessage(Message.obtain(handler,
					-1, errorKey));
		}
	}

}
