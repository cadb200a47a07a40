/*
 * Listener for an interstitial ad: load result, clicks as Key.INTERSTITIAL_KEYCODE, opening,
 * closing.
 */
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

public interface iFenneraInterstitialAdCallback {
    void onLoadedAdInfo(boolean isSuccess, String message);

    void onClickEvent(Key.INTERSTITIAL_KEYCODE code);

    void onOpened();

    void onClosed();
}
