/*
 * A small replacement for the com.httpmodule call of the fennera SDK (the library is not served): one prepared,
 * not yet started HTTP request, handed to OkHttp 4.12. Build it from an OkHttp call, e.g.
 * new Call(client.newCall(request)).
 */
package com.httpmodule;

import java.io.IOException;

public class Call {
    private final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }

    /** Runs the request on OkHttp's worker thread and answers the callback there (not on the main thread). */
    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call okCall, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call okCall, okhttp3.Response response) throws IOException {
                try (okhttp3.Response closing = response) {
                    callback.onResponse(Call.this, new FenneraResponse(closing));
                }
            }
        });
    }
}
