/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: a GET request; its parameters are
 * appended to the URL's query.
 */
package com.starstudio.frame.net.request;

import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.base.RequestAbstract;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends RequestAbstract<String, GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Request generateRequest() {
        HttpUrl httpUrl = urlWithParams();
        if (httpUrl == null) return null;
        return new Request.Builder().url(httpUrl).headers(buildHeaders()).get().build();
    }
}
