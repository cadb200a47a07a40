/*
 * A small replacement for the com.imgmodule image loader that the fennera SDK calls (the library is not served):
 * only the members its callers use. The work is handed to Glide 4.16.0.
 */
package com.imgmodule;

import android.content.Context;

public final class ImageModule {

    private ImageModule() {
    }

    /** The request manager for a context: load(...) starts a request. */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
