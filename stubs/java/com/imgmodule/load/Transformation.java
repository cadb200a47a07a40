/*
 * A small replacement for the com.imgmodule transformation type (the library is not served): what
 * RequestBuilder.transform takes. It is run by Glide 4.16.0 on its decode thread after the image is sampled
 * down; it may return the same bitmap or a new one.
 */
package com.imgmodule.load;

import android.graphics.Bitmap;

public interface Transformation {

    Bitmap transform(Bitmap source);
}
