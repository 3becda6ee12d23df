package app.core.main.loader;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.course.list.MyCourseManager;

/**
 * Loads the user's courses (MyCourseManager) for a search: every load hands the flat list of
 * courses, classes and folders to the listener, for as long as the owner lives or until destroy.
 */
public class CourseResourceLoader {

    private final Context context;
    private final LifecycleOwner owner;
    private final DataLoadListener<Resource> listener;
    private LiveData<List<Resource>> source;

    private final Observer<List<Resource>> observer = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> resources) {
            listener.onLoaded(new ArrayList<>(MyCourseManager.getInstance().getFlatResources()));
        }
    };

    public CourseResourceLoader(Context context, LifecycleOwner owner, DataLoadListener<Resource> listener) {
        this.context = context.getApplicationContext();
        this.owner = owner;
        this.listener = listener;
    }

    public void load() {
        if (source == null) {
            source = MyCourseManager.getInstance().loadLiveResources(context);
            source.observe(owner, observer);
        }
    }

    /** The top folder of the courses (the search's starting folder). */
    public Resource getRootFolder() {
        return MyCourseManager.getInstance().getRootFolder3();
    }

    public void destroy() {
        if (source != null) {
            source.removeObserver(observer);
            source = null;
        }
    }
}
