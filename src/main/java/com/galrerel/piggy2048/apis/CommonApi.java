package com.galrerel.piggy2048.apis;

import android.content.Context;

import com.galrerel.piggy2048.common.LogUtils;
import com.starstudio.frame.net.request.base.RequestAbstract;

/**
 * What every request to the game's server shares. The server takes no common header or URL
 * parameter beyond those each call sets itself, so the request passes through unchanged; an error
 * answer is logged (each call reads status, error and msg into its own API object).
 */
public class CommonApi<R extends RequestAbstract> {
    private static final String TAG = CommonApi.class.getSimpleName();

    public void init(Context context) {
    }

    /**
     * Returns the request unchanged, so calls can chain through it.
     */
    public R getHeaders(R request) {
        return request;
    }

    public R getCommonParams(R request) {
        return request;
    }

    public void errorStatusProcess(Context context, int errorCode, String errorMsg, String result) {
        // Only logs; each call still handles the error itself.
        LogUtils.e("parse", TAG, errorCode + ":" + errorMsg + " " + result);
    }
}
