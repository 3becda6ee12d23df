/*
 * Keeps the monthly statistics screen's data across configuration changes: a department stream, a
 * month-count stream and a loading flag. Each request method raises the flag, asks the repository
 * for a LiveData of Resource2 and passes it to forward. forward attaches that LiveData to the
 * matching MediatorLiveData until its first settled reply. The screen observes the three getters,
 * and each reply goes only to its own stream.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.Nullable;

import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;

import app.attendance.stats.AttendanceRepository2;
import app.network.Resource2;

/**
 * The month statistics of attendance. requestMonthlyCount first loads the departments the user
 * manages (the screen then picks one and asks for the signed counts); requestSignedData loads the
 * month's counts with the signed query. Replies are handed on once arrived, or null on failure.
 */
public class MonthlyStatisticsViewModel extends ViewModel {

    /**
     * Taken from getInstance when the view model is built; the list activities obtain the
     * repository the same way.
     */
    private final AttendanceRepository2 repository = AttendanceRepository2.getInstance();
    private final MediatorLiveData<DepartmentResponse> departmentData = new MediatorLiveData<>();
    private final MediatorLiveData<MonthlyCountResponse> monthlyCountData = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> loadingStateData = new MutableLiveData<>();

    /**
     * Skips null and loading emissions, then detaches the source before publishing, so each
     * request delivers one value: its data on success, null on any other settled state. Calling a
     * request again before the reply adds a second source; both publish in arrival order, and the
     * last one stays.
     */
    private static <T> void forward(final MediatorLiveData<T> target, final LiveData<Resource2<T>> source) {
        target.addSource(source, new Observer<Resource2<T>>() {
            @Override
            public void onChanged(@Nullable Resource2<T> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                target.removeSource(source);
                target.setValue(resource.isSuccess() ? resource.data : null);
            }
        });
    }

    public LiveData<DepartmentResponse> getDepartmentData() {
        return departmentData;
    }

    public LiveData<MonthlyCountResponse> getMonthlyCountData() {
        return monthlyCountData;
    }

    public LiveData<Boolean> getLoadingStateData() {
        return loadingStateData;
    }

    /**
     * Each request sets this to true, and nothing else in this class clears it, so only a
     * setLoading(false) call turns it off.
     */
    public void setLoading(boolean loading) {
        loadingStateData.setValue(loading);
    }

    public void requestMonthlyCount(ASQueryParams params) {
        setLoading(true);
        forward(departmentData, repository.getDepartments(params));
    }

    public void requestSignedData(ASQueryParams params) {
        setLoading(true);
        forward(monthlyCountData, repository.getMonthlyCount(params));
    }
}
