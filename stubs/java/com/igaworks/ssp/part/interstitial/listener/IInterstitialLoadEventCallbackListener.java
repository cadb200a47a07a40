/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. What an interstitial reports about its load.
 */
package com.igaworks.ssp.part.interstitial.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IInterstitialLoadEventCallbackListener {

    void OnInterstitialLoaded();

    void OnInterstitialReceiveFailed(SSPErrorCode errCode);
}
