/*
 * Wraps two notice read-status endpoints as LiveData. Each method builds a NoticeApi request
 * through ApiClients and observes it, using the passed context as the LifecycleOwner. It relays
 * only non-null success payloads into a new MediatorLiveData that it returns at once. An error
 * shows a toast instead, so the returned LiveData may never emit. A context that is not a
 * LifecycleOwner makes the cast throw ClassCastException.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;

import app.network.Resource2;
import app.network.ApiClients;
import app.contacts.select2.NoticeApi;
import app.widget.ToastUtils2;

/**
 * Holds no state of its own; every call builds a fresh request and result holder.
 */
public class ExternalReadViewModel extends AndroidViewModel {


    public ExternalReadViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TListNewData<ExternalReadListInfo>> getExternalReadList(final Context context, String sessionid, String extension, String noticeid) {
        // A new holder per call, so repeated calls return independent LiveData; no source is
        // added, and values arrive only through postValue.
        MediatorLiveData<TListNewData<ExternalReadListInfo>> result = new MediatorLiveData<>();
        LiveData<Resource2<TListNewData<ExternalReadListInfo>>> noticeInfoRes = ApiClients.createRequest("https://api.example/", true).create(NoticeApi.class).getExternalReadList(sessionid,extension,noticeid);
        // The observation lasts as long as the context's lifecycle, not the ViewModel's.
        noticeInfoRes.observe((LifecycleOwner) context, new Observer<Resource2<TListNewData<ExternalReadListInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListNewData<ExternalReadListInfo>> data) {
                // An error response shows the toast and posts no value.
                if (data.isSuccess()) {
                    TListNewData<ExternalReadListInfo> list = data.data;
                    if (list != null) {
                        // postValue hands the list to the main thread; when the payload is null
                        // nothing is posted and observers keep waiting.
                        result.postValue(list);
                    }
                } else if (data.isError()) {
                    ToastUtils2.showToast(context, "获取失败,请稍后重试");
                }
            }
        });
        return result;
    }

    /**
     * Follows the same flow as getExternalReadList, with wcStatus and notClass also passed through
     * to the request.
     */
    public LiveData<TListNewData<ExternalReadDetailsInfo>> getExternalReadDetails(final Context context, String sessionid, String extension, String noticeid, String wcStatus, String notClass) {
        MediatorLiveData<TListNewData<ExternalReadDetailsInfo>> result = new MediatorLiveData<>();
        LiveData<Resource2<TListNewData<ExternalReadDetailsInfo>>> noticeInfoRes = ApiClients.createRequest("https://api.example/", true).create(NoticeApi.class).getExternalReadDetails(sessionid,extension,noticeid,wcStatus,notClass);
        noticeInfoRes.observe((LifecycleOwner) context, new Observer<Resource2<TListNewData<ExternalReadDetailsInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListNewData<ExternalReadDetailsInfo>> data) {
                if (data.isSuccess()) {
                    TListNewData<ExternalReadDetailsInfo> list = data.data;
                    if (list != null) {
                        // Posted only when the details payload is non-null, matching the list
                        // method.
                        result.postValue(list);
                    }
                } else if (data.isError()) {
                    // This toast takes the place of a value; callers receive no error state
                    // through the returned LiveData.
                    ToastUtils2.showToast(context, "获取失败,请稍后重试");
                }
            }
        });
        return result;
    }

}
