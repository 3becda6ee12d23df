/*
 * Each load asks the shared AttendanceRepository2 instance for a LiveData of Resource2 and
 * attaches it to the matching mediator through forward. forward passes on one finished result and
 * then detaches. The screen observes the getters; several getter pairs, and loadUnpunchedList, are
 * aliases for the same data. Only the count, details and unpunched loads raise the loading flag,
 * while loadDepartments leaves it as it is.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.Nullable;

import com.elnoren.mobile.wifi.apiresponse.DailyCountResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;

import app.attendance.stats.AttendanceRepository2;
import app.network.Resource2;

/**
 * The day statistics of attendance: the day's counts, the departments the user manages, and pages
 * of the punch records and of the people who have not punched. Each reply is handed on once it has
 * arrived (or failed, as null); loading is true from a load until the screen clears it.
 */
public class DailyStatisticsViewModel extends ViewModel {

    private final AttendanceRepository2 repository = AttendanceRepository2.getInstance();
    private final MediatorLiveData<DailyCountResponse> dailyCountData = new MediatorLiveData<>();
    private final MediatorLiveData<DepartmentResponse> departmentData = new MediatorLiveData<>();
    private final MediatorLiveData<DailyDetailsResponse> dailyDetailsData = new MediatorLiveData<>();
    private final MediatorLiveData<DailyUnPunchedResponse> unpunchedData = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();

    /**
     * Listens to a repository source until it leaves the loading state, then detaches it so later
     * emissions from that source are ignored.
     */
    private static <T> void forward(final MediatorLiveData<T> target, final LiveData<Resource2<T>> source) {
        target.addSource(source, new Observer<Resource2<T>>() {
            @Override
            public void onChanged(@Nullable Resource2<T> resource) {
                // Null and loading states are skipped, so the target keeps its previous value
                // until the result arrives.
                if (resource == null || resource.isLoading()) {
                    return;
                }
                target.removeSource(source);
                // A failed resource is passed on as null, so observers see null for a failed load.
                target.setValue(resource.isSuccess() ? resource.data : null);
            }
        });
    }

    public LiveData<DailyCountResponse> getDailyCountData() {
        return dailyCountData;
    }

    public LiveData<DepartmentResponse> getDepartmentData() {
        return departmentData;
    }

    public LiveData<DailyDetailsResponse> getDailyDetailsData() {
        return dailyDetailsData;
    }

    /**
     * Same LiveData as getDailyDetailsData.
     */
    public LiveData<DailyDetailsResponse> getDailyDetailsResponse() {
        return dailyDetailsData;
    }

    public LiveData<DailyUnPunchedResponse> getUnpunchedData() {
        return unpunchedData;
    }

    public LiveData<DailyUnPunchedResponse> getUnpunchedResponse() {
        return unpunchedData;
    }

    public LiveData<Boolean> getLoadingData() {
        return loadingData;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingData;
    }

    /**
     * LiveData.setValue must run on the main thread, so each load method must be called there too.
     */
    public void setLoading(boolean loading) {
        loadingData.setValue(loading);
    }

    /**
     * Loading is set to true before the request is attached, so observers see it even if the reply
     * comes back at once.
     */
    public void loadDailyCount(ASQueryParams params) {
        setLoading(true);
        forward(dailyCountData, repository.getDailyCount(params));
    }

    public void loadDepartments(ASQueryParams params) {
        forward(departmentData, repository.getDepartments(params));
    }

    /**
     * page and pageSize go to the repository unchanged. Each finished reply replaces the details
     * value rather than adding to it.
     */
    public void loadDailyDetails(int page, int pageSize, ASQueryParams params) {
        setLoading(true);
        forward(dailyDetailsData, repository.getDailyDetails(page, pageSize, params));
    }

    public void loadUnpunched(int page, int pageSize, ASQueryParams params) {
        setLoading(true);
        forward(unpunchedData, repository.getDailyUnPunched(page, pageSize, params));
    }

    /**
     * Alias of loadUnpunched, so it also sets loading.
     */
    public void loadUnpunchedList(int page, int pageSize, ASQueryParams params) {
        loadUnpunched(page, pageSize, params);
    }
}
