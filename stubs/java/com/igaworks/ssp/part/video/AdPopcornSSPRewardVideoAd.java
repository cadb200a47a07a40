/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. A reward video: loadAd fills it at once (posted on the main
 * thread, OnRewardVideoAdLoaded); showAd shows the plain placeholder (OnRewardVideoAdOpened), and closing it
 * reports OnRewardVideoPlayCompleted then OnRewardVideoAdClosed; showAd with nothing loaded reports
 * OnRewardVideoAdOpenFalied. With AdPlaceholder.fill off, loadAd reports OnRewardVideoAdLoadFailed a second
 * later, as a network answer would come.
 */
package com.igaworks.ssp.part.video;

import android.content.Context;
import android.graphics.Color;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

import standin.AdPlaceholder;

public class AdPopcornSSPRewardVideoAd {

    /** How long a load that does not fill takes to fail. */
    private static final long NO_FILL_MS = 1000;

    private final Context context;
    private String placementId;
    private IRewardVideoAdEventCallbackListener listener;
    private boolean ready;

    public AdPopcornSSPRewardVideoAd(Context context) {
        this.context = context;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        if (!AdPlaceholder.fill) {
            AdPlaceholder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.OnRewardVideoAdLoadFailed(new SSPErrorCode(SSPErrorCode.NO_AD, "no fill"));
                }
            }, NO_FILL_MS);
            return;
        }
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) listener.OnRewardVideoAdLoaded();
            }
        });
    }

    public void showAd() {
        if (!ready) {
            if (listener != null) listener.OnRewardVideoAdOpenFalied();
            return;
        }
        ready = false;
        AdPlaceholder.show(context, "Reward video " + placementId, Color.rgb(0x6A, 0x1B, 0x9A), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnRewardVideoPlayCompleted(1, false);
                    listener.OnRewardVideoAdClosed();
                }
            }
        });
        if (listener != null) listener.OnRewardVideoAdOpened();
    }
}
