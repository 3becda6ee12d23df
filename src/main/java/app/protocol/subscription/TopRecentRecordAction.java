/*
 * Handles CLIENT_TOP_RECENT_RECORD by building a Resource from the request's key, cataid, topsign
 * and content fields. It uploads that resource with its stored ResourceLog and adds it to common
 * use. The work runs as a BackgroundTask on TaskExecutor, and the result is observed on the
 * activity's lifecycle, so the activity must implement LifecycleOwner or the cast fails. The
 * request JSON is echoed back through triggerEvent with a status field added.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.resource.table.ResourceLogDao;
import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;
import app.recent.RecentManager;
import app.recent.RecentSyncManager;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOP_RECENT_RECORD")
public class TopRecentRecordAction extends BaseProtocol {
    public TopRecentRecordAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(final String param) {
        // An empty parameter ends the call before any task is queued.
        if (StringUtils3.isEmpty(param)) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                try {
                    JSONObject req = new JSONObject(param);
                    Resource resource = parseResource(req);
                    if(resource==null){
                        return null;
                    }
                    // The log is looked up by the current uid plus the request's cataid and key,
                    // and is sent along with the resource.
                    String uid = AccountManager.getInstance().getAccount().getUid();
                    final ResourceLog resourceLog = ResourceLogDao.getInstance(activity).findByKey(uid,resource.getCataid(),resource.getKey());
                    RecentSyncManager.getInstance().uploadResource(resource, resourceLog);
                    // status is 1 when addCommonUse returns true and 0 otherwise. For example, the
                    // request {"key":"k","cataid":"c"} comes back as
                    // {"key":"k","cataid":"c","status":1} on success.
                    int status = RecentManager.getInstance().addCommonUse(getActivity().getApplication(), resource) ? 1 : 0;
                    req.put("status",status);
                    return req.toString();
                } catch (Exception e) {
                    // Any failure here returns null, which onComplete treats as empty, so the page
                    // gets no event.
                    e.printStackTrace();
                }
                return null;
            }
        }).observe((LifecycleOwner) getActivity(), new TaskCallback<String>() {
            @Override
            public void onComplete(String jsonString) {
                if (!StringUtils3.isEmpty(jsonString)) {
                    triggerEvent(jsonString);
                }
            }

            @Override
            public void onError(Throwable cause) {

            }
        });
    }

    /**
     * Missing fields become "" for the strings and 0 for topsign through optString and optInt, so
     * a request carrying only a key still yields a Resource.
     */
    private Resource parseResource(JSONObject req) {
        try {
            String key = req.optString("key");
            String cataid = req.optString("cataid");
            int topsign = req.optInt("topsign");
            String content = req.optString("content");
            Resource resource = new Resource();
            resource.setCataid(cataid);
            resource.setKey(key);
            resource.setTopsign(topsign);
            resource.setContent(content);
            return resource;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
