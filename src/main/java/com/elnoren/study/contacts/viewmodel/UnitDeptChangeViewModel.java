/*
 * Requests the dept data that getLastUpdateTimeInDept serves for one department id and the
 * signed-in account's puid, and republishes the TData payload as LiveData. The request's LiveData
 * is observed under the caller's lifecycle, so the Context passed in must be a LifecycleOwner.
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
import com.fanzhou.to.TData;

import contacts.api.ContactApi;
import app.network.ApiClients;
import app.network.Resource2;

public class UnitDeptChangeViewModel extends AndroidViewModel {

    public UnitDeptChangeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The context must also be a LifecycleOwner. The result holds the TData payload of a
     * successful, non-null response, or null when the request fails or returns no data.
     */
    public LiveData getUnitDept(Context context, String deptId){
        String puid = AccountManager.getInstance().getAccount().getPuid();
        final MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ContactApi api = ApiClients.createRequest("https://contactsyd.example/", true).create(ContactApi.class);
        // A new client is built on every call, so each invocation issues its own request and fills
        // its own result.
        LiveData<Resource2<TData<String>>> liveData = api.getLastUpdateTimeInDept(deptId, puid);
        liveData.observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result2) {
                // Unlike BuildDeptViewModel.fetchDept, an empty success is reported as null rather
                // than dropped, so observers always get exactly one kind of answer per outcome.
                if (result2.isSuccess()) {
                    if (result2.data != null) {
                        result.postValue(result2.data);
                    } else {
                        // A successful response without data yields a null result.
                        result.postValue(null);
                    }
                } else if (result2.isError()) {
                    result.postValue(null);
                }
            }
        });
        return result;
    }
}
