/*
 * Fetches a JSON list response on a background thread and parses it into TDataList<T>, where T is
 * given at runtime as entityClass. The constructors chain to the seven-argument one, defaulting
 * params to null, useCache and encrypted to false and listener to null. doInBackground issues a
 * GET when params is null and a form post otherwise. It then builds a ParameterizedType so
 * JsonParser can produce a TDataList of entityClass. An empty URL, an empty body and any caught
 * exception each become a TDataList with result 0 and an error message. The listener receives
 * onPreExecute and the final result through the AsyncTask callbacks.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.library.network.ApiDataEmptyException;
import com.fanzhou.R;
import com.fanzhou.to.TDataList;

import app.net.http2.StringUtils2;
import exception.message.ExceptionMessages;
import com.android.common.utils.HttpUtils;
import app.net.http2.HttpHelper;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class DataListTask<T> extends AsyncTask<String, Void, TDataList<T>> {
    public Context context;
    public String url;
    public List<NameValuePair> params;
    public boolean useCache;
    public boolean encrypted;
    public Class entityClass;
    public TaskCallback listener;

    public DataListTask(Context context, String url, Class entityClass) {
        this(context, url, entityClass, null);
    }

    public DataListTask(Context context,
                        String url,
                        Class<T> entityClass,
                        TaskCallback listener) {
        this(context, url, null, entityClass, listener);
    }

    public DataListTask(Context context,
                        String url,
                        List<NameValuePair> params,
                        Class entityClass,
                        TaskCallback listener) {
        this(context, url, params, entityClass, false, listener);
    }

    public DataListTask(Context context,
                        String url,
                        List<NameValuePair> params,
                        Class entityClass,
                        boolean useCache,
                        TaskCallback listener) {
        this(context, url, params, entityClass, useCache, false, listener);
    }

    public DataListTask(Context context,
                        String url,
                        List<NameValuePair> params,
                        Class entityClass,
                        boolean useCache,
                        boolean encrypted,
                        TaskCallback listener) {
        // Keeps the application context rather than the caller's, so a pending request does not
        // hold an Activity; a null context throws here.
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.entityClass = entityClass;
        this.useCache = useCache;
        this.encrypted = encrypted;
        this.listener = listener;
    }

    /**
     * The class literal alone loses T, so this builds a type such as TDataList<entityClass> from
     * rawType TDataList.class and one argument for JsonParser to target. Owner type is null,
     * treating the raw type as top-level.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... actualTypeArguments) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return actualTypeArguments;
            }

            public Type getRawType() {
                return rawType;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    @Override
    public void onPostExecute(TDataList<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public TDataList<T> doInBackground(String... params) {
        TDataList<T> result;

        try {
            // An empty URL returns a localized error at once instead of attempting a request.
            if (StringUtils2.isEmpty(url)) {
                result = buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }

            String json;

            // null params means a GET through HttpUtils.fetchString, which receives neither
            // useCache nor encrypted. Any list, even an empty one, goes through
            // postFormOrMultipart with both flags.
            if (this.params == null) {
                json = HttpUtils.fetchString(url);
            } else {
                json = HttpHelper.postFormOrMultipart(url, this.params, useCache, encrypted);
            }

            if (StringUtils2.isEmpty(json)) {
                // An empty body is wrapped as ApiDataEmptyException, so its message comes from
                // ExceptionMessages like any caught exception.
                result = buildErrorResult(context, new ApiDataEmptyException(), null);
                return result;
            }
            Type type = newParameterizedType(TDataList.class, entityClass);
            result = JsonParser.getInstance().fromJson(json, type);
            // Stores the raw response text on the parsed result; if fromJson returned null, this
            // call throws and the catch builds an error result instead.
            result.setJsonData(json);
        } catch (Exception e) {
            // Network, parsing and setJsonData failures all land here, so doInBackground returns
            // an error result rather than throwing.
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }

        return result;
    }

    /**
     * Public and static so other code can build the same failure shape. It sets result to 0, the
     * value every error path here uses. A non-null exception takes precedence over errorMessage,
     * and context is not read.
     */
    public static <T> TDataList<T> buildErrorResult(Context context, Exception e, String errorMessage) {
        TDataList<T> result = new TDataList<T>();

        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ExceptionMessages.getErrorMessage(e));
        } else {
            result.setErrorMsg(errorMessage);
        }

        return result;
    }

}
