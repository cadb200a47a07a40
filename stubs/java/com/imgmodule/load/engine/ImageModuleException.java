/*
 * A small replacement for the com.imgmodule load exception (the library is not served): why a load failed,
 * wrapping Glide's exception.
 */
package com.imgmodule.load.engine;

public class ImageModuleException extends Exception {

    public ImageModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
