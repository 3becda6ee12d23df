/*
 * Supplies course classes and drives resource loading for ClazzProvider callers by wrapping
 * ResourceManager. refreshWithCallback keeps one adapter in the listener field, and that adapter
 * forwards ResourceManager's start and loaded events to the caller's ResourceLoadListener. reset
 * unregisters the adapter, and class lists are read from ClassCourseCache.
 */
package app.resource.sync;

import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.resource.Resource;

import app.course.list.ResourceManager;
import app.course.source.ClazzProvider;
import app.course.source.ResourceLoadListener;
import app.video.upload.ClassCourseCache;

import java.util.List;

public class ResourceClassProvider implements ClazzProvider {

    public ResourceListenerAdapter listener;

    /**
     * Each event is forwarded only when callback is non-null. onLoaded ignores its argument and
     * passes on ResourceManager's flat resource list instead.
     */
    public class ResourceListenerAdapter implements ResourceManager.ResourcesLoadListener {

        public ResourceLoadListener callback;
        public ResourceListenerAdapter(ResourceLoadListener listener) {
            callback = listener;
        }
        @Override
        public void onLoaded(List<Resource> resources) {
            if(callback != null){
                List<Resource> flatResources = ResourceManager.getInstance().getFlatResources();
                callback.onResourcesLoaded(flatResources);
            }

        }

        @Override
        public void onStart() {
            if(callback != null){
                callback.onStart();
            }
        }
    }

    @Override
    public void refreshWithCallback(Context context, ResourceLoadListener callback) {
        // Unregisters the previous adapter before replacing it, so reset removes the only one.
        if (listener != null) {
            ResourceManager.getInstance().removeStartListener(listener);
        }
        listener = new ResourceListenerAdapter(callback);
        ResourceManager.getInstance().loadCourses(context);
        ResourceManager.getInstance().addStartListener(listener);
    }

    @Override
    public List<Clazz> getClazzes(Context context) {
        // Reads the cached classes for this context and does not trigger a load.
        ClassCourseCache cache = ClassCourseCache.getInstance(context);
        return cache.getClazzes();
    }

    @Override
    public void refresh(Context context) {
        // Reloads without replacing the adapter, so a callback registered earlier still receives
        // the events.
        ResourceManager.getInstance().loadCourses(context);
    }

    @Override
    public void reset() {
        // The field is not cleared, so a second reset removes the same adapter again.
        if (listener != null) {
            ResourceManager.getInstance().removeStartListener(listener);
        }
    }

}
