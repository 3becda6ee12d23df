/*
 * Removes a batch of resources from the local collection tree, reports success, then asks the
 * server to cancel their subscriptions. For each resource in saveRunnable.resources it walks
 * breadth-first from the root. It removes the first child with matching cataid and key, and
 * descends only into children whose cataid is 100000017. The tree is saved and the caller gets a
 * status-1 result holding the same list before the request is sent. BatchSyncListener handles the
 * reply. Exceptions set an error message on saveRunnable.result and pass it to the callback.
 */
package app.course.list;

import app.lifecycle.AppInfo2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.api.ApiUrls2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchSyncRunnable implements Runnable {

    public final BatchSaveRunnable saveRunnable;

    public BatchSyncRunnable(BatchSaveRunnable saveRunnable) {
        this.saveRunnable = saveRunnable;
    }

    public void run() {
        try {
            Resource root = CollectionManager.getInstance(saveRunnable.context).getRoot();
            // A null or empty root child list skips the search, but the save, the callback and the
            // request below still run.
            if (root.getSubResource() != null && !root.getSubResource().isEmpty()) {
                Iterator it = saveRunnable.resources.iterator();
                while (it.hasNext()) {
                    Resource resource = (Resource) it.next();
                    boolean deleted = false;
                    // A fresh queue per resource restarts the walk at the root for each item.
                    Queue queue = new ArrayDeque();
                    queue.add(root);
                    while (queue.size() != 0) {
                        Resource folder = (Resource) queue.poll();
                        List subList = folder.getSubResource();
                        if (subList != null) {
                            Iterator childIterator = subList.iterator();
                            while (childIterator.hasNext()) {
                                Resource child = (Resource) childIterator.next();
                                if (StringUtils3.equal(child.getCataid(), resource.getCataid()) && StringUtils3.equal(child.getKey(), resource.getKey())) {
                                    // Only the first match per resource is removed. This break and
                                    // the one after the inner loop end both loops, so another copy
                                    // deeper in the tree stays.
                                    childIterator.remove();
                                    deleted = true;
                                    break;
                                } else if (StringUtils3.equal(child.getCataid(), "100000017")) {
                                    queue.add(child);
                                }
                            }
                            if (deleted) {
                                break;
                            }
                        }
                    }
                }
            }
            // Saving happens even when nothing was removed, so the stored tree always reflects the
            // current in-memory one before the callback.
            CollectionManager.getInstance(saveRunnable.context).saveChanges();
            if (saveRunnable.callback != null) {
                final Result result = new Result();
                result.setStatus(1);
                result.setData(saveRunnable.resources);
                result.setMessage("操作成功");
                saveRunnable.callback.onResult(result);
            }

            // The request body is a JSON array of {cataid, key} objects in list order. For
            // example, two resources give [{"cataid":"a","key":"k1"},{"cataid":"b","key":"k2"}].
            JSONArray array = new JSONArray();
            Iterator it = saveRunnable.resources.iterator();
            while (it.hasNext()) {
                Resource resource = (Resource) it.next();
                JSONObject object = new JSONObject();
                object.put("cataid", resource.getCataid());
                object.put("key", resource.getKey());
                array.put(object);
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
            params.put("version", AppInfo2.version);
            params.put("data", array.toString());
            // The uid, version and data array are posted to the cancel-subscribe URL. This thread
            // does not wait for the answer, which BatchSyncListener receives with this runnable.
            final DataLoadThread loadThread = new DataLoadThread(saveRunnable.context, 0, ApiUrls2.cancelSubscribe(), params);
            loadThread.setOnCompleteListener(new BatchSyncListener(this));
            loadThread.loadData();
        } catch (Exception e) {
            e.printStackTrace();
            saveRunnable.result.setMessage(ImageLoader2.errorMessage(saveRunnable.context, e));
            if (saveRunnable.callback != null) {
                saveRunnable.callback.onResult(saveRunnable.result);
            }
        }
    }
}
