/*
 * Loads a course's management items, the current course authority and course base data through
 * CourseTeamRepository. Each method forwards its arguments unchanged and returns the repository's
 * LiveData. These LiveData hold plain values rather than Resource2 wrappers, so observers get no
 * Resource2 status with them.
 */
package com.elnoren.mobile.misavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;

import app.course.repository.CourseTeamRepository;
import app.verify.VerifyCallback;

import java.util.List;

public class CourseTeacherListModel extends AndroidViewModel {

    public final CourseTeamRepository repository;

    public CourseTeacherListModel(@NonNull Application application) {
        super(application);
        // Taken from CourseTeamRepository.getInstance with the Application and held final.
        repository = CourseTeamRepository.getInstance(application);
    }

    public LiveData<List<CourseManageItem>> loadManageItems(String courseId, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchManageItems(courseId, lifecycleOwner, verifyCallback);
    }

    public LiveData<CourseAuthority> loadAuthority(String courseId, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchAuthority(courseId, lifecycleOwner, verifyCallback);
    }

    public LiveData<CourseBaseResponse> loadBaseResponse(String courseId, String folderId, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchCourseBase(courseId, folderId, lifecycleOwner, verifyCallback);
    }
}
