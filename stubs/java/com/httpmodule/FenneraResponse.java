/*
 * A small replacement for the com.httpmodule response of the fennera SDK (the library is not served): an OkHttp
 * 4.12 response seen through the members the SDK calls.
 */
package com.httpmodule;

public class FenneraResponse {
    private final okhttp3.Response response;

    FenneraResponse(okhttp3.Response response) {
        this.response = response;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    /** The HTTP reason phrase. */
    public String message() {
        return response.message();
    }

    public ResponseBody body() {
        return response.body() == null ? null : new ResponseBody(response.body());
    }
}
