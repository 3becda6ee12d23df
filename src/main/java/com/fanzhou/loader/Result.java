package com.fanzhou.loader;

/**
 * What a loader hands back: the raw reply (rawData), and once parsed, the status (1 = success),
 * a message and the data.
 */
public class Result<T> {
    private int status;
    private String message;
    private T data;
    private String rawData;

    public int getStatus() {
        return status;
    }

    /** The status under its other name: 1 = success. */
    public int getResult() {
        return status;
    }

    public void setResult(int result) {
        this.status = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
