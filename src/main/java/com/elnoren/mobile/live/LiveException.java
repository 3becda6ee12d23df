package com.elnoren.mobile.live;

/**
 * A live or replay can't be started (its parameters are missing); callers log the message.
 */
public class LiveException extends Exception {

    public LiveException(String message) {
        super(message);
    }
}
