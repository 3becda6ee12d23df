/*
 * First step of collectResources, run on a worker thread. It passes the whole list to
 * ResourceDao.reinsertAll and, if that returns without throwing, posts BatchSyncRunnable to the
 * main Handler to prune the tree and notify the server.
 */
package app.course.list;

import android.content.Context;

import app.util2.ImageLoader2;
import app.resource.table.ResourceDao;
import com.fanzhou.loader.Result;

import java.util.List;

public final class BatchSaveRunnable implements Runnable {

    public final Context context;
    /**
     * BatchSyncRunnable reads this same list for tree pruning, for the success data and for the
     * request body.
     */
    public final List resources;
    public final ResourceCollector.ResultCallback2 callback;
    public final Result result;

    public BatchSaveRunnable(Context context, List resources, ResourceCollector.ResultCallback2 callback, Result result) {
        this.context = context;
        this.resources = resources;
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        try {
            ResourceDao.getInstance(context).reinsertAll(resources);
            ResourceCollector.getMainHandler().post(new BatchSyncRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
            result.setMessage(ImageLoader2.errorMessage(context, e));
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
