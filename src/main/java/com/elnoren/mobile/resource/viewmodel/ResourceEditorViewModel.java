/*
 * Wraps three remote resource calls so that each one can sync local storage before its result
 * reaches the observer. Each method takes a LiveData of responses from ResourceApiRepository and
 * feeds it through Transformations.switchMap. For every emission that passes the method's checks,
 * the payload goes to a ResourceRepository async call, and the original response is posted only
 * after that call's LiveData emits. Responses that fail the checks are posted straight away with
 * no local step.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SortResult;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.network.Resource2;
import app.resource.v1.remote.ResourceApiRepository;
import app.resource.v1.remote.ResourceRepository;

import java.util.ArrayList;
import java.util.Map;

public class ResourceEditorViewModel extends AndroidViewModel {

    public ResourceEditorViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A response is synced only when it is successful, has data and getStatus() equals 1. In that
     * case the payload is passed to addResourceAsync. Any value that call emits releases the
     * unchanged response, so observers see it only after the local step reports back.
     */
    public LiveData<Resource2<Result<Resource>>> fetchResources(Map<String, String> params) {
        LiveData<Resource2<Result<Resource>>> source = ResourceApiRepository.getInstance()
                .queryResourceInfo(params);
        return Transformations.switchMap(source,
                (response) -> {
                    Resource2<Result<Resource>> value = response;
                    // A new mediator is built for each remote emission. switchMap then stops
                    // observing the previous one, so a late local completion from an older
                    // response never reaches observers.
                    MediatorLiveData<Resource2<Result<Resource>>> result = new MediatorLiveData<>();
                    if (value.isSuccess() && value.data != null && value.data.getStatus() == 1) {
                        result.addSource(
                                ResourceRepository.getInstance().addResourceAsync(value.data.getData()),
                                ignore -> result.postValue(value)
                        );
                    } else {
                        result.postValue(value);
                    }
                    return result;
                }
        );
    }

    /**
     * Unlike the other two methods, this one checks getResult() rather than getStatus(), and it
     * also requires a non-null payload before saving the sort order.
     */
    public LiveData<Resource2<Data1<SortResult>>> sortResources(Map<String, String> params) {
        LiveData<Resource2<Data1<SortResult>>> source = ResourceApiRepository.getInstance()
                .fetchSortResources(ApiUrls2.sortResourcesUrl(), params);
        return Transformations.switchMap(source,
                (response) -> {
                    Resource2<Data1<SortResult>> value = response;
                    MediatorLiveData<Resource2<Data1<SortResult>>> result = new MediatorLiveData<>();

                    if (value.isSuccess() && value.data != null && value.data.getResult() == 1
                            && value.data.getData() != null) {
                        SortResult data = value.data.getData();
                        // Replacing a null success list with an empty one means saveSortOrderAsync
                        // always receives a list, even when the server sent no successes.
                        if (data.getSuccessList() == null) {
                            data.setSuccessList(new ArrayList<>());
                        }
                        result.addSource(
                                ResourceRepository.getInstance().saveSortOrderAsync(data.getSuccessList()),
                                ignore -> {
                                    // The message is overwritten on the same response object
                                    // before posting, so observers read this fixed text instead of
                                    // the server's message.
                                    value.data.setMsg("操作成功");
                                    result.postValue(value);
                                });
                    } else {
                        result.postValue(value);
                    }
                    return result;
                }
        );
    }

    /**
     * newCatalogId is used only by the local updateResourceShareAsync call. The remote query
     * receives just params.
     */
    public LiveData<Resource2<Result<Resource>>> moveResources(Map<String, String> params, String newCatalogId) {
        LiveData<Resource2<Result<Resource>>> source = ResourceApiRepository.getInstance()
                .queryResource(params);
        return Transformations.switchMap(source,
                (response) -> {
                    Resource2<Result<Resource>> value = response;
                    MediatorLiveData<Resource2<Result<Resource>>> result = new MediatorLiveData<>();

                    if (value.isSuccess() && value.data != null && value.data.getStatus() == 1
                    ) {
                        Resource data = value.data.getData();
                        result.addSource(
                                ResourceRepository.getInstance().updateResourceShareAsync(data, newCatalogId),
                                ignore -> result.postValue(value));
                    } else {
                        result.postValue(value);
                    }
                    return result;
                }
        );
    }

}
