/*
 * Moves the recent list between the device and a server API through Retrofit calls. syncRecent
 * picks the direction. While the old local table exists, uploadLocalRecent sends its rows in one
 * syncRecord request; once the server answers result 1, it drops that table and calls
 * fetchRecentList. Otherwise fetchRecentList runs directly and writes the server list into the
 * user's local rows in server order. The other methods push single changes (uploadLog,
 * uploadResource) or copy the server list into the old table (refreshRecentLocal).
 */
package app.recent;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.recent.RecentResourceUploadItem;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.google.gson.reflect.TypeToken;

import app.async.DefaultTaskCallback;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.home.flag.ToggleState;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.resource.table.ResourceLogDao;
import app.util2.CommonUtils2;
import json.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentSyncManager {

    public final static RecentSyncManager INSTANCE = new RecentSyncManager();

    public final static Executor executor = Executors.newSingleThreadExecutor();

    public static RecentSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Exceptions thrown while starting either path are printed and dropped; each asynchronous call
     * deals with its own failures.
     */
    public void syncRecent(Context context) {
        try {
            if (RecentManager.getInstance().isRecentEnabled(context)) {
                uploadLocalRecent(context);
            } else {
                fetchRecentList(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the list with getRecord(0). A failed response, a blank body, a result other than 1
     * or an empty list leaves local data unchanged.
     */
    public void fetchRecentList(final Context context) {
        Call<ResponseBody> call = ApiClients.createRequest("http://apps.example/", true).create(RecentApi.class)
                .getRecord(0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                try {
                    String responseText = body.string();
                    if (StringUtils3.isBlank(responseText)) {
                        return;
                    }
                    JSONObject jo = new JSONObject(responseText);
                    int result = jo.optInt("result");
                    if (result == 1) {
                        // optString turns the list field into text, which Gson then parses as a
                        // List of Resource.
                        responseText = jo.optString("list");
                        Type type = new TypeToken<List<Resource>>() {
                        }.getType();
                        final List<Resource> resourceList = JsonParser.getInstance().fromJson(responseText, type);

                        if (resourceList == null || resourceList.isEmpty()) {
                            return;
                        }

                        ResourceLogDao dao = ResourceLogDao.getInstance(context);

                        TaskExecutor.getBackgroundInstance().execute(new BackgroundTask<Void>() {
                            @Override
                            public Void doInBackground() {
                                // Each entry's position in the server list becomes its order
                                // number, so the first gets 0; rejected entries leave gaps, e.g.
                                // if entry 1 is rejected the rows get 0, 2, 3.
                                List<ResourceLog> resourceLogList = new ArrayList<>();
                                for (int i = 0; i < resourceList.size(); i++) {
                                    Resource resource = resourceList.get(i);
                                    if (resource != null) {
                                        ResourceLog resourceLog = RecentManager.toResourceLog(context, resource);
                                        if(resourceLog != null) {
                                            resourceLog.setOrderNumber(i);
                                            resourceLogList.add(resourceLog);
                                        }
                                    }
                                }
                                // All pinned rows are deleted and stored rows matching the
                                // incoming list are removed before insertAll adds the server's
                                // rows.
                                RecentManager.getInstance().clearTopSigns(context);
                                RecentManager.getInstance().replaceRecords(context, resourceLogList);
                                dao.insertAll(resourceLogList);
                                return null;
                            }
                        }).execute(new TaskCallback<Void>() {
                            @Override
                            public void onComplete(Void result) {
                                WebViewerUtil.getInstance().refreshFragments(2);
                                WebViewerUtil.getInstance().syncRecentUse();
                                EventBus.getDefault().post(new ToggleState(true));
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Same request as fetchRecentList, but the server list goes into the old table, which is
     * created first; that table is the one isRecentEnabled checks, so the next syncRecent takes
     * the upload path.
     */
    public void refreshRecentLocal(Context context) {
        Call<ResponseBody> call = ApiClients.createRequest("http://apps.example/", true).create(RecentApi.class)
                .getRecord(0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                try {
                    String responseText = body.string();
                    if (StringUtils3.isBlank(responseText)) {
                        return;
                    }
                    JSONObject jo = new JSONObject(responseText);
                    int result = jo.optInt("result");
                    if (result == 1) {
                        responseText = jo.optString("list");
                        Type type = new TypeToken<List<Resource>>() {
                        }.getType();
                        final List<Resource> resourceList = JsonParser.getInstance().fromJson(responseText, type);

                        if (resourceList == null || resourceList.isEmpty()) {
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ResourceLogDao dao = ResourceLogDao.getInstance(context);
                                dao.createOldTable();
                                // Rows are inserted in server order with no order number set.
                                for (int i = 0; i < resourceList.size(); i++) {
                                    Resource resource = resourceList.get(i);
                                    if (resource != null) {
                                        dao.insertOldLog(RecentManager.toResourceLog(context, resource));
                                    }
                                }
                            }
                        }).start();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Sends one record with the row's cataid, key and topSign and the content field parsed from
     * its stored JSON. It returns early when getResource() is null or the JSON is blank, and the
     * response body is read and discarded.
     */
    public void uploadLog(ResourceLog resourceLog) {
        if (resourceLog == null || resourceLog.getResource() == null || StringUtils3.isBlank(resourceLog.getResourceJson())) {
            return;
        }
        Resource resource = JsonParser.getInstance().fromJson(resourceLog.getResourceJson(), Resource.class);
        if (resource == null) {
            return;
        }
        String content = resource.getContent();
        Call<ResponseBody> call = ApiClients.createRequest("http://apps.example/", true).create(RecentApi.class).addRecord(
                resourceLog.getCataid(), resourceLog.getKey(), resourceLog.getTopSign(), content);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                   return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                try {
                    body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.toString();
            }
        });
    }

    /**
     * Sends a change for one resource. Pinned resources (topsign 1) go to addCommonUse; any other
     * topsign goes to updateTopRecord.
     */
    public void uploadResource(Resource resource, ResourceLog resourceLog) {
        if (resource == null) {
            return;
        }
        Call<ResponseBody> call;
        try {
            if (resource.getTopsign() == 1) {
                String content = "";
                // Content is taken first from the stored row's JSON, then from the resource
                // itself; if both are blank nothing is sent.
                if (resourceLog != null && !StringUtils3.isBlank(resourceLog.getResourceJson())) {
                    Resource originResource = JsonParser.getInstance().fromJson(resourceLog.getResourceJson(), Resource.class);
                    if (originResource != null) {
                        content = originResource.getContent();
                    }
                }

                if (CommonUtils2.isBlank(content) && !CommonUtils2.isBlank(resource.getContent())) {
                    content = resource.getContent();
                }

                if (CommonUtils2.isBlank(content)) {
                    return;
                }
                call = ApiClients.createRequest("http://apps.example/", true).create(RecentApi.class).
                        addCommonUse(resource.getCataid(), resource.getKey(), content);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            try {
                                body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } else {
                if (StringUtils3.isBlank(resource.getCataid()) || StringUtils3.isBlank(resource.getKey())) {
                    return;
                }
                // Sends the resource's cataid, key and topsign plus the stored row's cataid and
                // key, or empty strings when there is no row.
                call = ApiClients.createRequest("http://apps.example/", true).create(RecentApi.class)
                        .updateTopRecord(
                                resource.getCataid(), resource.getKey(), resource.getTopsign(),
                                resourceLog == null ? "" : resourceLog.getCataid(),
                                resourceLog == null ? "" : resourceLog.getKey());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            try {
                                body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the old table through loadRecentLogs. An empty result drops the table, so the next
     * syncRecent fetches instead. Otherwise upload items are built on a background task and sent
     * as one JSON string.
     */
    public void uploadLocalRecent(final Context context) {
        final RecentManager recentManager = RecentManager.getInstance();
        recentManager.loadRecentLogs(context, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object data) {
                final ArrayList<ResourceLog> logs = (ArrayList<ResourceLog>) data;
                if (logs.isEmpty()) {
                    recentManager.clearRecords(context);
                    return;
                }

                final List<RecentResourceUploadItem> uploadItems = new ArrayList<>();

                TaskExecutor.getBackgroundInstance().execute(new BackgroundTask<String>() {
                    @Override
                    public String doInBackground() {
                        for (int i = 0; i < logs.size(); i++) {
                            ResourceLog log = logs.get(i);
                            if(log == null) {
                               continue;
                            }
                            Resource resource = JsonParser.getInstance().fromJson(log.getResourceJson(), Resource.class);
                            if (resource != null) {
                                RecentResourceUploadItem uploadItem = new RecentResourceUploadItem();
                                uploadItem.setCataid(resource.getCataid());
                                // For cataid "100000013" the key sent is the bbsid read from the
                                // group JSON in content, and an entry whose content is blank or
                                // not a group is left out; other cataids send the resource's own
                                // key.
                                if (StringUtils3.isEqual(resource.getCataid(), "100000013")) {

                                    String content = resource.getContent();
                                    if (StringUtils3.isBlank(content)) {
                                        continue;
                                    }
                                    Group group = JsonParser.getInstance().fromJson(content, Group.class);
                                    if (group == null) {
                                        continue;
                                    }
                                    uploadItem.setKey(group.getBbsid());
                                } else {
                                    uploadItem.setKey(resource.getKey());
                                }
                                uploadItem.setCataName(resource.getCataName());
                                uploadItem.setContent(resource.getContent());
                                // topsign and uid come from the row rather than the JSON, so the
                                // current pinned state is what gets uploaded.
                                uploadItem.setTopsign(log.getTopSign());
                                uploadItem.setUid(log.getUserId());
                                uploadItems.add(uploadItem);
                            }
                        }

                        // The whole batch goes as one JSON array string; if every row was skipped
                        // an empty array is still sent.
                        return JsonParser.getInstance().toJson(uploadItems);
                    }
                }).execute(new app.core.task.TaskCallback<String>() {
                    @Override
                    public void onComplete(String json) {
                        Call<ResponseBody> call = ApiClients.createRequest("http://apps.example/", true).create(RecentApi.class)
                                .syncRecord(json);

                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                ResponseBody body = response.body();
                                if (body == null) {
                                    return;
                                }
                                try {
                                    String responseText = body.string();

                                    if (StringUtils3.isBlank(responseText)) {
                                        return;
                                    }
                                    JSONObject jo = new JSONObject(responseText);
                                    int result = jo.optInt("result");
                                    // Only a result of 1 drops the old table and pulls the server
                                    // list; any other answer keeps the table so the next
                                    // syncRecent tries the upload again.
                                    if (result == 1) {
                                        recentManager.clearRecords(context);
                                        fetchRecentList(context);
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
            }
        });
    }

    public void onUpdateEvent(String action, String data) {

    }
}
