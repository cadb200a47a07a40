/*
 * Shows AdController's banner view when an ad arrives and hides it with GONE when loading fails,
 * logging the error; clicks are ignored. It reads adViewBannerIgwa each time a callback fires, so
 * the field must be set before loadAd, as showBanner does.
 */
package com.galrerel.piggy2048.utils;

import android.util.Log;
import android.view.View;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

class AdBannerListener implements IBannerEventCallbackListener  {
    final AdController adController;

    AdBannerListener(AdController adController) {
        this.adController = adController;
    }

    @Override
    public void OnBannerAdReceiveSuccess() {
        Log.d("ad", "igwax banner ok: ");
        adController.adViewBannerIgwa.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnBannerAdReceiveFailed(SSPErrorCode errorCode) {
        adController.adViewBannerIgwa.setVisibility(View.GONE);
        Log.d("ad", "igwax banner error: " + errorCode.getErrorMessage() );
    }

    @Override
    public void OnBannerAdClicked() {

    }
}
