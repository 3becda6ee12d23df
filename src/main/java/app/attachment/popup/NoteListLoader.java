/*
 * Loads list data in the background. The URL and optional form parameters come from the Bundle,
 * the response is parsed as a TDataDynamicList of the given item class, and any failure becomes a
 * result-0 object instead of an exception. When nameValuePairs are present the request is a form
 * POST, otherwise a plain GET. A parsed result always ends up with non-null data and a non-null
 * list.
 */
package app.attachment.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.fanzhou.to.TDynamicList;

import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

@Deprecated
public class NoteListLoader<T> extends AsyncTaskLoader<TDataDynamicList<T>> {
    public String url;
    public boolean forceReload;
    public boolean useCache;
    public Context context;
    public Bundle args;
    public Class itemClass;
    public List<NameValuePair> params;

    public NoteListLoader(Context context, Bundle args, Class itemClass, boolean useCache) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.params = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.itemClass = itemClass;
        this.useCache = useCache;
        this.args = args;
    }


    /**
     * Builds a ParameterizedType at runtime so the JSON parser can fill in the generic item type;
     * type(TDataDynamicList.class, itemClass) stands for TDataDynamicList<itemClass>. The owner is
     * null because the raw class is treated as top-level.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }
            public Type[] getActualTypeArguments() {
                return args;
            }
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public TDataDynamicList<T> generateErrorResult(final Context context,
                                                   Exception e, String msg) {
        TDataDynamicList<T> ret = new TDataDynamicList<T>();
        ret.setResult(0);
        // An exception's message takes precedence over msg, and the result is set to 0 in both
        // cases.
        if (e != null) {
            ret.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            ret.setErrorMsg(msg);
        }
        return ret;
    }

    @Override
    public void onStartLoading() {
        // Every start forces a new background load; no earlier result is delivered from a cache.
        forceLoad();
    }

    @Override
    public TDataDynamicList<T> loadInBackground() {
        TDataDynamicList<T> tData = null;
        try {
            if (StringUtils3.isEmpty(url)) {
                return generateErrorResult(
                        context, null, context.getString(R.string.exception_url_is_empty));
            }

            String result = null;
            if (params != null) {
                HashMap<String, String> fieldsMap = new HashMap<String, String>();
                // Pairs are copied into a map, so when names repeat the last value wins.
                for (NameValuePair pair : params) {
                    fieldsMap.put(pair.getName(), pair.getValue());
                }
                result = HttpHelper.postForm(url, fieldsMap);
            } else {
                result = HttpHelper.fetchString(url);
            }

            if (StringUtils2.isEmpty(result)) {
                return generateErrorResult(
                        context, null, context.getString(R.string.exception_data_get_error));
            }
            ParameterizedType type = type(TDataDynamicList.class, itemClass);
            tData = (TDataDynamicList<T>) JsonParser.getInstance().fromJson(result, type);
            // Missing data or a missing list is replaced by empty ones so callers can iterate
            // without null checks.
            if (tData.getData() == null) {
                tData.setData(new TDynamicList<T>());
            }
            if (tData.getData().getList() == null) {
                tData.getData().setList(new ArrayList<T>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            tData = generateErrorResult(context, e, null);
        }
        return tData;
    }
}
