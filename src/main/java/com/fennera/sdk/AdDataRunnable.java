/*
 * Runs on the main thread with fetched ad JSON and decides what to do with it. In preload mode it
 * either starts mediation, whose events come back through MediationCallback, or caches the JSON in
 * shared preferences with a timestamp that loadAd(boolean) later checks for expiry. Outside
 * preload mode it renders the ad at once and then empties the cache.
 */
package com.fennera.sdk;

import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;

import org.json.JSONObject;

class AdDataRunnable implements Runnable {
    final AdDataCallback callback;
    final JSONObject adData;

    AdDataRunnable(AdDataCallback callback, JSONObject adData) {
        this.callback = callback;
        this.adData = adData;
    }

    @Override
    public void run() {
        if (callback.preload) {
            // Key.isMediation picks the branch. The manager is kept on the dialog so that later
            // script or page failures can call its next() to move to the following adapter.
            if (Key.isMediation) {
                callback.dialog.mediationManager = new MediationManager(callback.dialog.mContext, adData, callback.dialog.mAdType);
                callback.dialog.mediationManager.LoadMediation(new MediationCallback(this));
            }
            else {
                // An empty answer object is no fill.
                if (adData.length() == 0) {
                    LogPrint.d("Interstitial getFenneraAdData1 nofill");
                    if (callback.dialog.mInterstitialAdCallback != null && !callback.dialog.isFail) {
                        callback.dialog.isFail = true;
                        callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                } else {
                    SpManager.setString(callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", adData.toString());
                    SpManager.setLong(callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                    // Dropping any earlier adapter makes show() and isLoaded() rely on the cached
                    // JSON instead of a stale adapter.
                    callback.dialog.mInterstitialAdapter = null;
                    LogPrint.d("Interstitial getFenneraAdData1 onLoadedAdInfo");
                    if (callback.dialog.mInterstitialAdCallback != null && !callback.dialog.isSuccess) {
                        callback.dialog.isSuccess = true;
                        callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
                    }
                }
            }
        } else {
            callback.dialog.updateUI(adData, false);
            // Emptied after rendering so that isLoaded() and a later show() do not pick up the ad
            // that is already on screen.
            SpManager.setString(callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        }
    }
}
