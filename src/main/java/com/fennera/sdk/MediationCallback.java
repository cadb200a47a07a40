/*
 * Receives mediation events for a preload started by AdDataRunnable and passes them to the
 * InterstitialDialog reached through runnable.callback.dialog. A native adapter is stored for
 * show(). Ad data is cached with a timestamp and then goes, by adapter name, to the bacon path,
 * the script WebView path or the plain JSON path. Success and failure reports in this class go
 * through the dialog's isSuccess and isFail flags.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.text.TextUtils;

import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONObject;

/**
 * Bridges mediation adapter events to the dialog's callback, where one is set.
 */
class MediationCallback implements iFenneraMediationCallback {
    /**
     * Held only to reach the dialog and its listener through runnable.callback.
     */
    final AdDataRunnable runnable;
    MediationCallback(AdDataRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAdAdapter(AdapterObject adapter) {
        // The cache is emptied so that isLoaded() and show() rely on the adapter instead of stale
        // JSON.
        SpManager.setString(runnable.callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        runnable.callback.dialog.mInterstitialAdapter = adapter;
        if(runnable.callback.dialog.mInterstitialAdCallback != null && !runnable.callback.dialog.isSuccess) {
            runnable.callback.dialog.isSuccess = true;
            runnable.callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
        }
    }

    @Override
    public void onAdCancel() {
        // Only onClosed is sent here; onAdClosed below also reports a CLOSE click first.
        if (runnable.callback.dialog.mInterstitialAdCallback != null)
            runnable.callback.dialog.mInterstitialAdCallback.onClosed();
    }

    @Override
    public void onAdFailedToLoad(String error) {
        if (runnable.callback.dialog.mInterstitialAdCallback != null && !runnable.callback.dialog.isFail) {
            runnable.callback.dialog.isFail = true;
            runnable.callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
        }
    }

    @Override
    public void onAdClicked() {
        if (runnable.callback.dialog.mInterstitialAdCallback != null)
            runnable.callback.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
    }

    @Override
    public void onAdClosed() {
        if (runnable.callback.dialog.mInterstitialAdCallback == null)
            return;
        runnable.callback.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
        runnable.callback.dialog.mInterstitialAdCallback.onClosed();
    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAppFinish() {

    }

    @Override
    public void onLoadedAdData(String adData, AdapterObject adapter) {
        if(runnable.callback.dialog.mInterstitialAdCallback == null) {
            LogPrint.d("Interstitial mInterstitialAdCallback null");
        }

        // Empty data, or data containing the marker string checked here, is treated as no fill.
        if (!TextUtils.isEmpty(adData) && !adData.contains("userid=exampleuser01")) {
            try {
                LogPrint.d("Interstitial getFenneraAdData adapter : "+adapter.getName());
                // Names are compared in lower case, so matching ignores the case of the adapter
                // name.
                if (adapter.getName().toLowerCase().equals("appbacon")) {
                    runnable.callback.dialog.mBarconSiteCode = adapter.getUnitId();
                    // loadBaconAd may only start a fetch: it caches the bacon entry and reports the
                    // result itself.
                    runnable.callback.dialog.loadBaconAd(adData);
                    return;
                }
                // Cached before dispatch so that show() finds it; loadAd(boolean) treats it as
                // expired after 360000 ms.
                SpManager.setString(runnable.callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", adData);
                SpManager.setLong(runnable.callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                if (adapter.getName().toLowerCase().equals("mbadapter") || adapter.getName().toLowerCase().equals("mbmixadapter")) {
                    // Script adapters render into the WebView; the 10 ms delay runs UpdateScriptUI
                    // as a later message on this thread's looper.
                    new Handler().postDelayed(new ScriptUiRunnable(this, adapter, adapter.getUnitId()), 10);
                } else {
                    JSONObject adResponse = new JSONObject(adData);
                    // A client length of 0 counts as no fill, and so does a missing length field,
                    // because optInt then returns 0. The cache is emptied and a showing dialog
                    // dismissed.
                    if (adResponse.getJSONArray("client").getJSONObject(0).optInt("length") == 0) {
                        LogPrint.d("Interstitial getFenneraAdData nofill");
                        SpManager.setString(runnable.callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                        if (runnable.callback.dialog.mInterstitialAdCallback != null && !runnable.callback.dialog.isFail) {
                            runnable.callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                            runnable.callback.dialog.isFail = true;
                        }

                        if (runnable.callback.dialog.isShowing())
                            runnable.callback.dialog.dismiss();
                        return;
                    }
                    LogPrint.d("Interstitial getFenneraAdData onLoadedAdInfo");
                    if (runnable.callback.dialog.mInterstitialAdCallback != null && !runnable.callback.dialog.isSuccess) {
                        runnable.callback.dialog.isSuccess = true;
                        runnable.callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
                    }
                    // A dialog that is already showing gets the new content at once; otherwise the
                    // data waits in the cache for show().
                    if (runnable.callback.dialog.isShowing())
                        runnable.callback.dialog.updateUI(adResponse, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse or render error empties the cache so that broken data is not shown
                // later.
                SpManager.setString(runnable.callback.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                if (runnable.callback.dialog.mInterstitialAdCallback != null && !runnable.callback.dialog.isFail) {
                    runnable.callback.dialog.isFail = true;
                    runnable.callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
            }

            // Reached after the script path, the plain path and caught errors; the bacon and
            // no-fill returns skip it. Clearing the adapter makes show() use cached data.
            runnable.callback.dialog.mInterstitialAdapter = null;
        } else {
            if (runnable.callback.dialog.mInterstitialAdCallback != null && !runnable.callback.dialog.isFail) {
                runnable.callback.dialog.isFail = true;
                runnable.callback.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            if (runnable.callback.dialog.isShowing())
                runnable.callback.dialog.dismiss();
        }
    }
}
