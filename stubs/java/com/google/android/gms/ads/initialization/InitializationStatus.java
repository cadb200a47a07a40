/*
 * Stand-in for Google Mobile Ads (play-services-ads with the old InterstitialAd API, not served in that form):
 * a plain replacement, no network. The status handed to OnInitializationCompleteListener.
 */
package com.google.android.gms.ads.initialization;

/**
 * Declares nothing, unlike the real getAdapterStatusMap().
 */
public interface InitializationStatus {
}
