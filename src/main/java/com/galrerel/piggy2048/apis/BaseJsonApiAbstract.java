/*
 * Adapts the framework's BaseJsonRequestAbstract to this app by delegating headers, common URL
 * parameters and error-status handling to a CommonApi created for each request object. Subclasses
 * supply the URL, HTTP method and response parsing. baseUrl is empty and the subclasses return
 * complete URLs from getRequestUrl. getParams passes the request through untouched so subclasses
 * can call super and then add their own values.
 */
package com.galrerel.piggy2048.apis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.extend.req.BaseJsonRequestAbstract;
import com.starstudio.frame.net.request.base.RequestAbstract;

public abstract class BaseJsonApiAbstract<T, R extends RequestAbstract> extends BaseJsonRequestAbstract<T, R> {

    protected CommonApi<R> commonApi;

    public BaseJsonApiAbstract(Context context) {
        // Each anonymous request builds and initialises its own CommonApi with the constructor's
        // context.
        commonApi = new CommonApi<>();
        commonApi.init(context);
    }

    /**
     * Returns true for a connected or connecting active network, and false when there is no active
     * network.
     */
    public boolean isConnectNet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public R postRequest(final Context context, final OnCallBackListener<T> listener) {
        return super.postRequest(context, listener);
    }


    @Override
    public R getHeaders(R request) {
        return commonApi.getHeaders(request);
    }

    @Override
    public R getUrlParams(R request) {
        return commonApi.getCommonParams(request);
    }

    @Override
    public void errorStatusProcess(Context context, int errorCode, String errorMsg) {
        // result is the field inherited from the framework base class and is passed along with the
        // error details.
        commonApi.errorStatusProcess(context, errorCode, errorMsg, result);
    }

    @Override
    public String baseUrl() {
        return "";
    }

    @Override
    public R getParams(R request) {
        return request;
    }

}
