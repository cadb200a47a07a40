/*
 * A small replacement for the com.httpmodule response body of the fennera SDK (the library is not served): the
 * body of an OkHttp 4.12 response.
 */
package com.httpmodule;

import java.io.IOException;

public class ResponseBody {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** The whole body as text (UTF-8 unless the response names a charset); it can be read once. */
    public String string() throws IOException {
        return body.string();
    }
}
