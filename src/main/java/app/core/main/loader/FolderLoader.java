/*
 * Flattens the collection's folder tree into a list for the listener. This happens once during
 * construction and again on each change notice from CollectionManager, and destroy unregisters.
 */
package app.core.main.loader;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.course.list.CollectionManager;

/**
 * The folders of the user's collection for a search: handed to the listener at once and again
 * whenever the collection changes, until destroy.
 */
public class FolderLoader implements CollectionManager.ResourceChangeListener {

    private final Context context;
    private final DataLoadListener<Resource> listener;

    public FolderLoader(DataLoadListener<Resource> listener, Context context) {
        this.listener = listener;
        this.context = context.getApplicationContext();
        CollectionManager.getInstance(this.context).addResourceChangeListener(this);
        // The first delivery happens inside the constructor, so the listener must be ready before
        // the loader is built.
        deliver();
    }

    private void deliver() {
        List<Resource> folders = new ArrayList<>();
        collect(CollectionManager.getInstance(context).getRoot(), folders);
        listener.onLoaded(folders);
    }

    /**
     * Walks depth-first, parent before children, descending only through folders. For a root
     * holding A (a folder) with B (a folder) inside it, plus C (not a folder), the result is [A,
     * B]; folders inside C are never reached.
     */
    private static void collect(Resource node, List<Resource> out) {
        if (node == null || node.getSubResource() == null) {
            return;
        }
        for (Resource sub : node.getSubResource()) {
            if (CollectionManager.FOLDER_CATAID.equals(sub.getCataid())) {
                out.add(sub);
                collect(sub, out);
            }
        }
    }

    @Override
    public void onResourceLoading() {
    }

    @Override
    public void onResourceChanged() {
        deliver();
    }

    public void destroy() {
        CollectionManager.getInstance(context).removeResourceChangeListener(this);
    }
}
