package com.elnoren.mobile.dalnetia.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * How one cloud upload goes: the parameters sent with it as headers (params), the upload and crc
 * addresses of another upload service (uploadConfigs; empty: the cloud disk's own) and the
 * timeouts in milliseconds.
 */
public class CloudUploadConfig {
    /** No limit unless set, the same as an upload without a config. */
    public static final int DEFAULT_TIMEOUT = Integer.MAX_VALUE;

    private final Map<String, Object> params = new HashMap<>();
    private final Map<String, Object> uploadConfigs = new HashMap<>();
    private int readTimeOut = DEFAULT_TIMEOUT;
    private int writeTimeOut = DEFAULT_TIMEOUT;

    public void putRequestParams(String key, String value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getUploadConfigs() {
        return uploadConfigs;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public int getWriteTimeOut() {
        return writeTimeOut;
    }

    public void setWriteTimeOut(int writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }
}
