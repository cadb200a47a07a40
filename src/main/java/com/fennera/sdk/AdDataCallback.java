/*
 * Receives the result of an ad-data fetch for an InterstitialDialog. On success the JSON goes to
 * an AdDataRunnable posted to the main looper, together with this object's preload flag. On
 * failure the listener hears the message once, through the dialog's isFail guard, and the dialog
 * is dismissed.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import org.json.JSONObject;

class AdDataCallback implements iFenneraCommonAdCallback {
    final InterstitialDialog dialog;
    final boolean preload;
    AdDataCallback(InterstitialDialog dialog, boolean preload) {
        this.dialog = dialog;
        this.preload = preload;
    }

    @Override
    public void onLoadedFenneraAdData(boolean isSuccess, JSONObject data, String failMsg) {
        // Posting to the main looper is needed because the runnable touches dialog views and the
        // listener, while this callback may arrive on another thread.
        if (isSuccess)
            new Handler(Looper.getMainLooper()).post(new AdDataRunnable(this, data));
        else {
            if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
                dialog.isFail = true;
                dialog.mInterstitialAdCallback.onLoadedAdInfo(false, failMsg);
            }
            dialog.dismiss();
        }
    }
}
