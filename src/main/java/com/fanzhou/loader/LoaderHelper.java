package com.fanzhou.loader;

import android.content.Context;

import app.net.util.HttpHelper;

/**
 * Runs one GET synchronously (call off the main thread) and wraps the body in a {@link Result}: raw data set,
 * status 0 with a network message when nothing came back. Callers parse the status with {@link DataParser}.
 */
public class LoaderHelper {

    public Result load(Context context, String url) {
        Result result = new Result();
        String body = null;
        try {
            body = HttpHelper.fetchString(url);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        result.setRawData(body);
        if (body == null || body.trim().isEmpty()) {
            result.setStatus(0);
            if (result.getMessage() == null) {
                result.setMessage(app.net.http2.HttpHelper.isNetworkConnected(context) ? "请求失败" : "网络连接不可用");
            }
        }
        return result;
    }
}
