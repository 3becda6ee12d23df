/*
 * Creates a subject folder on the server, then stores the returned resource in the local
 * SubjectResourceCache before publishing the server's answer. createSubjectFolder attaches the
 * request to the shared result mediator, waits for the first non-loading state, detaches it, and
 * hands the response to persistSubject. That method either publishes at once or writes the cache
 * on TaskExecutor and publishes when the task finishes.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.study.account.AccountManager;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import e.g.u.v0.topicutil.JsonUtils;
import app.network.Resource2;
import app.resource.table.SubjectResourceCache;
import app.resource.v1.remote.SubjectApiRepository;
import app.util2.CommonUtils2;

import okhttp3.MultipartBody;

public class SubjectFolderCreateViewModel extends AndroidViewModel {

    public SubjectApiRepository subjectRepo;
    /**
     * Shared output for every call. Null means the request returned no data or the background task
     * reported an error.
     */
    public MediatorLiveData<SubjectResponse> result = new MediatorLiveData<>();


    public SubjectFolderCreateViewModel(@NonNull Application application) {
        super(application);
        subjectRepo = new SubjectApiRepository();
    }

    public void createSubjectFolder(final Context context, MultipartBody requestBody) {
        final LiveData<Resource2<SubjectResponse>> source = subjectRepo.submitSubjectYz(requestBody);
        result.addSource(source, new Observer<Resource2<SubjectResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse> response) {
                if (response.isLoading()) return;
                // The source is removed after its first finished state, so later emissions from
                // this request are ignored and the mediator stops observing it.
                result.removeSource(source);
                if (response.data != null) {
                    persistSubject(context, response.data);
                } else {
                    result.setValue(null);
                }
            }
        });
    }

    private void persistSubject(final Context context, final SubjectResponse data) {
        final String infor = data.getInfor();
        // A result of 0 or a blank infor leaves nothing to cache, so the response is published
        // without touching SubjectResourceCache.
        if (data.getResult() == 0 || CommonUtils2.isBlank(infor)) {
            result.setValue(data);
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<Object>() {
            @Nullable
            @Override
            public Object doInBackground() {
                try {
                    Resource resource = JsonUtils.fromJson(infor, Resource.class);
                    //置上owner
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                    SubjectResourceCache subjectResourceCache = SubjectResourceCache.getInstance(context);
                    // Entries are looked up by current uid, cataid and key. An existing entry
                    // keeps its order, so its position is preserved, while a new one takes
                    // getNextOrder().
                    Resource localRes = subjectResourceCache.findByKey(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey());
                    //如果已存在记录
                    if (localRes != null) {
                        resource.setOrder(localRes.getOrder());
                        subjectResourceCache.updateResource(resource);
                    } else {
                        resource.setOrder(subjectResourceCache.getNextOrder());
                        subjectResourceCache.insertResource(resource);
                    }

                } catch (Exception e) {
                    // Any parse or cache failure is caught here, so the task still returns
                    // normally and onComplete publishes the server data even though nothing was
                    // cached.
                    e.printStackTrace();
                }
                return null;
            }
        }).start(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                SubjectFolderCreateViewModel.this.result.setValue(data);
            }

            @Override
            public void onError(Throwable error) {
                //FIXME，这里发生了异常怎么处理呢
                SubjectFolderCreateViewModel.this.result.setValue(null);
            }
        });
    }

    public MediatorLiveData<SubjectResponse> getResult() {
        return result;
    }
}
