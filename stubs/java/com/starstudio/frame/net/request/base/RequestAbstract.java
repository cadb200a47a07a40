/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: one request being built (URL, headers,
 * parameters), turned into an OkHttp request by its subclass. T is the type of the response body (String),
 * R the concrete request type, so the builder methods chain.
 */
package com.starstudio.frame.net.request.base;

import com.starstudio.frame.net.model.HttpMethod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class RequestAbstract<T, R extends RequestAbstract> {

    protected String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public RequestAbstract(String url) {
        this.url = url;
    }

    public abstract HttpMethod getMethod();

    /** Builds the OkHttp request from the URL, the headers and the parameters. */
    public abstract Request generateRequest();

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        return params(key, value, true);
    }

    /** isReplace (true when left out): the value replaces any earlier value of the key, else it is added beside it. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return (R) this;
        boolean replace = isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    /** Moves the parameters given so far into the URL's query (the framework's URL parameters). */
    public void paramsToUrl() {
        if (params.isEmpty()) return;
        HttpUrl withParams = urlWithParams();
        if (withParams != null) url = withParams.toString();
        params.clear();
    }

    protected Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) builder.add(e.getKey(), e.getValue());
        return builder.build();
    }

    /** The URL with the parameters appended to its query (null when the URL is not an http(s) URL). */
    protected HttpUrl urlWithParams() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) return null;
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) builder.addQueryParameter(e.getKey(), v);
        }
        return builder.build();
    }
}
