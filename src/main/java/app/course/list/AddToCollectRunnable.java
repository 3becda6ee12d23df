/*
 * First step of addResourceToCollection, run on a new Thread. It builds a fresh Resource for the
 * current account, copying cataid, key and content from the source and the cfid from the folder's
 * FolderInfo. It inserts that Resource into ResourceDao with flag 1 and posts
 * AddToCollectPostRunnable to the main Handler, which edits the tree and contacts the server.
 */
package app.course.list;

import android.content.Context;

import app.util2.ImageLoader2;
import app.resource.table.ResourceDao;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

public final class AddToCollectRunnable implements Runnable {

    /**
     * The item being collected; only its cataid, key and content are copied.
     */
    public final Resource source;

    /**
     * The destination node; its getContents() must be a FolderInfo, both here and in
     * AddToCollectPostRunnable.
     */
    public final Resource folder;

    public final Context context;

    public final ResourceCollector.ResultCallback2 callback;

    /**
     * A shared failure Result; any step in the chain that throws sets only its message and hands
     * it to the callback.
     */
    public final Result result;

    public AddToCollectRunnable(Resource source, Resource folder, Context context, ResourceCollector.ResultCallback2 callback, Result result) {
        super();
        this.source = source;
        this.folder = folder;
        this.context = context;
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        try {
            final Resource ret = new Resource();
            ret.setOwner(AccountManager.getInstance().getAccount().getUid());
            ret.setUnitId(AccountManager.getInstance().getAccount().getFid());
            ret.setCataid(source.getCataid());
            ret.setKey(source.getKey());
            ret.setContent(source.getContent());
            ret.setCfid(((FolderInfo) folder.getContents()).getCfid());
            ret.setOrder(ResourceDao.getInstance(context).getNextOrder());
            ret.set_flag(1);

            ResourceDao.getInstance(context).insert(ret);
            ResourceCollector.getMainHandler().post(new AddToCollectPostRunnable(this, ret));
        } catch (Exception e) {
            e.printStackTrace();
            result.setMessage(ImageLoader2.errorMessage(context, e));
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
