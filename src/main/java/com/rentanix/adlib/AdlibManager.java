package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.rentanix.adlib.dlg.AdlibDialogAdListener;

/**
 * Interim signatures only (the working manager follows in the next commit).
 */
public class AdlibManager {

	public AdlibManager(String adlibKey) {
	}

	public void onCreate(Activity activity) {
	}

	public void setAdlibTestMode(boolean testMode) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void requestAdDialog(Handler handler) {
	}

	public boolean isAvailableAdDialog() {
		return false;
	}

	public void showAdDialog(String left, String right, String message, String subMessage,
			AdlibDialogAdListener listener) {
	}

	public boolean isLoadedInterstitial() {
		return false;
	}

	public void loadFullInterstitialAd(Context context) {
	}

	public void showInterstitial(Handler handler) {
	}
}
