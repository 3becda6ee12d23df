package com.fanzhou.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one address on its own thread: a GET, or a form POST when fields are given. The raw reply
 * goes into a Result (status 1 when there was a reply) and the listener parses it on that same
 * thread.
 */
public class DataLoadThread extends Thread {

    private final Context context;
    private final int id;
    private final String url;
    private final Map<String, String> fields;
    private OnCompleteListener onCompleteListener;

    public DataLoadThread(Context context, int id, String url) {
        this(context, id, url, null);
    }

    @SuppressWarnings("unchecked")
    public DataLoadThread(Context context, int id, String url, HashMap fields) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.id = id;
        this.url = url;
        this.fields = fields;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /** Starts the request. */
    public void loadData() {
        start();
    }

    @Override
    public void run() {
        Result result = new Result();
        boolean success = false;
        try {
            String raw = fields == null ? HttpUtils.fetchString(url) : HttpUtils.post(url, fields, null);
            result.setRawData(raw);
            if (TextUtils.isEmpty(raw)) {
                DataParser.processError(context, result, null, "接口异常，数据为空");
            } else {
                result.setStatus(1);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DataParser.processError(context, result, e, null);
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(context, success, id, result);
        }
    }

    /** Handles the reply on the loading thread. */
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, boolean isSuccess, int id, Result result);
    }
}
