/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: what a caller hears of one request, all
 * on the main thread. showloadingUI before it is sent, cancleloadingUI when it has ended, then onResponse
 * (the server answered) or onErrorResponse (no answer: no connection, bad URL or an HTTP error status).
 */
package com.starstudio.frame.net.extend.imp;

import com.starstudio.frame.net.request.base.RequestAbstract;

public interface OnCallBackListener<T> {

    void showloadingUI(RequestAbstract<String, ? extends RequestAbstract> request);

    void cancleloadingUI();

    void onResponse();

    void onErrorResponse();
}
