/*
 * Applies the outcome of an add-to-collection request to the in-memory collection tree, then
 * reports it. On status 1 it finds the target folder in CollectionManager by the listener
 * resource's cataid and key. It drops any child with the same cataid and key, puts the returned
 * Resource at the front, saves, and refreshes fragments. The listener's callback gets the stored
 * resource JSON and the result whatever the status.
 */
package app.course.list;

import android.content.Context;

import app.net.http2.StringUtils3;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.Iterator;

public class AddPostRunnable implements Runnable {

    public final AddCompleteListener listener;

    public final Result result;

    public final Context context;

    public AddPostRunnable(AddCompleteListener listener, Result result, Context context) {
        this.listener = listener;
        this.result = result;
        this.context = context;
    }

    public void run() {
        if (result.getStatus() == 1) {
            // If the tree has no node for the folder, nothing local changes, but the callback
            // below still runs.
            final Resource resource = CollectionManager.getInstance(context).findResource(this.listener.resource.getCataid(), this.listener.resource.getKey());
            if (resource != null) {
                if (resource.getSubResource() == null) {
                    resource.setSubResource(new ArrayList<Resource>());
                }
                // The cast means a status-1 result must carry a Resource as its data.
                final Resource added = (Resource) result.getData();
                added.setParent(resource);
                // Removing matches before inserting keeps one entry per cataid/key pair. For
                // example, re-adding an item already in the folder moves it to index 0 instead of
                // listing it twice.
                Iterator<Resource> it = resource.getSubResource().iterator();
                while (it.hasNext()) {
                    final Resource res = it.next();
                    if (StringUtils3.equal(res.getCataid(), added.getCataid())
                            && StringUtils3.equal(res.getKey(),
                            added.getKey())) {
                        it.remove();
                    }
                }
                resource.getSubResource().add(0, added);
                CollectionManager.getInstance(context).saveChanges();
                WebViewerUtil.getInstance().refreshFragments(1);
            }
        }
        if (this.listener.callback != null) {
            this.listener.callback.onResult(this.listener.json, result);
        }
    }
}
