/*
 * A small replacement for the com.imgmodule request listener (the library is not served). Both methods are
 * called on the main thread; returning false lets the image (or the failure) go on to the view.
 */
package com.imgmodule.request;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.target.Target;

public interface RequestListener<R> {

    boolean onLoadFailed(ImageModuleException e, Object model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
