/*
 * Loads records once into a list that the sort screen can reorder, then writes the new order or
 * the deletions back through RecordRepository. loadLogs fills logs and publishes that same list
 * instance through liveLogs, so any reordering done on logs is what saveLogs and saveTopLogs send.
 * Callers fill checkedLogs; hasTopSign and the two delete calls read it.
 */
package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.ui.ResourceLog;

import home.recent.api.RecordRepository;
import app.network.Resource2;

import java.util.ArrayList;
import java.util.List;

public class CommonRecordSortViewModel extends AndroidViewModel {

    public MediatorLiveData<List<ResourceLog>> liveLogs = new MediatorLiveData<>();
    public List<ResourceLog> logs = new ArrayList<>();
    public List<ResourceLog> checkedLogs = new ArrayList<>();

    public CommonRecordSortViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ResourceLog>> observeLogs() {
        return liveLogs;
    }

    public void loadLogs() {
        final LiveData<List<ResourceLog>> source = RecordRepository.getInstance().getRecordsByCount(getApplication(), 0);
        // Only the first emission is used, because the source is detached at once. Later
        // repository updates do not reach liveLogs until loadLogs runs again, and a null list
        // becomes an empty one.
        liveLogs.addSource(source, logs -> {
            liveLogs.removeSource(source);
            this.logs.clear();
            if (logs != null) {
                this.logs.addAll(logs);
            }
            liveLogs.setValue(this.logs);
        });
    }

    public List<ResourceLog> getLogsList() {
        return logs;
    }

    public List<ResourceLog> getCheckedLogs() {
        return checkedLogs;
    }

    public boolean hasTopSign() {
        for (ResourceLog log : checkedLogs) {
            if (log.getTopSign() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the whole list in its current order, whether or not each record is top-signed.
     */
    public LiveData<Boolean> saveLogs() {
        return RecordRepository.getInstance().reorderTopRecords(getApplication(), logs);
    }

    public LiveData<Resource2<Boolean>> saveTopLogs() {
        List<ResourceLog> topLogs = filterTopLogs(logs);
        if (topLogs.isEmpty()) {
            // With no top-signed records, the returned MediatorLiveData has no source and never
            // emits, so its observers get no callback.
            return new MediatorLiveData<>();
        }
        return RecordRepository.getInstance().saveRecordOrder(topLogs);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // After this, logs and liveLogs are null, so no other method here may be called.
        logs.clear();
        logs = null;
        liveLogs = null;
    }

    private List<ResourceLog> filterTopLogs(List<ResourceLog> logs) {
        List<ResourceLog> topLogs = new ArrayList<>();
        for (ResourceLog log : logs) {
            if (log.getTopSign() == 1) {
                topLogs.add(log);
            }
        }
        return topLogs;
    }

    public LiveData<Resource2<ResponseResult>> submitCheckedLogs() {
        // Only checked records with top sign 1 go to the remote delete, whereas deleteCheckedLogs
        // passes every checked record to removeRecords.
        List<ResourceLog> cacheLogs = filterTopLogs(checkedLogs);
        return RecordRepository.getInstance().deleteRecordsRemote(cacheLogs);
    }

    public LiveData<Boolean> deleteCheckedLogs() {
        return RecordRepository.getInstance().removeRecords(getApplication().getApplicationContext(), checkedLogs);
    }
}
