/*
 * Backs the home record list. loadLogs pulls records once from the shared RecordRepository,
 * inserts two marker records that separate top-signed records from the rest, and publishes the
 * result through liveLogs. The same list is kept in logs. The save methods later read logs, drop
 * the markers by cataid and pass the rest back to the repository, so they reflect only the last
 * completed load. Opening a record either starts a matching download task or launches the
 * resource.
 */
package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;

import home.recent.api.RecordRepository;
import app.network.Resource2;
import app.core.module.download.DownloadStarter;
import app.resources.DownloadManager;
import app.course.list.ResourceLauncher;
import app.net.http2.QueryStrings;
import app.recent.RecentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecordViewModel extends AndroidViewModel {

    public RecordRepository logRepository;
    public Application application;
    public ResourceLauncher resourceOpener;
    public DownloadManager downloadTaskManager;
    public ResourceLog topDivider;
    public ResourceLog noTopDivider;

    /**
     * Each load sets this to the logs list itself, so observers receive the same list instance
     * every time.
     */
    public MediatorLiveData<List<ResourceLog>> liveLogs = new MediatorLiveData<>();
    /**
     * Holds the list from the last load, markers included; before the first load finishes, both
     * save methods see it empty.
     */
    public List<ResourceLog> logs = new ArrayList<>();

    public HomeRecordViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        this.logRepository = RecordRepository.getInstance();
        this.resourceOpener = new ResourceLauncher();
        this.downloadTaskManager = DownloadManager.getInstance(application);
    }


    public LiveData<List<ResourceLog>> observeLogs() {
        return liveLogs;
    }

    public void loadLogs() {
        final LiveData<List<ResourceLog>> source = logRepository.getRecords(application, true);
        // The source is detached on its first emission, so each call delivers one snapshot.
        liveLogs.addSource(source, resourceLogs -> {
            liveLogs.removeSource(source);
            // Find the first record without top sign; -1 when every record is top-signed
            int topDividerIndex2 = -1;
            // Set only if a top-signed record comes before the first unsigned one, because the
            // loop stops there; a list starting with an unsigned record gets no top marker.
            boolean noTopDividerFlag = false;
            for (int i = 0; i < resourceLogs.size(); ++i) {
                ResourceLog resourceLog = resourceLogs.get(i);
                if (!noTopDividerFlag && resourceLog.getTopSign() == 1) {
                    noTopDividerFlag = true;
                }
                if (resourceLog.getTopSign() == 0) {
                    topDividerIndex2 = i;
                    break;
                }
            }
            // Trace for signs [1,1,0,0]: the flag is true and the index is 2, so the top marker
            // goes first, giving [T,1,1,0,0].
            if (noTopDividerFlag) {
                resourceLogs.add(0, getTopDivider());
            }
            if (topDividerIndex2 >= 0) {
                // The index shifts by one when the top marker was inserted ahead of it, so in the
                // trace the second marker lands at 3: [T,1,1,N,0,0]. [0,1] gives [N,0,1], and an
                // empty list gets neither.
                resourceLogs.add(noTopDividerFlag ? (topDividerIndex2 + 1) : topDividerIndex2, getNoTopDivider());
            }
            this.logs.clear();
            this.logs.addAll(resourceLogs);
            liveLogs.setValue(this.logs);
        });
    }


    /**
     * Sends every non-marker record, in the order now held in logs, to reorderTopRecords.
     */
    public LiveData<Boolean> saveNonDividerLogs() {
        List<ResourceLog> cacheLogs = new ArrayList<>();
        for (ResourceLog log : logs) {
            if (QueryStrings.isEqual("DIVIDER_TOP_SIGN_RECORD", log.getCataid()) ||
                    QueryStrings.isEqual("DIVIDER_NO_TOP_SIGN_RECORD", log.getCataid())) {
                continue;
            }
            cacheLogs.add(log);
        }
        return RecordRepository.getInstance().reorderTopRecords(getApplication(), cacheLogs);
    }

    /**
     * When no record is top-signed, the returned MediatorLiveData has no source and never emits.
     */
    public LiveData<Resource2<Boolean>> saveTopLogs() {
        List<ResourceLog> cacheLogs = filterLogs(logs);
        if (cacheLogs.isEmpty()) {
            return new MediatorLiveData<>();
        }
        return RecordRepository.getInstance().saveRecordOrder(cacheLogs);
    }

    public LiveData<Boolean> deleteLog(ResourceLog resourceLog) {
        return logRepository.removeRecord(application, resourceLog);
    }

    /**
     * Created once and reused, with synchronized preventing two instances; the cataid is the
     * string the save filters skip.
     */
    public synchronized ResourceLog getTopDivider() {
        if (topDivider == null) {
            topDivider = new ResourceLog();
            topDivider.setCataid("DIVIDER_TOP_SIGN_RECORD");
            topDivider.setKey("DIVIDER_TOP_SIGN_RECORD");
        }
        return topDivider;

    }

    public synchronized ResourceLog getNoTopDivider() {
        if (noTopDivider == null) {
            noTopDivider = new ResourceLog();
            noTopDivider.setCataid("DIVIDER_NO_TOP_SIGN_RECORD");
            noTopDivider.setKey("DIVIDER_NO_TOP_SIGN_RECORD");
        }
        return noTopDivider;

    }

    public LiveData<Boolean> setLogTopSign(ResourceLog resourceLog, int status) {
        return logRepository.updateRecordStatus(application, resourceLog, status);
    }

    /**
     * Uses the second underscore-separated segment of the stored JSON's key, or the whole key if
     * it has no underscore: "a_b_c" looks up "b". Returns null for empty JSON, a missing key or a
     * parse failure.
     */
    private DownloadTask findDownloadTask(ResourceLog resourceLog) {
        String resourceJson = resourceLog.getResourceJson();
        if (!QueryStrings.isEmpty(resourceJson)) {
            try {
                JSONObject json = new JSONObject(resourceJson);
                String taskKey = json.optString("key");
                if (!TextUtils.isEmpty(taskKey)) {
                    String[] strings = taskKey.split("_");
                    if (strings.length > 1) {
                        return downloadTaskManager.getTask(strings[1]);
                    } else {
                        return downloadTaskManager.getTask(strings[0]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Records with cataid "100000001" start their download task and add it to RecentManager, or
     * fall back to openResource if no task is found. All others go to launchWithLogin.
     */
    public void openLog(FragmentActivity activity, ResourceLog resourceLog) {
        if (Objects.equals("100000001", resourceLog.getCataid())) {
            DownloadTask task = findDownloadTask(resourceLog);
            if (task != null) {
                DownloadStarter.getInstance().start(activity, task, downloadTaskManager);
                RecentManager.getInstance().addDownloadTask(activity, task);
            } else {
                openResource(activity, resourceLog.getResource());
            }
        } else {
            resourceOpener.launchWithLogin(activity, activity, resourceLog.getResource());
        }
    }

    public LiveData<Resource2<String>> fetchLogUrl(ResourceLog resourceLog, int typeId) {
        return logRepository.uploadRecord(resourceLog, typeId);
    }


    /**
     * Acts only on an AppInfo result: it opens SubjectRedirectActivity with the AppInfo under
     * "appInfo" inside the "args" bundle, then records the resource asynchronously. Other results
     * do nothing.
     */
    private void openResource(Context context, Resource resource) {
        Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
        if (resourceInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resourceInfo;
            Intent intent = new Intent(context, SubjectRedirectActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("appInfo", appInfo);
            intent.putExtra("args", args);
            context.startActivity(intent);
            RecentManager.getInstance().addResourceAsync(context, resource);
        }
    }


    /**
     * Keeps only top-signed, non-marker records, in their current order.
     */
    private List<ResourceLog> filterLogs(List<ResourceLog> logs) {
        List<ResourceLog> cacheLogs = new ArrayList<>();
        for (ResourceLog log : logs) {
            if (QueryStrings.isEqual("DIVIDER_TOP_SIGN_RECORD", log.getCataid()) ||
                    QueryStrings.isEqual("DIVIDER_NO_TOP_SIGN_RECORD", log.getCataid())) {
                continue;
            }
            if (log.getTopSign() == 1) {
                cacheLogs.add(log);
            }
        }
        return cacheLogs;
    }

}
