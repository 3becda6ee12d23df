package com.fanzhou.loader;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import json.JsonParser;

/**
 * Parses a loader's raw reply ({result, msg, errorMsg, data}) into the {@link Result}: status is
 * the reply's result, message its msg (errorMsg when it failed), data the parsed value. A reply
 * that can't be parsed gives status 0 and a message.
 */
public class DataParser {

    /** The type raw&lt;args&gt;, for Gson. */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /** Reads result and message; returns the reply, or null after setting the error. */
    private static JSONObject parseHead(Context context, Result result) {
        String raw = result.getRawData();
        if (TextUtils.isEmpty(raw)) {
            processError(context, result, null, "接口异常，数据为空");
            return null;
        }
        try {
            JSONObject json = new JSONObject(raw);
            int status = json.optInt("result", json.optBoolean("result") ? 1 : 0);
            result.setStatus(status);
            String msg = json.optString("msg", null);
            String errorMsg = json.optString("errorMsg", null);
            if (status != 1 && !TextUtils.isEmpty(errorMsg)) {
                result.setMessage(errorMsg);
            } else if (json.opt("msg") instanceof String) {
                result.setMessage(msg);
            } else {
                result.setMessage(errorMsg);
            }
            return json;
        } catch (Exception e) {
            processError(context, result, e, null);
            return null;
        }
    }

    public static void parseResultStatus(Context context, Result result) {
        parseHead(context, result);
    }

    /** data (an object) as clazz. */
    public static void parseObject(Context context, Result result, Class<?> clazz) {
        parseValue(context, result, clazz, "data");
    }

    /** msg (an object) as clazz. */
    public static void parseMsgObject(Context context, Result result, Class<?> clazz) {
        parseValue(context, result, clazz, "msg");
    }

    private static void parseValue(Context context, Result result, Class<?> clazz, String key) {
        JSONObject json = parseHead(context, result);
        if (json == null || result.getStatus() != 1) {
            return;
        }
        try {
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                result.setData(null);
            } else if (clazz == String.class) {
                result.setData(value.toString());
            } else {
                result.setData(JsonParser.getInstance().fromJson(value.toString(), clazz));
            }
        } catch (Exception e) {
            processError(context, result, e, null);
        }
    }

    /** data as a {@link ListData} of clazz ({list, allCount, page, pageCount, ...}). */
    public static void parseList(Context context, Result result, Class<?> clazz) {
        JSONObject json = parseHead(context, result);
        if (json == null || result.getStatus() != 1) {
            return;
        }
        try {
            JSONObject data = json.optJSONObject("data");
            ListData listData = data == null ? new ListData()
                    : (ListData) JsonParser.getInstance().fromJson(data.toString(), type(ListData.class, clazz));
            if (listData.getList() == null) {
                listData.setList(new ArrayList());
            }
            result.setData(listData);
        } catch (Exception e) {
            processError(context, result, e, null);
        }
    }

    /** data as a List of clazz: data itself when it is an array, else its "list". */
    public static void parseList3(Context context, Result result, Class<?> clazz) {
        JSONObject json = parseHead(context, result);
        if (json == null || result.getStatus() != 1) {
            return;
        }
        try {
            Object data = json.opt("data");
            JSONArray array = null;
            if (data instanceof JSONArray) {
                array = (JSONArray) data;
            } else if (data instanceof JSONObject) {
                array = ((JSONObject) data).optJSONArray("list");
            }
            List list = array == null ? new ArrayList()
                    : (List) JsonParser.getInstance().fromJson(array.toString(), type(ArrayList.class, clazz));
            result.setData(list);
        } catch (Exception e) {
            processError(context, result, e, null);
        }
    }

    /** Marks the result failed, with the exception's message or else the given one; returns it. */
    public static Result processError(Context context, Result result, Exception e, String message) {
        result.setStatus(0);
        if (e != null) {
            String m = e.getMessage();
            result.setMessage(TextUtils.isEmpty(m) ? e.getClass().getSimpleName() : m);
        } else {
            result.setMessage(message);
        }
        return result;
    }
}
