package com.elnoren.library.network;

/**
 * The server answered with no data where data was expected.
 */
public class ApiDataEmptyException extends Exception {

    public ApiDataEmptyException() {
        super("接口异常，数据为空");
    }

    public ApiDataEmptyException(String message) {
        super(message);
    }
}
