/*
 * Receives one result of loading ad data: success flag, JSON data, failure message.
 */
package com.fennera.sdk.callback;

import org.json.JSONObject;

public interface iFenneraCommonAdCallback {
    void onLoadedFenneraAdData(boolean isSuccess, JSONObject data, String failMsg);
}
