/*
 * Sends a praise request to a URL on a background task and delivers a TData<PraiseResult> through
 * the callback tied to a lifecycle owner. A blank URL, an empty response and any exception each
 * become a TData with result 0 and an error message; otherwise the response JSON is parsed
 * directly into the typed TData.
 */
package app.group;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseResult;
import com.fanzhou.to.TData;

import e.g.i.e.e.c.TaskExecutor;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.net.http2.StringUtils2;
import app.net.util.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class PraisePresenter {

    private Context context;

    public PraisePresenter(Context context) {
        this.context = context;
    }

    public void praise(LifecycleOwner owner, final String url, final TaskCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<PraiseResult>>() {
            @Override
            public TData<PraiseResult> doInBackground() {
                try {
                    if (StringUtils3.isBlank(url)) {
                        return createErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                    }
                    // The reflective type lets the parser build a TData whose data is a
                    // PraiseResult rather than a generic map.
                    Type type = newParameterizedType(TData.class, PraiseResult.class);
                    // 获取返回结果
                    String result = HttpHelper.fetchString(url);
                    if (StringUtils2.isEmpty(result)) {
                        return createErrorResult(context, null, context.getString(R.string.exception_data_get_error));
                    }
                    // The parsed object is returned as is, so result and errorMsg come straight
                    // from the server JSON.
                    return JsonParser.getInstance().fromJson(result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    return createErrorResult(context, e, null);
                }
            }
        }).observe(owner, callback);
    }

    /**
     * An exception takes priority over msg: when e is non-null its derived message is used and msg
     * is ignored.
     */
    private TData<PraiseResult> createErrorResult(Context context, Exception e, String msg) {
        TData<PraiseResult> result = new TData<>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(msg);
        }

        return result;
    }


    /**
     * Returns a ParameterizedType view of rawType<typeArguments…> with a null owner, used above to
     * describe TData<PraiseResult>.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getRawType() {
                return rawType;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
