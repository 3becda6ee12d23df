/*
 * Backs a subject edit screen with two repository calls: one loads the subject list for a user id,
 * and one submits the edited subject as multipart. Both return the repository's LiveData
 * untouched.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;

import app.network.Resource2;
import app.resource.v1.remote.SubjectApiRepository;

import okhttp3.MultipartBody;

public class EditSubjectViewModel extends AndroidViewModel {

    public SubjectApiRepository subjectRepo;

    public EditSubjectViewModel(@NonNull Application application) {
        super(application);
        subjectRepo = new SubjectApiRepository();
    }

    public LiveData<Resource2<SubjectList>> loadSubjectList(String uid) {
        return subjectRepo.fetchCourseSubjects(uid);
    }

    /**
     * Saves through the repository's submitSubjectV1 call, whereas SubjectViewModel saves through
     * submitSubjectV2.
     */
    public LiveData<Resource2<SubjectResponse>> editSubject(MultipartBody requestBody) {
        return subjectRepo.submitSubjectV1(requestBody);
    }
}
