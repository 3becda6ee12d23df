package com.elnoren.library.network;

/**
 * The server answered, but reported that the call failed.
 */
public class ApiException extends Exception {

    public ApiException() {
        super("接口异常");
    }

    public ApiException(String message) {
        super(message);
    }
}
