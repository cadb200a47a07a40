/*
 * Stand-in for Google Mobile Ads (play-services-ads with the old InterstitialAd API, not served in that form):
 * a plain replacement, no network. An interstitial: loadAd fills it at once (posted on the
 * main thread, onAdLoaded); show shows the plain placeholder (onAdOpened) and its close reports onAdClosed.
 * With AdPlaceholder.fill off, loadAd leaves it unloaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import standin.AdPlaceholder;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                // With no fill nothing is reported, while the real SDK calls onAdFailedToLoad.
                if (!AdPlaceholder.fill) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdPlaceholder.show(context, "Interstitial " + adUnitId, Color.rgb(0xC6, 0x28, 0x28), new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        });
        if (listener != null) listener.onAdOpened();
    }
}
