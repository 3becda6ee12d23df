/*
 * Handles the server reply to the batch cancel request sent by BatchSyncRunnable. On status 1 it
 * parses the returned list, deletes those resources from ResourceDao, and removes the local files
 * of the entries that pass the author check below. Nothing is reported back to the caller.
 */
package app.course.list;

import android.content.Context;

import app.net.http2.StringUtils3;
import app.resource.table.ResourceDao;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.util.Iterator;
import java.util.List;

public class BatchSyncListener implements DataLoadThread.OnCompleteListener {

    public final BatchSyncRunnable syncRunnable;

    public BatchSyncListener(BatchSyncRunnable syncRunnable) {
        this.syncRunnable = syncRunnable;
    }

    public void onCompleteInBackground(Context context, boolean isSuccess, int time, Result result) {
        if (isSuccess) {
            DataParser.parseList3(context, result, Resource.class);
        }
        if (result.getStatus() == 1) {
            List datas = (List) result.getData();
            ResourceDao.getInstance(context).deleteAll(datas);
            Iterator it2 = datas.iterator();
            while (it2.hasNext()) {
                Resource data = (Resource) it2.next();
                // Local cache is deleted only for entries with cataid 100000001 whose content
                // names the current account's puid as author. deleteLocalCache repeats the cataid
                // test itself.
                if (StringUtils3.equal(data.getCataid(), "100000001") && StringUtils3.equal(ResourceClassBridge.parseAuthorPuid(data.getContent()), AccountManager.getInstance().getAccount().getPuid())) {
                    ResourceCollector.deleteLocalCache(data.getCataid(), data.getKey());
                }
            }
        }
    }
}
