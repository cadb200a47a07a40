/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. A full-screen interstitial: loadAd fills it at once (posted on
 * the main thread, OnInterstitialLoaded); showAd shows the plain placeholder (OnInterstitialOpened) and its
 * close reports OnInterstitialClosed(0); showAd with nothing loaded reports OnInterstitialOpenFailed. The
 * custom extra "endingText" is shown on the placeholder. With AdPlaceholder.fill off, loadAd reports
 * OnInterstitialReceiveFailed instead.
 */
package com.igaworks.ssp.part.interstitial;

import android.content.Context;
import android.graphics.Color;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialLoadEventCallbackListener;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialShowEventCallbackListener;

import java.util.HashMap;

import standin.AdPlaceholder;

public class AdPopcornSSPInterstitialAd {

    private final Context context;
    private String placementId;
    private HashMap<String, Object> customExtras = new HashMap<>();
    private IInterstitialLoadEventCallbackListener loadListener;
    private IInterstitialShowEventCallbackListener showListener;
    private boolean loaded;

    public AdPopcornSSPInterstitialAd(Context context) {
        this.context = context;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setCustomExtras(HashMap<String, Object> extras) {
        customExtras = extras;
    }

    public void setInterstitialLoadEventCallbackListener(IInterstitialLoadEventCallbackListener listener) {
        loadListener = listener;
    }

    public void setInterstitialShowEventCallbackListener(IInterstitialShowEventCallbackListener listener) {
        showListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (!AdPlaceholder.fill) {
                    if (loadListener != null) loadListener.OnInterstitialReceiveFailed(new SSPErrorCode(SSPErrorCode.NO_AD, "no fill"));
                    return;
                }
                loaded = true;
                if (loadListener != null) loadListener.OnInterstitialLoaded();
            }
        });
    }

    public void showAd() {
        if (!loaded) {
            if (showListener != null) {
                showListener.OnInterstitialOpenFailed(new SSPErrorCode(SSPErrorCode.NOT_LOADED, "no ad loaded"));
            }
            return;
        }
        loaded = false;
        Object ending = customExtras.get("endingText");
        String label = "Interstitial " + placementId + (ending != null ? "\n" + ending : "");
        AdPlaceholder.show(context, label, Color.rgb(0x00, 0x79, 0x6B), new Runnable() {
            @Override
            public void run() {
                if (showListener != null) showListener.OnInterstitialClosed(0);
            }
        });
        if (showListener != null) showListener.OnInterstitialOpened();
    }
}
