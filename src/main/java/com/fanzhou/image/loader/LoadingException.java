package com.fanzhou.image.loader;

/**
 * Why an image could not be loaded; the cause is the error of the load.
 */
public class LoadingException extends Exception {

    public LoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
