/*
 * Fetches a reply in the background and builds a TData from its JSON envelope by hand, using the
 * static parse, which other code can also call on text it already has. loadInBackground catches
 * anything that load or parse throws and returns result 0 with errorMsg instead. It then stores
 * the raw text on whichever TData it returns. The payload is typed by dataClass, and String and
 * JSONObject are handled without the JSON parser.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;

import org.json.JSONObject;

import json.JsonParser;

/**
 * Loads the request that args describe (see {@link DataLoader#load}) and parses the reply as
 * TData&lt;T&gt;. Never delivers null: a failure is result 0 with errorMsg.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private final Bundle args;
    private final Class<T> dataClass;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.dataClass = dataClass;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TData<T> loadInBackground() {
        String json = null;
        TData<T> data;
        try {
            json = DataLoader.load(args);
            data = parse(json, dataClass);
        } catch (Exception e) {
            e.printStackTrace();
            data = new TData<>();
            data.setResult(0);
            data.setErrorMsg(TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
        // This is set on both paths: the value is null when the request itself threw, and the raw
        // text when only parsing failed.
        data.setJson(json);
        return data;
    }

    /**
     * {result, msg, errorMsg, data}: data as dataClass (its JSON text for String, a JSONObject
     * for JSONObject).
     */
    @SuppressWarnings("unchecked")
    public static <T> TData<T> parse(String json, Class<T> dataClass) throws Exception {
        if (TextUtils.isEmpty(json)) {
            throw new Exception("接口异常，数据为空");
        }
        JSONObject object = new JSONObject(json);
        TData<T> data = new TData<>();
        // optInt accepts numbers and numeric text, so "1" gives 1. A boolean result falls back to
        // optBoolean, so true gives 1, while false or a missing key gives 0.
        data.setResult(object.optInt("result", object.optBoolean("result") ? 1 : 0));
        // Any present msg value becomes text, so a number 5 is stored as "5".
        data.setMsg(object.opt("msg") == null ? null : String.valueOf(object.opt("msg")));
        data.setErrorMsg(object.optString("errorMsg", null));
        Object value = object.opt("data");
        if (value != null && value != JSONObject.NULL && dataClass != null) {
            if (dataClass == String.class) {
                data.setData((T) value.toString());
            } else if (dataClass == JSONObject.class) {
                // A JSONArray value cannot become a JSONObject. That throws, and loadInBackground
                // then reports result 0.
                data.setData((T) (value instanceof JSONObject ? value : new JSONObject(value.toString())));
            } else {
                data.setData(JsonParser.getInstance().fromJson(value.toString(), dataClass));
            }
        }
        return data;
    }
}
