/*
 * Fetches JSON from a URL and parses it into a TMsgList typed by a caller-given element class.
 * load never returns null: an empty URL, an empty body, a failed parse or any exception each
 * yields a result built by errorList with result 0 and an explanatory message. parameterizedType
 * supplies the parser with a runtime description of TMsgList<element class>, since generic
 * arguments are not available at runtime otherwise.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.R;
import com.fanzhou.to.TMsgList;

import app.net.http2.StringUtils2;
import app.util2.ImageLoader2;
import app.net.util.HttpHelper;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MsgListLoader<T> {

    public Context context;

    public MsgListLoader(Context c) {
        context = c;
    }

    /**
     * The element type reaches the parser only through cls. For example, cls Bar.class produces
     * TMsgList<Bar>, and a null parse falls back to the JSON-syntax message.
     */
    public TMsgList<T> load(String url, Class<?> cls) {
        TMsgList<T> result = null;
        if (StringUtils2.isEmpty(url)) {
            result = errorList(context, null, context.getString(R.string.exception_url_is_empty));
        } else {
            try {
                String json = HttpHelper.fetchString(url);
                if (!TextUtils.isEmpty(json)) {
                    ParameterizedType pt = parameterizedType(TMsgList.class, cls);
                    result = (TMsgList<T>) JsonParser.getInstance().fromJson(json, pt);
                }
                if (result == null) {
                    result = errorList(context, null, context.getString(R.string.exception_json_syntax));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from fetching or parsing becomes a failure result rather than
                // propagating to the caller.
                result = errorList(context, e, null);
            }
        }
        return result;
    }

    /**
     * Sets result 0 to mark failure, and prefers a message derived from the exception over the
     * plain message when both are given.
     */
    private TMsgList<T> errorList(Context context, Exception e, String message) {
        TMsgList<T> result = new TMsgList<T>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.enterMarkType(context, e));
        } else {
            result.setErrorMsg(message);
        }
        return result;
    }

    /**
     * The returned type reports raw as its raw type, args unchanged as its arguments and no owner,
     * which is enough for the parser to build TMsgList<args>.
     */
    public static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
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
}
