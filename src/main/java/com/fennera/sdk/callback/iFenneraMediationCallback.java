/*
 * Listener for mediated ads: loaded data with its AdapterObject, the adapter, load failure,
 * cancel, click, close, impression, app finish.
 */
package com.fennera.sdk.callback;

import com.fennera.manager.AdapterObject;

public interface iFenneraMediationCallback {
    void onLoadedAdData(String adData, AdapterObject adapter);

    void onAdAdapter(AdapterObject adapter);

    void onAdFailedToLoad(String error);

    void onAdCancel();

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    void onAppFinish();
}
