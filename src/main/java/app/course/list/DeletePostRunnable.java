/*
 * Main-thread step after DeleteCompleteListener. On status 1 it finds the node by cataid and key
 * in the CollectionManager tree, detaches it from its parent's children, saves the tree and
 * refreshes the web fragments. It then passes the id given to deleteResource, together with the
 * result, to the ActionCallback.
 */
package app.course.list;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.fanzhou.loader.Result;

public class DeletePostRunnable implements Runnable {

    public final DeleteCompleteListener listener;

    public final Result result;

    public final Context context;

    public DeletePostRunnable(DeleteCompleteListener listener, Result result, Context context) {
        this.listener = listener;
        this.result = result;
        this.context = context;
    }

    public void run() {
        if (result.getStatus() == 1) {
            final Resource res = (Resource) result.getData();
            final Resource resource = CollectionManager.getInstance(context).findResource(res.getCataid(), res.getKey());
            // A node that is not found or has no parent is left alone and nothing is saved, but
            // the fragments are still refreshed.
            if (resource != null && resource.getParent() != null) {
                resource.getParent().getSubResource().remove(resource);
                CollectionManager.getInstance(context).saveChanges();
            }
            WebViewerUtil.getInstance().refreshFragments(1);
        }
        if (listener.callback != null) {
            listener.callback.onResult(listener.id, result);
        }
    }
}
