/*
 * A small replacement for the com.imgmodule target type (the library is not served): what an image is loaded
 * into (here always an ImageView); callers only pass it on.
 */
package com.imgmodule.request.target;

public interface Target<R> {
}
