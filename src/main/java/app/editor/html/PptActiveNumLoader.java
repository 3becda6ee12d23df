/*
 * Requests PPT activation counts and relays each result to a caller's observer.
 */
package app.editor.html;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.fanzhou.to.TData;

import app.network.ApiClients;
import app.network.Resource2;

/**
 * 获取 PPT 活动激活数，结果转交给回调
 */
public class PptActiveNumLoader {

    public static void loadPptActiveNum(Context context, String activeIds, Observer<Resource2<TData<String>>> callback) {
        LiveData<Resource2<TData<String>>> checkRes =
                ApiClients.createRequest( "https://mobile-api.example/", true)
                        .create(PptActiveNumApi.class).fetchPptActiveNum(activeIds);
        // The context must be a LifecycleOwner, or the cast throws ClassCastException; observation
        // follows that lifecycle, and a null callback simply drops the results.
        checkRes.observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (callback != null) {
                    callback.onChanged(response);
                }
            }
        });
    }
}
