/*
 * Handles the server's reply to the add request sent by AddToCollectPostRunnable. For a status of
 * 1 it takes the parsed Resource, and only when ResourceDao.exists reports a row for the current
 * uid, cataid and key does it insert the reply with owner, unit and a fresh order. It reports
 * nothing to any callback and does not touch the CollectionManager tree.
 */
package app.course.list;

import android.content.Context;

import app.resource.table.ResourceDao;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

public class AddToCollectSyncListener implements DataLoadThread.OnCompleteListener {

    public final AddToCollectPostRunnable postRunnable;

    public AddToCollectSyncListener(AddToCollectPostRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    public void onCompleteInBackground(Context context, boolean isSuccess, int time, Result result) {
        if (isSuccess) {
            // The reply is parsed into a Resource only when the request itself succeeded.
            DataParser.parseMsgObject(context, result, Resource.class);
        }
        if (result.getStatus() == 1) {
            Resource ret = (Resource) result.getData();
            if (ResourceDao.getInstance(context).exists(AccountManager.getInstance().getAccount().getUid(), ret.getCataid(), ret.getKey())) {
                ret.setOwner(AccountManager.getInstance().getAccount().getUid());
                ret.setUnitId(AccountManager.getInstance().getAccount().getFid());
                ret.setOrder(ResourceDao.getInstance(context).getNextOrder());
                ResourceDao.getInstance(context).insert(ret);
            }
        }
    }
}
