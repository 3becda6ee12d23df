/*
 * Groups subject calls, each a direct pass-through to the SubjectApiRepository built with this
 * view model: listing subjects, multipart submits, deleting a chapter and fetching one subject by
 * catalog id.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;

import app.network.Resource2;
import app.resource.v1.remote.SubjectApiRepository;

import okhttp3.MultipartBody;

public class SubjectViewModel extends AndroidViewModel {

    public SubjectApiRepository subjectRepo;

    public SubjectViewModel(@NonNull Application application) {
        super(application);
        subjectRepo = new SubjectApiRepository();
    }

    public LiveData<Resource2<SubjectList>> loadSubjectList(String uid) {
        return subjectRepo.fetchCourseSubjects(uid);
    }

    /**
     * Both this method and saveSubjectResponse post a multipart body and yield SubjectResponse2,
     * but they use different repository calls: submitSubjectV2Plain here and submitSubjectV2
     * there.
     */
    public LiveData<Resource2<SubjectResponse2>> loadSubjectResponse2(MultipartBody requestBody) {
        return subjectRepo.submitSubjectV2Plain(requestBody);
    }

    /**
     * Posts a multipart body and returns the response as raw text.
     */
    public LiveData<Resource2<String>> loadSubjectUnits(MultipartBody requestBody) {
        return subjectRepo.submitSubjectText(requestBody);
    }

    /**
     * Despite the load prefix, this asks the repository to delete chapter chapterId from
     * subjectId.
     */
    public LiveData<Resource2<SubjectResponse>> loadDeleteResponse(String subjectId, String chapterId) {
        return subjectRepo.deleteChapter(subjectId, chapterId);
    }

    public LiveData<Resource2<SubjectResponse>> loadSubjectResponse(String uid, String cataid) {
        return subjectRepo.fetchSubjectResponse(uid, cataid);
    }

    public LiveData<Resource2<SubjectResponse2>> saveSubjectResponse(MultipartBody subjectBody) {
        return subjectRepo.submitSubjectV2(subjectBody);
    }
}
