/*
 * Exposes contact-service lookups for departments, units and people to the UI as LiveData. Each
 * method builds a new ContactApi client, starts one request and returns a fresh MediatorLiveData
 * that it fills with postValue, which may be called from any thread. Two request styles appear.
 * fetchDept and getUserDepts observe API LiveData under the caller's Context, cast to
 * LifecycleOwner. The other methods enqueue a Retrofit Call and post the body of a successful
 * response. The methods share no state; account identifiers come from the AccountManager
 * singleton.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsgList;

import contacts.api.ContactApi;
import app.network.ApiClients;
import app.network.Resource2;
import app.widget.ToastUtils2;

import java.util.Map;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class BuildDeptViewModel extends AndroidViewModel {

    public BuildDeptViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Passing onChanged forwards only the inner TData payload, so observers never see loading
     * states; an error reaches them as null. The context must be a LifecycleOwner or the cast throws.
     */
    public LiveData fetchDept(Context context, String url, String name, Map<String, String> params) {
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        // The API method returns LiveData of Resource2, so the request's outcome arrives through
        // the observer below rather than a callback.
        LiveData<Resource2<TData<String>>> fetch = ApiClients.createRequest("https://learn.example/", true)
                .create(ContactApi.class).fetchDeptByUrl(url, name, params);
        // Observing with the caller as owner ties delivery to that owner's lifecycle: LiveData
        // only dispatches while it is started and drops the observer once it is destroyed.
        fetch.observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result2) {
                // The toast branch is reached when the resource reports an error.
                if (result2.isSuccess()) {
                    // A successful resource without data posts nothing, so observers of this fresh
                    // LiveData receive no value at all in that case.
                    if (result2.data != null) {
                        result.postValue(result2.data);
                    }
                } else if (result2.isError()) {
                    result.postValue(null);
                    ToastUtils2.showToast(context, "操作失败,请稍后重试");
                }
            }
        });
        return result;
    }


    /**
     * Fetches the units linked to the signed-in account's puid. Only responses in the HTTP 2xx
     * range post their body; on a non-2xx response or a transport failure nothing is posted, and
     * observers never fire.
     */
    public LiveData<TMsgList<MultipleUnitsInfo>> getMultipleUnits() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TMsgList<MultipleUnitsInfo>> result = new MediatorLiveData<>();

        ContactApi api = ApiClients.createRequest("http://uc1-ans.example/", true).create(ContactApi.class);
        Call<TMsgList<MultipleUnitsInfo>> call = api.getUserUnits(puid);
        call.enqueue(new Callback<TMsgList<MultipleUnitsInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<MultipleUnitsInfo>> call, Response<TMsgList<MultipleUnitsInfo>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<MultipleUnitsInfo>> call, Throwable t) {

            }
        });

        return result;
    }


    /**
     * startKey and size go to the API as decimal strings, for example startKey 20 and size 10
     * become "20" and "10". As with getMultipleUnits, only a successful response reaches
     * observers.
     */
    public LiveData<TDataList<String>> searchPersonsPage(String search, int startKey, int size, String orgId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TDataList<String>> result = new MediatorLiveData<>();

        ContactApi api = ApiClients.createRequest("http://uc1-ans.example/", true).create(ContactApi.class);

        Call<TDataList<String>> call = api.searchPersonsByOffset(orgId, search, "" + startKey, "" + size);
        call.enqueue(new Callback<TDataList<String>>() {
            @Override
            public void onResponse(Call<TDataList<String>> call, Response<TDataList<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TDataList<String>> call, Throwable t) {

            }
        });
        return result;
    }


    /**
     * Works like searchPersonsPage, but the query criteria travel as the pFathers map instead of a
     * search string.
     */
    public LiveData<TDataList<String>> searchPersonsByMapPage(String search, int startKey, int size, String orgId, Map<String, String> pFathers) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TDataList<String>> result = new MediatorLiveData<>();

        ContactApi api = ApiClients.createRequest("http://uc1-ans.example/", true).create(ContactApi.class);
        Call<TDataList<String>> call = api.searchPersonsByMap(orgId, "" + startKey, "" + size, pFathers);

        call.enqueue(new Callback<TDataList<String>>() {
            @Override
            public void onResponse(Call<TDataList<String>> call, Response<TDataList<String>> response) {
                if (response.isSuccessful()) {
                    result.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TDataList<String>> call, Throwable t) {
            }
        });

        return result;
    }


    /**
     * Unlike fetchDept, this forwards the whole Resource2, so observers can read its status. Error
     * resources are posted alongside a failure toast. A success with null data is dropped, so no
     * value is posted for it.
     */
    public LiveData<app.network.Resource2<String>> getUserDepts(Context context, String schoolId, String pid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String uid = AccountManager.getInstance().getAccount().getUid();
        final MediatorLiveData<app.network.Resource2<String>> result = new MediatorLiveData<>();

        ContactApi api = ApiClients.createRequest("http://uc1-ans.example/", true).create(ContactApi.class);

        LiveData<app.network.Resource2<String>> liveData = api.getUserDepts(schoolId, puid, pid);
        liveData.observe((LifecycleOwner) context, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> result2) {
                if (result2.isSuccess()) {
                    if (result2.data != null) {
                        result.postValue(result2);
                    }
                } else if (result2.isError()) {
                    result.postValue(result2);
                    ToastUtils2.showToast(context, "操作失败,请稍后重试");
                }
            }
        });

        return result;

    }

}
