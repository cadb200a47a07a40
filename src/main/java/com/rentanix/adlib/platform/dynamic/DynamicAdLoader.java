/*
 * Loads one dynamic ad through a DynamicAdClient and delivers it in one of two ways. In handler
 * mode it builds an AdlibDynamicView and gives it the Handler. In image mode it fills a supplied
 * AdlibImageAdView and reports through an AdlibAdListener. A call runs load, queryAd, requestAd,
 * then the client's listener callback, which leads to handleAdData or notifyFailure. The shared
 * loading flag is set by the two load methods and cleared by handleAdData or notifyFailure, so
 * overlapping loads are dropped.
 */
package com.rentanix.adlib.platform.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.rentanix.adlib.AdlibAdListener;
import com.rentanix.adlib.AdlibImageAdView;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.ads.AdResponse;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.dynamicad.DynamicAdListener;
import com.rentanix.adlib.dynamicad.DynamicAdClient;
import com.rentanix.adlib.platform.AdPlatformRegistry;
import com.rentanix.adlib.util.AdlibLogger;

import org.json.JSONObject;

public class DynamicAdLoader {

	private Context context = null;
	private AdlibManagerCore managerCore = null;
	private boolean fullScreen = false;
	private String adlibKey = null;
	private int inventoryType = 0;
	private int width = -1;
	private int height = -1;
	private DynamicAdClient adClient = null;
	/**
	 * This flag guards against overlapping loads. It is set before a query starts and cleared as
	 * soon as a result or failure comes in.
	 */
	private boolean loading = false;
	private Handler handler = null;
	private AdlibAdListener adListener = null;

	private AdlibDynamicView dynamicView = null;
	private AdlibImageAdView imageAdView = null;

	public DynamicAdLoader(Context context, AdlibManagerCore managerCore,
			int inventoryType, int width, int height,
			boolean fullScreen) {
		super();
		this.context = context;
		this.managerCore = managerCore;
		this.inventoryType = inventoryType;
		this.width = width;
		this.height = height;
		this.fullScreen = fullScreen;
		// The client is created once here and its listener is reused for every load.
		this.setUpAdClient();
	}

	public void setUpAdClient() {
		adClient = new DynamicAdClient(context);
		adClient.setFullScreen(this.fullScreen);
		adClient.setListener(new DynamicAdListener() {

			@Override
			public void onError(int code) {
				AdlibLogger.getInstance().info(getClass(), "DI-onError:" + code);
				// A client error resets loading and reports failure to whichever of the handler
				// and listener are set.
				notifyFailure();
			}

			@Override
			public void onAdsLoaded(JSONObject data) {

				try {
					AdlibLogger.getInstance().info(
							getClass(),
							"DI-onAdsLoaded:" + data.toString());
					// Any exception that escapes handleAdData or the logging is turned into a
					// failure report.
					handleAdData(data);
				} catch (Exception e) {
					AdlibLogger.getInstance().error(getClass(), e);
					notifyFailure();
				}

			}
		});
	}

	public void loadWithHandler(Handler handler) {
		// A call made while a load is running returns without any callback.
		if (loading)
			return;
		loading = true;
		this.handler = handler;
		// Clearing the image view sends the next result in handleAdData down the branch that
		// builds an AdlibDynamicView.
		this.imageAdView = null;
		queryAd();
	}

	public void loadWithImageView(AdlibImageAdView imageAdView,
			AdlibAdListener adListener) {
		if (loading)
			return;
		loading = true;
		this.imageAdView = imageAdView;
		this.adListener = adListener;
		queryAd();
	}

	public void queryAd() {

		// ------------------ 초기 키 값을 받아온다. -----------------------
		if (this.managerCore != null) {
			// The key is read again on every query. If managerCore is null, the key from the
			// previous query is kept.
			adlibKey = this.managerCore.getAdlibKey();
		}
		// ---------------------------------------------------------------

		if (adlibKey != null && context != null) {

			adClient.setAdlibKey(adlibKey);
			AdlibLogger.getInstance().debug(getClass(),
							"------------query (Dynamic View) -----------");
			// 쿼리가 되었으면 초기 광고 호출 시작.
			if (AdPlatformRegistry.getInstance().isQueryReady(context,
					adlibKey))
				requestAd();
			else
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						requestAd();
					}
				}, 500);

		} else {
			// Without a key or context no request is made, and the caller gets a failure report.
			notifyFailure();
		}
	}

	/**
	 * 광고 sdk 호출을 한다.
	 * 
	 */
	public void requestAd() {
		try {
			adClient.setFullScreen(this.fullScreen);
			// The result arrives later through the listener set in setUpAdClient, not as a return
			// value.
			adClient.loadAd(this.inventoryType, this.width, this.height);
		} catch (Exception e) {
			AdlibLogger.getInstance().error(getClass(), e);
			notifyFailure();
		}
	}

	public void handleAdData(JSONObject adResultData) {

		// loading is cleared first, so a new load can start even if parsing below throws.
		loading = false;

		try {

			AdResponse adResponse = new AdResponse(adResultData);

			if (imageAdView == null) {

				dynamicView = new AdlibDynamicView(context, adlibKey, width, height);
				LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				params.gravity = Gravity.CENTER;
				dynamicView.setLayoutParams(params);
				dynamicView.setBackgroundColor(Color.TRANSPARENT);
				// On this branch nothing is sent to the handler here. The handler is only passed
				// to the new view together with the parsed response.
				dynamicView.setHandler(this.handler);
				dynamicView.setAdResponse(adResponse);

			} else {

				imageAdView.setBackgroundColor(Color.TRANSPARENT);
				imageAdView.setBgColor(adResponse.getBgColor());
				imageAdView.loadAdData(adResultData);

				// If the view is ready, success is reported at once. Otherwise it is checked one
				// more time after 500 and reported as success or failure.
				if (imageAdView.isReady()) {
					if (adListener != null)
						adListener.onReceiveAd();
					
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!imageAdView.isReady()) {
								AdlibLogger.getInstance().debug(getClass(),
												"Imageview loading time is delayed.");
								if (adListener != null)
									adListener.onFailedToReceiveAd();

							} else {
								if (adListener != null)
									adListener.onReceiveAd();
								
							}
						}
					}, 500);
				}
			}
		} catch (Exception e) {
			AdlibLogger.getInstance().error(getClass(), e);
			if (handler != null)
				handler.sendMessage(Message.obtain(handler, -1));
			if (adListener != null)
				adListener.onFailedToReceiveAd();
		}
	}

	public void notifyFailure() {
		loading = false;
		if (handler != null)
			handler.sendMessage(Message.obtain(handler,
					-1, "ADLIBr"));

		if (adListener != null)
			adListener.onFailedToReceiveAd();
		
	}
}
