/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: a request that carries its parameters
 * as a form body (application/x-www-form-urlencoded).
 */
package com.starstudio.frame.net.request.base;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class BodyRequest<R extends BodyRequest> extends RequestAbstract<String, R> {

    public BodyRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest() {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return null;
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) body.add(e.getKey(), v);
        }
        return new Request.Builder().url(httpUrl).headers(buildHeaders())
                .method(getMethod().name(), body.build()).build();
    }
}
