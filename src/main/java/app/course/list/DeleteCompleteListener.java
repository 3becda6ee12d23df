/*
 * Handles the server reply to a delete or cancel-subscription request on a background thread and
 * removes the item from local storage on success. It then hands the result to DeletePostRunnable
 * on the main thread. The first data entry of the reply becomes a Resource holding only cataid and
 * key, and that pair decides which local store is cleaned. callback and id are kept so the posted
 * runnable can report back with the original resource JSON.
 */
package app.course.list;

import android.content.Context;

import app.net.http2.StringUtils3;
import app.resource.table.CourseResourceCache;
import app.resource.table.ResourceDao;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeleteCompleteListener implements DataLoadThread.OnCompleteListener {

    public final ResourceCollector.ActionCallback callback;

    public final String id;

    public DeleteCompleteListener(final ResourceCollector.ActionCallback callback, final String id) {
        super();
        this.callback = callback;
        this.id = id;
    }

    public void onCompleteInBackground(final Context context, boolean isSuccess, int time, final Result result) {
        // When the request itself failed, result is left as DataLoadThread filled it and is only
        // checked for status below.
        if (isSuccess) {
            try {
                JSONObject root = new JSONObject(result.getRawData());
                // With result 1 but no data entry, status and data are not set here, so the local
                // delete below depends on the status result already had.
                if (root.optInt("result") == 1) {
                    JSONArray data = root.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        JSONObject js = data.optJSONObject(0);
                        final Resource ret = new Resource();
                        // optString gives an empty string for a missing field, so the Resource
                        // always has non-null cataid and key.
                        ret.setCataid(js.optString("cataid"));
                        ret.setKey(js.optString("key"));

                        result.setData(ret);
                        result.setStatus(1);
                    }
                    result.setMessage(root.optString("msg"));
                }
                else {
                    result.setMessage(root.optString("errorMsg"));
                    result.setStatus(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setStatus(0);
                result.setMessage(e.getMessage());
            }
        }

        if (result.getStatus() == 1) {
            final Resource res = (Resource) result.getData();
            // "100000002" entries are kept in CourseResourceCache, so they are removed there,
            // keyed with the person id they were cached under, instead of from the resource table.
            if (StringUtils3.equal(res.getCataid(), "100000002")) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                CourseResourceCache.getInstance(context).deleteByFullKey(uid, res.getCataid(), res.getKey(),
                        CourseResourceCache.getInstance(context).getPersonId(uid, res.getKey()));
            } else {
                // Other items are deleted from ResourceDao under the current uid, then their
                // downloaded files are removed. deleteLocalCache acts only on cataid 100000001.
                ResourceDao.getInstance(context).deleteOne(AccountManager.getInstance().getAccount().getUid(),
                        res.getCataid(), res.getKey());

                ResourceCollector.deleteLocalCache(res.getCataid(), res.getKey());
            }
        }
        // The post runs on every path, success or not, so DeletePostRunnable always gets the
        // result.
        ResourceCollector.getMainHandler().post(new DeletePostRunnable(this, result, context));
    }
}
