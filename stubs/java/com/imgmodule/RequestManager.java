/*
 * A small replacement for the com.imgmodule request manager (the library is not served): it starts
 * requests for a URL or a drawable resource id, which Glide 4.16.0 loads.
 */
package com.imgmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** A request for an image URL (an empty or unusable URL fails through the listener). */
    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }

    /** A request for a drawable resource (a bitmap, e.g. a PNG). */
    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<>(context, resourceId);
    }
}
