/*
 * Loads a reply in the background and reads its envelope by hand: result, errorMsg, and the
 * payload, which comes from msg instead of data. The payload is converted to msgClass, or kept as
 * text when msgClass is String. The TMsg is created before the request, so a failure overwrites
 * result and errorMsg on that same object and returns it rather than null.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TMsg;

import org.json.JSONObject;

import json.JsonParser;

/**
 * Loads the request that args describe (see {@link DataLoader#load}) and parses the reply as
 * TMsg&lt;T&gt;, whose value is in "msg". A failure is result 0 with errorMsg.
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {

    private final Bundle args;
    private final Class<T> msgClass;

    public MsgLoader(Context context, Bundle args, Class<T> msgClass) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.msgClass = msgClass;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TMsg<T> loadInBackground() {
        TMsg<T> data = new TMsg<>();
        try {
            String json = DataLoader.load(args);
            if (TextUtils.isEmpty(json)) {
                throw new Exception("接口异常，数据为空");
            }
            JSONObject object = new JSONObject(json);
            // A number or numeric text is used as it is. A boolean result gives 1 for true, and a
            // missing result gives 0.
            data.setResult(object.optInt("result", object.optBoolean("result") ? 1 : 0));
            data.setErrorMsg(object.optString("errorMsg", null));
            Object value = object.opt("msg");
            // An absent msg, or a JSON null msg, leaves msg null even when the result is
            // successful.
            if (value != null && value != JSONObject.NULL) {
                data.setMsg(msgClass == String.class ? (T) value.toString()
                        : JsonParser.getInstance().fromJson(value.toString(), msgClass));
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.setResult(0);
            data.setErrorMsg(TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
        return data;
    }
}
