/*
 * Passes a multipart upload of a subject unit to this view model's own SubjectApiRepository and
 * returns the repository's LiveData, whose payload is the raw response text.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import app.network.Resource2;
import app.resource.v1.remote.SubjectApiRepository;

import okhttp3.MultipartBody;

public class AddSubjectUnitViewModel extends AndroidViewModel {

    public SubjectApiRepository subjectRepo;

    public AddSubjectUnitViewModel(@NonNull Application application) {
        super(application);
        subjectRepo = new SubjectApiRepository();
    }

    /**
     * Nothing is transformed here, so observers get the repository's Resource2 states exactly as
     * they arrive.
     */
    public LiveData<Resource2<String>> uploadSubjectUnit(MultipartBody requestBody) {
        return subjectRepo.submitSubjectRaw(requestBody);
    }
}
