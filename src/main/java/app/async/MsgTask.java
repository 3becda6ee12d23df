/*
 * Fetches a JSON response on a background thread into TMsg<T> for a runtime entityClass. It
 * reports start, progress and result to an optional TaskCallback. Constructors chain to the
 * seven-argument one, defaulting params to null, both flags to false and the listener to null.
 * Without params the body comes from fetchTextWithFlag with useCache; with params it is posted
 * through postFormOrMultipart with both flags. When entityClass is JSONObject, the parsed msg is
 * replaced from the raw body. Failures become a TMsg with result 0 and an error message.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.R;
import com.fanzhou.to.TMsg;

import app.net.http2.StringUtils2;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MsgTask<T> extends AsyncTask<String, Void, TMsg<T>> {
    public Context context;
    public String url;
    public List<NameValuePair> params;
    public boolean useCache;
    public boolean encrypted;
    public Class entityClass;
    public TaskCallback listener;

    public MsgTask(Context context, String url, Class entityClass) {
        this(context, url, entityClass, null);
    }

    public MsgTask(Context context, String url, Class entityClass, TaskCallback listener) {
        this(context, url, null, entityClass, listener);
    }

    public MsgTask(Context context,
                   String url,
                   List<NameValuePair> params,
                   Class entityClass,
                   TaskCallback listener) {
        this(context, url, params, entityClass, false, listener);
    }

    public MsgTask(Context context,
                   String url,
                   List<NameValuePair> params,
                   Class entityClass,
                   boolean useCache,
                   TaskCallback listener) {
        this(context, url, params, entityClass, useCache, false, listener);
    }

    public MsgTask(Context context,
                   String url,
                   List<NameValuePair> params,
                   Class entityClass,
                   boolean useCache,
                   boolean encrypted,
                   TaskCallback listener) {
        // The caller's context is kept as passed, not the application context.
        this.context = context;
        this.url = url;
        this.params = params;
        this.entityClass = entityClass;
        this.useCache = useCache;
        this.encrypted = encrypted;
        this.listener = listener;

    }

    /**
     * Builds TMsg<entityClass> as a ParameterizedType for JsonParser, with no owner type.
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
    public void onPostExecute(TMsg<T> result) {
        // Delivery also requires a non-null context: with a null context the listener gets
        // onPreExecute but never the result.
        if (listener != null && context != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public TMsg<T> doInBackground(String... params) {
        TMsg<T> result;
        try {
            if (StringUtils2.isEmpty(url)) {
                result = buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }

            String json;
            if (this.params == null) {
                json = HttpHelper.fetchTextWithFlag(url, useCache);
            } else {
                json = HttpHelper.postFormOrMultipart(url, this.params, useCache, encrypted);
            }

            if (StringUtils2.isEmpty(json)) {
                // An empty body is reported with the localized data-empty string.
                result = buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                return result;
            }

            Type type = newParameterizedType(TMsg.class, entityClass);
            // For a JSONObject entity, the msg parsed here is then overwritten with the body's msg
            // object. It becomes null when msg is absent or not an object.
            result = JsonParser.getInstance().fromJson(json, type);
            // A JSONObject payload is taken straight from the raw response.
            if (entityClass != null && entityClass == JSONObject.class) {
                ((TMsg<JSONObject>)result).setMsg(new JSONObject(json).optJSONObject("msg"));
            }
        } catch (Exception e) {
            // Request, parsing and JSONObject construction errors all arrive here and become an
            // error result instead of propagating.
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }

        return result;
    }

    /**
     * Private builder: sets result to 0 and uses ImageLoader2.getErrorMessage for a non-null
     * exception, else errorMessage.
     */
    private TMsg<T> buildErrorResult(Context context, Exception e, String errorMessage) {
        TMsg<T> result = new TMsg<T>();

        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(errorMessage);
        }

        return result;
    }

}
