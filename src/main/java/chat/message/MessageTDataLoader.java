/*
 * Loader that fetches the URL stored under "url" in its argument bundle and parses the response
 * into a MessageTDataList. It fills in a missing data object or list with empty ones. Every
 * failure becomes a result with code 0 and an error message instead of an exception.
 */
package chat.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageTDataList;
import com.elnoren.mobile.chat.MessageTList;

import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import exception.message.ExceptionMessages;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageTDataLoader extends AsyncTaskLoader<MessageTDataList> {
    public static final String URL_KEY = "url";
    public Context context;
    public String url;
    public Class dataClass;

    public MessageTDataLoader(Context context, Bundle args, Class clazz) {
        super(context);
        this.context = context;
        if (args != null) {
            url = args.getString(URL_KEY);
        }
        this.dataClass = clazz;
    }

    /**
     * Builds a ParameterizedType from a raw class and type arguments, with no owner type.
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

    /**
     * A message derived from the exception takes precedence over errorMsg. The context argument is
     * not read here.
     */
    public MessageTDataList generateErrorResult(Context context, Exception e, String errorMsg) {
        MessageTDataList result = new MessageTDataList();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ExceptionMessages.getErrorMessage(e));
        } else {
            result.setErrorMsg(errorMsg);
        }
        return result;
    }

    @Override
    public void onStartLoading() {
        // Forces a fresh fetch on every start, because no previous result is kept for reuse.
        forceLoad();
    }

    @Override
    public MessageTDataList loadInBackground() {
        MessageTDataList tData = null;
        try {
            // A missing or empty url returns an error without touching the network.
            if (StringUtils3.isEmpty(url)) {
                return generateErrorResult(context, null,
                        context.getString(R.string.exception_url_is_empty));
            }
            String timString = HttpHelper.fetchString(url);
            if (StringUtils2.isEmpty(timString)) {
                // An empty response is thrown so that the catch below turns it into an error
                // result.
                throw new ApiDataEmptyException();
            }
            tData = JsonParser.getInstance().fromJson(timString, MessageTDataList.class);
            // Empty data and list are filled in so callers can call getData().getList() without
            // null checks. A null parse result makes this line throw, and the catch turns that
            // into an error result.
            if (tData.getData() == null) {
                tData.setData(new MessageTList());
            }
            if (tData.getData().getList() == null) {
                tData.getData().setList(new ArrayList<>());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return generateErrorResult(context, e, null);
        }
        return tData;
    }
}
