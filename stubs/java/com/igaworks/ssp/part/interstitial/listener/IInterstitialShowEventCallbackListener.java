/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. What an interstitial reports when shown. closeType is 0
 * when the user closed it.
 */
package com.igaworks.ssp.part.interstitial.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IInterstitialShowEventCallbackListener {

    void OnInterstitialOpened();

    void OnInterstitialOpenFailed(SSPErrorCode errorCode);

    void OnInterstitialClosed(int closeType);

    void OnInterstitialClicked();
}
