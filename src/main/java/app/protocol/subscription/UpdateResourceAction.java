/*
 * Applies an updated resource sent by the web page to local data. execute parses param with
 * ResourceParser and stamps the resource with the current account's uid and fid. For cataid
 * 100000002 it then refetches the course list. For any other cataid it starts a background thread
 * that updates the stored resource and any matching log entry, then notifies
 * ResourceCollectManager listeners back on the main thread through handler.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.course.list.MyCourseManager;
import app.course.list.ResourceCollectManager;
import app.course.list.ResourceParser;
import app.resource.table.ResourceDao;
import app.resource.table.ResourceLogDao;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_UPDATE_RESOURCE")
public class UpdateResourceAction extends BaseProtocol {
    /**
     * Bound to the main looper, so listener notification runs on the UI thread after the database
     * work finishes on the worker thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public UpdateResourceAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String param) {
        try {
            if (!StringUtils3.isBlank(param)) {
                final Resource resource = ResourceParser.toResource(new JSONObject(param));
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                resource.setUnitId(AccountManager.getInstance().getAccount().getFid());

                if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                    MyCourseManager.getInstance().fetchMyCourses(activity, getFragment());
                } else {
                    // The worker thread hands the DAOs the application context instead of the
                    // activity.
                    final Context appContext = this.activity.getApplicationContext();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ResourceDao.getInstance(appContext).updateContent(resource);
                            // Only some resources have a log entry. When one is found, its JSON is
                            // rebuilt from the row as stored after updateContent, not from the
                            // incoming resource, so the log matches the database.
                            ResourceLog resourceLog = ResourceLogDao.getInstance(appContext).findByKey(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey());
                            if (resourceLog != null) {
                                Resource storedResource = ResourceDao.getInstance(appContext).find(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey());
                                resourceLog.setResourceJson(JsonParser.getParser().toJson(storedResource));
                                ResourceLogDao.getInstance(appContext).updateLog(resourceLog);
                            }

                            // Listeners are notified whether or not a log entry was found.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceCollectManager.getInstance().notifyListeners();
                                }
                            });
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // Parse and account errors are only logged; the page gets no reply on any path.
            e.printStackTrace();
        }
    }
}
