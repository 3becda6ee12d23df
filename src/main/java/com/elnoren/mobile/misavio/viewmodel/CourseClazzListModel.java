/*
 * A thin ViewModel that loads a course, its base data for a class and user, and a class QR code.
 * Each method passes its arguments straight to CourseRepository and returns that LiveData
 * unchanged. Nothing is stored or changed here; the lifecycle owner and verify callback go through
 * as given.
 */
package com.elnoren.mobile.misavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;

import app.network.Resource2;
import app.course.repository.CourseRepository;
import app.verify.VerifyCallback;

public class CourseClazzListModel extends AndroidViewModel {

    public final CourseRepository repository;

    public CourseClazzListModel(@NonNull Application application) {
        super(application);
        // Taken from CourseRepository.getInstance with the Application rather than built with new,
        // and kept final for the ViewModel's whole life.
        repository = CourseRepository.getInstance(application);
    }

    public LiveData<Resource2<Course>> loadCourse(String courseId, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchCourse(courseId, lifecycleOwner, verifyCallback);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadCourseBaseResponse(String courseId, String classId, String puid, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchCourseBase(courseId, classId, puid, lifecycleOwner, verifyCallback);
    }

    public LiveData<Resource2<CourseQrCode>> loadQrCode(Clazz clazz, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchCourseQrCode(clazz, lifecycleOwner, verifyCallback);
    }
}
