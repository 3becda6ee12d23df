/*
 * Submits a multipart body that creates a subject through the SubjectApiRepository built with this
 * view model, and returns that repository's LiveData unchanged.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectResponse;

import app.network.Resource2;
import app.resource.v1.remote.SubjectApiRepository;

import okhttp3.MultipartBody;

public class CreateSubjectViewModel extends AndroidViewModel {

    public SubjectApiRepository subjectRepo;

    public CreateSubjectViewModel(@NonNull Application application) {
        super(application);
        subjectRepo = new SubjectApiRepository();
    }

    /**
     * The body is forwarded as given, so the caller must supply every form field; the response
     * payload is a SubjectResponse that carries a Resource.
     */
    public LiveData<Resource2<SubjectResponse<Resource>>> createSubject(MultipartBody requestBody) {
        return subjectRepo.uploadSubjectResource(requestBody);
    }
}
