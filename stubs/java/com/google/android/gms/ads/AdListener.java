/*
 * Stand-in for Google Mobile Ads (play-services-ads with the old InterstitialAd API, not served in that form):
 * a plain replacement, no network. What an ad reports; every method does nothing unless
 * overridden.
 */
package com.google.android.gms.ads;

/**
 * Lacks onAdFailedToLoad, which the real class has.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
