/*
 * Backs the recent-records list. loadLogs fetches records once from the shared RecordRepository,
 * through either getRecordsByCount or getRecords, and publishes them unchanged through liveLogs.
 * Opening a record starts a matching download task when one exists and otherwise launches the
 * resource. The remaining methods pass straight through to the repository, and pageSize is fixed
 * when the model is built.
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
import android.support.v7.app.AppCompatActivity;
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
import app.net.http2.DisplayUtils;
import app.net.http2.QueryStrings;
import app.recent.RecentManager;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentRecordViewModel extends AndroidViewModel {

    public RecordRepository logRepository;
    public Application application;
    public ResourceLauncher resourceOpener;
    public DownloadManager downloadTaskManager;
    public ResourceLog topDivider;
    public ResourceLog noTopDivider;

    /**
     * Each load sets this to the repository's list exactly as delivered, with no markers inserted.
     */
    public MediatorLiveData<List<ResourceLog>> liveLogs = new MediatorLiveData<>();
    public int pageSize;

    public RecentRecordViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        this.logRepository = RecordRepository.getInstance();
        this.resourceOpener = new ResourceLauncher();
        this.downloadTaskManager = DownloadManager.getInstance(application);
        // Three times the value from getRowCount, so a row count of 4 gives 12. It is computed
        // once and not refreshed later.
        this.pageSize = DisplayUtils.getRowCount(application) * 3;
    }

    public DownloadManager getDownloadTaskManager() {
        return downloadTaskManager;
    }

    public LiveData<List<ResourceLog>> observeLogs() {
        return liveLogs;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * When surplus is true, this calls getRecordsByCount with a count of 0; otherwise it calls
     * getRecords with false, whereas the home list passes true. The source is removed after its
     * first emission, so each call yields a single snapshot.
     */
    public void loadLogs(boolean surplus) {
        final LiveData<List<ResourceLog>> source;
        if (surplus) {
            source = logRepository.getRecordsByCount(application, 0);
        } else {
            source = logRepository.getRecords(application, false);
        }
        liveLogs.addSource(source, resourceLogs -> {
            liveLogs.removeSource(source);
            liveLogs.setValue(resourceLogs);
        });
    }


    public LiveData<Boolean> deleteLog(ResourceLog resourceLog) {
        return logRepository.removeRecord(application, resourceLog);
    }

    /**
     * Created lazily and reused, with synchronized guarding against two instances being built.
     * Both cataid and key hold the same marker string.
     */
    public synchronized ResourceLog getTopDivider() {
        if (topDivider == null) {
            topDivider = new ResourceLog();
            topDivider.setCataid("DIVIDER_TOP_SIGN_RECORD");
            topDivider.setKey("DIVIDER_TOP_SIGN_RECORD");
        }
        return topDivider;

    }

    /**
     * Uses the same lazy single-instance pattern as getTopDivider, with the marker for records
     * that are not top-signed.
     */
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
     * Looks up the task named by the second underscore-separated segment of the JSON key, or by
     * the whole key when it has no underscore: "x_y" looks up "y". Returns null when the JSON is
     * empty, the key is missing or parsing fails; a parse failure prints its stack trace.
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
     * Records with cataid "100000001" try their download task first, start it and add it to
     * RecentManager, and fall back to openResource when no task is found. Every other record goes
     * to launchWithLogin, which receives the activity as both of its first two arguments.
     */
    public void openLog(AppCompatActivity activity, ResourceLog resourceLog) {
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
     * Only an AppInfo result from the bridge opens SubjectRedirectActivity, with the AppInfo under
     * "appInfo" in the "args" bundle, followed by an asynchronous RecentManager entry. Other
     * results do nothing.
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


}
