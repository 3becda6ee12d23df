/*
 * Finishes adding one resource to a chosen collection folder. It updates the local tree first,
 * tells the caller, and only then sends the subscription to the server. The saved Resource
 * replaces any child with the same cataid and key at the front of the folder that
 * CollectionManager finds for runnable.folder. The tree is then saved and the callback gets a
 * status-1 result. The server request is built from runnable.source, and its reply goes to
 * AddToCollectSyncListener. Any exception becomes an error message on runnable.result, which is
 * passed to the callback.
 */
package app.course.list;

import app.lifecycle.AppInfo2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.api.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AddToCollectPostRunnable implements Runnable {

    public final AddToCollectRunnable runnable;

    public final Resource saved;

    public AddToCollectPostRunnable(AddToCollectRunnable runnable, Resource ret) {
        this.runnable = runnable;
        saved = ret;
    }

    public void run() {
        try {
            saved.set_flag(0);

            // If the folder is not in the tree, the local insert is skipped but the success
            // callback and the server request still run.
            Resource parent = CollectionManager.getInstance(runnable.context).findResource(runnable.folder.getCataid(), runnable.folder.getKey());
            if (parent != null) {
                if (parent.getSubResource() == null) {
                    parent.setSubResource(new ArrayList<Resource>());
                }

                // Removing same cataid/key entries first means a resource already in the folder
                // moves to index 0 rather than appearing twice.
                Iterator<Resource> it = parent.getSubResource().iterator();
                while (it.hasNext()) {
                    Resource res = it.next();
                    if (StringUtils3.equal(res.getCataid(), saved.getCataid()) && StringUtils3.equal(res.getKey(), saved.getKey())) {
                        it.remove();
                    }
                }
                parent.getSubResource().add(0, saved);
                saved.setParent(parent);
                CollectionManager.getInstance(runnable.context).saveChanges();
            }
            // The caller is told of success before the server is contacted. What the server later
            // answers is left to AddToCollectSyncListener.
            if (runnable.callback != null) {
                Result result = new Result();
                result.setData(saved);
                result.setStatus(1);
                result.setMessage(runnable.context.getResources().getString(R.string.subscribe_to_my_collection));
                runnable.callback.onResult(result);
            }

            int source = 0;
            // Empty content keeps source 0. Content that is not a JSON object throws and is
            // handled by the catch below.
            if (!StringUtils3.isEmpty(runnable.source.getContent())) {
                source = new JSONObject(runnable.source.getContent()).optInt("_source_");
            }

            HashMap params = new HashMap();
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
            params.put("cataid", runnable.source.getCataid());
            params.put("key", runnable.source.getKey());
            // The cast requires runnable.folder to hold FolderInfo contents. The cfid is sent as a
            // string.
            params.put("cfid", ((FolderInfo) runnable.folder.getContents()).getCfid() + "");
            params.put("content", runnable.source.getContent());
            params.put("source", source + "");
            params.put("version", AppInfo2.version);

            DataLoadThread loadThread = new DataLoadThread(runnable.context, 0, ApiUrls2.addSubscribe(), params);
            // The listener is given this runnable so it can reach saved and runnable when the
            // server replies.
            DataLoadThread.OnCompleteListener listener = new AddToCollectSyncListener(this);
            loadThread.setOnCompleteListener(listener);
            loadThread.loadData();
        } catch (Exception e) {
            e.printStackTrace();
            // ImageLoader2.errorMessage turns the exception into the message text the caller sees.
            runnable.result.setMessage(ImageLoader2.errorMessage(runnable.context, e));
            if (runnable.callback != null) {
                runnable.callback.onResult(runnable.result);
            }
        }
    }
}
