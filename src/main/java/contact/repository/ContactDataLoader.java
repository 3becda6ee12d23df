/*
 * Loads a contact data list in the background from the URL passed as "url" in the bundle. It
 * parses the JSON into a TContactDataList of the element class given to the constructor. Missing
 * data and list are replaced with empty ones. Failures return a result of 0 with an error message
 * instead of throwing.
 */
package contact.repository;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.contacts.bean.TContactList;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

@Deprecated
public class ContactDataLoader<T> extends AsyncTaskLoader<TContactDataList<T>> {

    public Context context;
    public String  url;
    public Class   dataClass;

    public ContactDataLoader(Context context, Bundle bundle, Class aClass) {
        super(context);
        this.context = context;
        url = bundle.getString("url");
        dataClass = aClass;
    }

    /**
     * Builds the runtime type for raw with args as its type arguments, e.g. TContactDataList of
     * Foo, so the parser knows the element class. The type has no owner.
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
     * A message taken from the exception takes precedence over hintMsg.
     */
    public TContactDataList<T> generateErrorResult(Context context, Exception e, String hintMsg) {
        TContactDataList<T> errorResult = new TContactDataList<>();
        errorResult.setResult(0);
        if (e != null) {
            errorResult.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            errorResult.setErrorMsg(hintMsg);
        }
        return errorResult;
    }

    @Override
    public void onStartLoading() {
        // Nothing is kept between loads, so each start fetches again.
        forceLoad();
    }

    @Override
    public TContactDataList<T> loadInBackground() {
        TContactDataList<T> result;

        try {
            if (StringUtils3.isEmpty(url)) {
                result = generateErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }
            String dataStr = HttpHelper.fetchString(url);
            if (StringUtils2.isEmpty(dataStr)) {
                result = generateErrorResult(context, null, context.getString(R.string.exception_data_get_error));
                return result;
            }
            // Parses with the element class from the constructor rather than T, which is erased at
            // runtime.
            Type type = type(TContactDataList.class, dataClass);
            result = JsonParser.getInstance().fromJson(dataStr, type);
            if (result.getData() == null) {
                result.setData(new TContactList<T>());
            }
            if (result.getData().getList() == null) {
                result.getData().setList(new ArrayList<T>());
            }
        } catch (Exception e) {
            // Any exception during fetch or parse becomes an error result built from that
            // exception.
            e.printStackTrace();
            result = generateErrorResult(context, e, null);
        }
        return result;
    }
}
