/*
 * A teacher-side course ViewModel over CourseRepository2. Most methods forward to the repository
 * and return its LiveData, while submitData sends an attendance submission and returns nothing.
 * Its one piece of state is resultLiveData, a MediatorLiveData that bindCourseSource feeds with
 * class-detail results. MediatorLiveData observes its sources only while it has an active
 * observer, so a bound source delivers nothing until someone observes resultLiveData.
 */
package com.elnoren.mobile.misavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.fanzhou.loader.Result;

import app.network.Resource2;
import app.course.repository.CourseRepository2;
import app.verify.VerifyCallback;

import java.util.List;

public class TeacherCourseModel extends AndroidViewModel {

    /**
     * Output for every bindCourseSource call, with each call adding one more source. A source
     * stays attached until it reports a result that is not loading, so with two overlapping binds
     * both post here and the one that finishes last leaves the value.
     */
    public MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();

    /**
     * Set at declaration, before the constructor body runs, from CourseRepository2.getInstance()
     * without the Application.
     */
    public final CourseRepository2 repository = CourseRepository2.getInstance();


    public TeacherCourseModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<CourseAuthority> loadAuthority(String courseId, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchAuthority(courseId, lifecycleOwner, verifyCallback);
    }

    public LiveData<Result<Course>> loadCourse(Course course, LifecycleOwner owner) {
        return repository.loadCourse(course, owner);
    }

    public LiveData<Result<Course>> loadCourseWithRepo(Course course, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return repository.fetchCourseClasses(course, owner, verifyCallback);
    }

    public LiveData<Resource2<Result>> loadResult(String url, VerifyCallback verifyCallback, LifecycleOwner lifecycleOwner) {
        return repository.fetchStatus(url, lifecycleOwner, verifyCallback);
    }

    public LiveData<Resource2<Result>> fetchCourseResult(Course course) {
        return repository.fetchNotices(course);
    }

    public LiveData<List<Clazz>> loadClazzes(Course course, String folderId) {
        return repository.filterClasses(course, folderId);
    }

    public LiveData<CloudMediaResponse> loadCloudMedia(String type) {
        return repository.fetchCloudMedia(type);
    }

    public LiveData<Resource2<Result>> loadResultByFlag(boolean shouldRetry, int tab, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchTasksByStatus(shouldRetry, tab, lifecycleOwner, verifyCallback);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadCourseBaseResponse(Course course, String puid, int source, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchCourseBase(course, puid, source, lifecycleOwner, verifyCallback);
    }

    public void submitData(String code, int fid, String mediaTypeStr, String mediaUrl) {
        repository.submitAttendance(code, fid, mediaTypeStr, mediaUrl);
    }

    public LiveData<Resource2<CourseQrCode>> loadQrCode(Clazz clazz, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.fetchClassQrCode(clazz, lifecycleOwner, verifyCallback);
    }

    // Forwards the first finished result to resultLiveData, then detaches the source.
    public void bindCourseSource(LifecycleOwner lifecycleOwner, Course course, String classId, String folderId) {
        LiveData<Resource2<Result>> source = repository.fetchClassDetail(course.id, classId, folderId);
        resultLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // Loading emissions are skipped, so the source stays attached until a success or
                // error arrives. An error result is forwarded too, as whatever its data field
                // holds.
                if (result.isLoading()) {
                    return;
                }
                // The source is removed first, so later emissions from it are not forwarded and
                // only this one result goes out.
                resultLiveData.removeSource(source);
                // postValue hands the value to the main thread, so this works even if the source
                // emits off it; observers get the value after that dispatch, not inside this
                // callback.
                resultLiveData.postValue(result.data);
            }
        });
    }

    public MediatorLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Swapping the mediator does not move sources added earlier; they keep posting to the old
     * instance, and observers of the old instance miss anything bound after the swap.
     */
    public void setResultLiveData(MediatorLiveData<Result> resultLiveData) {
        this.resultLiveData = resultLiveData;
    }
}
