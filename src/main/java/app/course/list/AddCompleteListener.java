/*
 * Handles the reply to the single add request that ResourceCollector.addToCollection sends. On a
 * status of 1 it stamps the returned Resource with the current account and the next order and
 * inserts it through ResourceDao. Whether or not that worked, it posts an AddPostRunnable to the
 * main Handler, which finishes the tree update and reports to the caller.
 */
package app.course.list;

import android.content.Context;

import app.resource.table.ResourceDao;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

public final class AddCompleteListener implements DataLoadThread.OnCompleteListener {

    public final ResourceCollector.ActionCallback callback;

    public final Resource resource;

    public final String json;

    public AddCompleteListener(final Resource resource,
                               final ResourceCollector.ActionCallback callback, final String json) {
        super();
        this.resource = resource;
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void onCompleteInBackground(final Context context, final boolean isSuccess, final int time, final Result result) {
        if (isSuccess) {
            // Parsing happens only for a successful request; otherwise the status check below sees
            // only what the loader already put in result.
            DataParser.parseMsgObject(context, result, Resource.class);
        }
        if (result.getStatus() == 1) {
            final Resource resource = (Resource) result.getData();
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
            // The order value comes from ResourceDao.getNextOrder and is read just before the
            // insert that uses it.
            resource.setOrder(ResourceDao.getInstance(context).getNextOrder());
            ResourceDao.getInstance(context).insert(resource);
        }
        // Posted on failure as well, so the ActionCallback is always reached.
        ResourceCollector.getMainHandler().post(new AddPostRunnable(this, result, context));
    }
}
