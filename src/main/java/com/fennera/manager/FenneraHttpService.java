/*
 * Builds GET calls on one lazily created OkHttp client with 10-second connect and read timeouts.
 * Each param is added as an encoded query parameter. The caller starts the returned Call itself,
 * with enqueue or execute.
 */
package com.fennera.manager;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The SDK's HTTP requests: a GET with the params added to the query string, not yet started. */
public class FenneraHttpService {
    private static OkHttpClient client;

    /**
     * synchronized, so two threads calling at once cannot each build a client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null)
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        return client;
    }

    public static Call get(Context context, String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException when url is not a valid http or https URL.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null)
            for (Map.Entry<String, String> param : params.entrySet())
                builder.addQueryParameter(param.getKey(), param.getValue());
        return client().newCall(new Request.Builder().url(builder.build()).get().build());
    }
}
