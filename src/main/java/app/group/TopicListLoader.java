/*
 * Fetches JSON through DataLoader with the given args and builds a TTopicDataList from it. The
 * list holds the result code, msg and errorMsg, plus the "data" object, which Gson parses into a
 * Page of the given item class. Every start forces a new load. Any failure (an empty response, bad
 * JSON or a parse error) still returns a list, with result 0 and an error message.
 */
package app.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.elnoren.mobile.group.TTopicDataList;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import json.JsonParser;

/**
 * Loads a paged list (the args' "url", as DataLoader fetches it) into a TTopicDataList whose items
 * are of the given class; a failure gives result 0 with its message.
 */
public class TopicListLoader<T> extends AsyncTaskLoader<TTopicDataList<T>> {

    private final Bundle args;
    private final Class<T> itemClass;

    public TopicListLoader(Context context, Bundle args, Class<T> itemClass) {
        super(context);
        // A null args is replaced by an empty Bundle, so DataLoader.load is never handed null.
        this.args = args == null ? new Bundle() : args;
        this.itemClass = itemClass;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start reloads.
        forceLoad();
    }

    @Override
    public TTopicDataList<T> loadInBackground() {
        TTopicDataList<T> list = new TTopicDataList<>();
        try {
            String json = DataLoader.load(args);
            if (TextUtils.isEmpty(json)) {
                throw new Exception("接口异常，数据为空");
            }
            JSONObject object = new JSONObject(json);
            // "result" may be a number or a boolean: 1 gives 1, true fails optInt and falls back
            // to optBoolean, giving 1, and a missing key gives 0.
            list.setResult(object.optInt("result", object.optBoolean("result") ? 1 : 0));
            list.setMsg(object.opt("msg") == null ? null : String.valueOf(object.opt("msg")));
            list.setErrorMsg(object.optString("errorMsg", null));
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                TTopicDataList.Page<T> listData = JsonParser.getInstance().fromJson(data.toString(),
                        TypeToken.getParameterized(TTopicDataList.Page.class, itemClass).getType());
                list.setData(listData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.setResult(0);
            // If the exception has no message, its simple class name becomes the error message.
            list.setErrorMsg(TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
        return list;
    }
}
