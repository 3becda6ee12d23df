package com.elnoren.library.network;

import java.io.IOException;

/**
 * The server failed the request (an HTTP error); code is the HTTP status when known.
 */
public class ServerException extends IOException {

    private final int code;

    public ServerException(String message) {
        super(message == null || message.isEmpty() ? "服务异常，请稍后再试" : message);
        this.code = 0;
    }

    public ServerException(int code) {
        super("服务异常，请稍后再试(" + code + ")");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
