package app.study.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.course.list.CollectionManager;

/**
 * Collects a recommended resource into the top of the user's collection (CollectionManager) and
 * reports the outcome: code 1 when collected, 0 when not, with the server's message.
 */
public class ResourceCollector {

    public interface Callback {
        void onStart();

        void onResult(int code, String message);
    }

    public void collect(Context context, Resource resource, final Callback callback) {
        CollectionManager.getInstance(context).subscribe(context, resource, new CollectionManager.CollectionCallbackListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCollectResult(Context ctx, List<Resource> list, boolean success, String message) {
                callback.onResult(success ? 1 : 0, message);
            }

            @Override
            public void onFailure(Context ctx, List<Resource> list, boolean subscribe, String message) {
                callback.onResult(0, message);
            }
        });
    }
}
