/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: a JSON request to a server, written from
 * the game's callers. postRequest builds the request of getCustomRequestType() for baseUrl() + getRequestUrl(),
 * lets the subclass add headers (getHeaders), URL parameters (getUrlParams: always sent in the query) and its
 * parameters (getParams: the query for GET, a form body for POST and PUT), and sends it through OkHttp off
 * the main thread. The answer is handled on the main thread:
 * - a body that is a JSON object goes to setResponseData(Context, JSONObject); when its "status" is false,
 *   errorStatusProcess(context, "error", "msg") follows; any other body goes to setResponseData(Context, String);
 *   then the listener's onResponse();
 * - no answer (connection failed, URL not http(s)) or an HTTP error status: errorStatusProcess(context, HTTP
 *   status or -1, message), then onErrorResponse().
 * The listener's cancleloadingUI() comes first in both cases. result holds the body of the last answer.
 */
package com.starstudio.frame.net.extend.req;

import android.content.Context;
import android.os.Handler;

import com.starstudio.frame.net.OkGo;
import com.starstudio.frame.net.extend.imp.OnCallBackListener;
import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.GetRequest;
import com.starstudio.frame.net.request.PostRequest;
import com.starstudio.frame.net.request.PutRequest;
import com.starstudio.frame.net.request.base.RequestAbstract;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseJsonRequestAbstract<T, R extends RequestAbstract> {

    /** The body of the last answer (null until one came). */
    public String result;

    public abstract String getRequestUrl();

    public abstract void setResponseData(Context context, JSONObject responseObject);

    public abstract void setResponseData(Context context, String response);

    public HttpMethod getCustomRequestType() {
        return HttpMethod.GET;
    }

    public String baseUrl() {
        return "";
    }

    public R getHeaders(R request) {
        return request;
    }

    public R getUrlParams(R request) {
        return request;
    }

    public R getParams(R request) {
        return request;
    }

    public void errorStatusProcess(Context context, int errorCode, String errorMsg) {
    }

    @SuppressWarnings("unchecked")
    public R postRequest(final Context context, final OnCallBackListener<T> listener) {
        String url = baseUrl() + getRequestUrl();
        RequestAbstract created;
        switch (getCustomRequestType()) {
            case POST:
                created = new PostRequest(url);
                break;
            case PUT:
                created = new PutRequest(url);
                break;
            default:
                created = new GetRequest(url);
                break;
        }
        R request = getHeaders((R) created);
        request = getUrlParams(request);
        request.paramsToUrl();
        request = getParams(request);

        if (listener != null) listener.showloadingUI(request);

        final Handler main = OkGo.getInstance().getDelivery();
        Request okRequest = request.generateRequest();
        if (okRequest == null) {
            final String msg = "bad url: " + request.getUrl();
            main.post(new Runnable() {
                @Override
                public void run() {
                    failed(context, listener, -1, msg);
                }
            });
            return request;
        }
        OkGo.getInstance().getOkHttpClient().newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        failed(context, listener, -1, String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                final boolean ok = response.isSuccessful();
                String text;
                try (ResponseBody body = response.body()) {
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final String bodyText = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            result = bodyText;
                            failed(context, listener, code, message);
                        } else {
                            answered(context, listener, bodyText);
                        }
                    }
                });
            }
        });
        return request;
    }

    private void answered(Context context, OnCallBackListener<T> listener, String body) {
        result = body;
        if (listener != null) listener.cancleloadingUI();
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            json = null;
        }
        if (json != null) {
            setResponseData(context, json);
            if (!json.optBoolean("status", true)) {
                errorStatusProcess(context, json.optInt("error"), json.optString("msg"));
            }
        } else {
            setResponseData(context, body);
        }
        if (listener != null) listener.onResponse();
    }

    private void failed(Context context, OnCallBackListener<T> listener, int code, String message) {
        if (listener != null) listener.cancleloadingUI();
        errorStatusProcess(context, code, message);
        if (listener != null) listener.onErrorResponse();
    }
}
