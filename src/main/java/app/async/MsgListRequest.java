/*
 * Fetches a JSON response and parses it into TMsgList<T>, where T is supplied at runtime as
 * entityClass. The constructors only record the request; nothing runs until execute wraps the work
 * in a BackgroundTask. Without params it reads via HttpUtils.fetchString. With params it flattens
 * them into a map and posts them with HttpUtils.postForm. An empty URL, an empty body and any
 * caught exception each produce a TMsgList with result 0 and an error message.
 */
package app.async;

import android.content.Context;

import com.fanzhou.R;
import com.fanzhou.to.TMsgList;

import app.net.http2.StringUtils2;
import com.android.common.utils.HttpUtils;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.ImageLoader2;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Not an AsyncTask. Work runs through TaskExecutor, and the result is delivered to the
 * app.core.task.TaskCallback passed to execute().
 */
public class MsgListRequest<T> {
    public String url;
    public Context context;
    public List<NameValuePair> params;
    public boolean useCache;
    public boolean encrypted;
    public Class entityClass;

    public MsgListRequest(Context context, String url, Class entityClass) {
        this(context, url, entityClass, null);
    }

    public MsgListRequest(Context context,
                          String url,
                          Class<T> entityClass,
                          TaskCallback listener) {
        this(context, url, null, entityClass, listener);
    }

    public MsgListRequest(Context context,
                          String url,
                          List<NameValuePair> params,
                          Class entityClass,
                          TaskCallback listener) {
        this(context, url, params, entityClass, false, listener);
    }

    public MsgListRequest(Context context,
                          String url,
                          List<NameValuePair> params,
                          Class entityClass,
                          boolean useCache,
                          TaskCallback listener) {
        this(context, url, params, entityClass, useCache, false, listener);
    }

    // The listener is not kept; results are delivered to the callback passed to execute().
    public MsgListRequest(Context context,
                          String url,
                          List<NameValuePair> params,
                          Class entityClass,
                          boolean useCache,
                          boolean encrypted,
                          TaskCallback listener) {
        // Only the application context is kept, so the queued work does not reference an Activity;
        // a null context throws here.
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.entityClass = entityClass;
        this.useCache = useCache;
        this.encrypted = encrypted;

    }

    /**
     * Builds TMsgList<entityClass> as a ParameterizedType, because the class literal alone loses
     * T. The owner type is null.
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

    /**
     * Each call creates a fresh BackgroundTask. It reads url, params and entityClass from this
     * object when it runs, so changing them before the work starts changes the request.
     */
    public void execute(final app.core.task.TaskCallback listener) {
        BackgroundTask<TMsgList<T>> task = new BackgroundTask<TMsgList<T>>() {
            @Override
            public TMsgList<T> doInBackground() {
                TMsgList<T> result;
                try {
                    if (StringUtils2.isEmpty(url)) {
                        result = buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                        return result;
                    }

                    String json;
                    if (params == null) {
                        json = HttpUtils.fetchString(url);
                    } else {
                        // Flattening to a map keeps only the last value of a repeated name: tag=a
                        // then tag=b posts just tag=b.
                        Map<String, String> fields = new HashMap<String, String>();
                        for (NameValuePair param : params) {
                            fields.put(param.getName(), param.getValue());
                        }
                        json = HttpUtils.postForm(url, fields);
                    }

                    if (StringUtils2.isEmpty(json)) {
                        // An empty body yields the localized data-empty message rather than an
                        // exception.
                        result = buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                        return result;
                    }

                    Type type = newParameterizedType(TMsgList.class, entityClass);
                    result = JsonParser.getInstance().fromJson(json, type);
                } catch (Exception e) {
                    // Any thrown exception becomes an error result, so doInBackground returns
                    // normally for these failures.
                    e.printStackTrace();
                    result = buildErrorResult(context, e, null);
                }

                return result;
            }
        };

        // Submission and subscription happen in one chain; TaskExecutor decides when and on which
        // thread the listener is called.
        TaskExecutor.getInstance().execute(task).subscribe(listener);
    }

    /**
     * Static builder: sets result to 0 and takes the message from ImageLoader2.getErrorMessage for
     * a non-null exception, otherwise from errorMessage.
     */
    public static <T> TMsgList<T> buildErrorResult(Context context, Exception e, String errorMessage) {
        TMsgList<T> result = new TMsgList<T>();

        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(errorMessage);
        }

        return result;
    }

}
