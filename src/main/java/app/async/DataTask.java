/*
 * Fetches a single JSON response on a background thread and parses it into TData<T> for a runtime
 * entityClass, reporting to an optional TaskCallback. Constructors chain to the seven-argument
 * one, defaulting params to null, both flags to false and listener to null. Without params the
 * body is read by HttpHelper.fetchTextWithFlag, which honours useCache; with params it is posted
 * through postFormOrMultipart with both flags. An empty URL, an empty body or a thrown exception
 * becomes a TData with result 0 and an error message.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.R;
import com.fanzhou.to.TData;

import app.net.http2.StringUtils2;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class DataTask<T> extends AsyncTask<String, Void, TData<T>> {
    public Context context;
    public String url;
    public List<NameValuePair> params;
    public boolean useCache;
    public boolean encrypted;
    public Class entityClass;
    public TaskCallback listener;

    public DataTask(Context context, String url, Class entityClass) {
        this(context, url, entityClass, null);
    }

    public DataTask(Context context, String url, Class entityClass, TaskCallback listener) {
        this(context, url, null, entityClass, listener);
    }

    public DataTask(Context context,
                    String url,
                    List<NameValuePair> params,
                    Class entityClass,
                    TaskCallback listener) {
        this(context, url, params, entityClass, false, listener);
    }

    public DataTask(Context context,
                    String url,
                    List<NameValuePair> params,
                    Class entityClass,
                    boolean useCache,
                    TaskCallback listener) {
        this(context, url, params, entityClass, useCache, false, listener);
    }

    public DataTask(Context context,
                    String url,
                    List<NameValuePair> params,
                    Class entityClass,
                    boolean useCache,
                    boolean encrypted,
                    TaskCallback listener) {
        // The caller's context is kept as given, so an Activity passed in stays referenced for the
        // task's lifetime.
        this.context = context;
        this.url = url;
        this.params = params;
        this.entityClass = entityClass;
        this.useCache = useCache;
        this.encrypted = encrypted;
        this.listener = listener;

    }

    /**
     * Builds TData<entityClass> as a ParameterizedType for JsonParser, with rawType TData.class,
     * the given arguments and no owner type.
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
    public void onPostExecute(TData<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public TData<T> doInBackground(String... params) {
        TData<T> result;
        try {
            if (StringUtils2.isEmpty(url)) {
                result = buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }

            String json;
            if (this.params == null) {
                // The GET path honours useCache, but encrypted only takes effect on the POST path.
                json = HttpHelper.fetchTextWithFlag(url, useCache);
            } else {
                json = HttpHelper.postFormOrMultipart(url, this.params, useCache, encrypted);
            }

            if (StringUtils2.isEmpty(json)) {
                // An empty body is reported with the localized data-empty string, not an exception
                // message.
                result = buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                return result;
            }

            Type type = newParameterizedType(TData.class, entityClass);
            // The parsed object is returned unchanged, so if fromJson returns null, that null
            // reaches onPostExecute.
            result = JsonParser.getInstance().fromJson(json, type);
        } catch (Exception e) {
            // Exceptions from the HTTP helpers or the parser become an error result, so the task
            // still completes with a TData.
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }
        return result;
    }

    /**
     * Private to this task. It sets result to 0. The message comes from
     * ImageLoader2.getErrorMessage with the context when an exception is given, otherwise from
     * errorMessage.
     */
    private TData<T> buildErrorResult(Context context, Exception e, String errorMessage) {
        TData<T> result = new TData<T>();

        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(errorMessage);
        }

        return result;
    }

}
