/*
 * Stand-in for Google Mobile Ads (play-services-ads with the old InterstitialAd API, not served in that form):
 * a plain replacement, no network. initialize reports completion at once (posted on the main
 * thread).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.AdPlaceholder;

public class MobileAds {

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus() {
                    });
                }
            }
        });
    }
}
