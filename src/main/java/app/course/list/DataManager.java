package app.course.list;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers about the user's collection used by the folder screens (how many items a folder holds),
 * and a notice when the collection changed.
 */
public class DataManager implements CollectionManager.ResourceChangeListener {

    public interface DataUpdateListener {
        void onUpdate();
    }

    private static DataManager instance;

    private Context context;
    private final List<DataUpdateListener> listeners = new ArrayList<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void setContext(Activity activity) {
        if (activity != null && context == null) {
            context = activity.getApplicationContext();
            CollectionManager.getInstance(context).addResourceChangeListener(this);
        }
    }

    public void addListener(DataUpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataUpdateListener listener) {
        listeners.remove(listener);
    }

    /** How many items (not folders) the folder holds, sub folders included; 0 when unknown. */
    public int getFavoriteCount(long folderId) {
        if (context == null) {
            return 0;
        }
        CollectionManager manager = CollectionManager.getInstance(context);
        Resource folder = folderId <= 0 ? manager.getRoot()
                : manager.findResource(CollectionManager.FOLDER_CATAID, String.valueOf(folderId));
        return CollectionManager.countResources(folder);
    }

    @Override
    public void onResourceLoading() {
    }

    @Override
    public void onResourceChanged() {
        for (DataUpdateListener l : new ArrayList<>(listeners)) {
            l.onUpdate();
        }
    }
}
