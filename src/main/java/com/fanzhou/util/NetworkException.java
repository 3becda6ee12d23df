package com.fanzhou.util;

/**
 * A request that reached the server but did not succeed (for example a status other than 200).
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
