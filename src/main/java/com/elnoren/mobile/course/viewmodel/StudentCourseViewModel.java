/*
 * Drives the student course-detail screen by deriving a person-id cache key from the class and
 * then loading the class or course. The way it loads is chosen by a mode value, and each load
 * returns a fresh LiveData of Clazz. updateCacheKey must run before the loaders, because
 * loadStudentInClazz, loadClazzByMode and loadCourseAuthority all pass the stored cacheKey to
 * CourseRepository. For a started class, loadClazzInfo chains a class request into a
 * chapter-statistics request on the same MediatorLiveData. Observers therefore get that class only
 * after its chapter status is worked out. Failures show a toast and emit null rather than an error
 * resource.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.misavio.FeatureFlags;
import app.lifecycle.AppManager;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import api.response.CourseRepository;
import app.resource.table.CourseResourceCache;
import app.widget.ToastUtils2;
import app.verify.VerifyCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 学生端课程详情ViewModel
 */
public class StudentCourseViewModel extends AndroidViewModel {

    /**
     * Shared cache from the application, used here only to resolve the cache key.
     */
    public CourseResourceCache cache;
    /**
     * Set only by updateCacheKey; empty when the class has neither an id nor a course id.
     */
    public String cacheKey;

    public StudentCourseViewModel(@NonNull Application application) {
        super(application);
        cache = CourseResourceCache.getInstance(application);
    }

    /**
     * 更新缓存key
     *
     * @param clazz 班级信息
     */
    public void updateCacheKey(Clazz clazz) {

        // A null class or course falls back to empty strings, so the blank checks below pick the
        // branch.
        String cid = clazz == null || clazz.course == null ? "" : clazz.course.id;
        String id = clazz == null ? "" : clazz.id;

        // The class id takes priority: a class with both ids uses getPersonId with the uid and
        // class id, and only a class without an id falls back to getTeacherPersonId with the
        // course id.
        if (!CommonUtils2.isBlank(id)) {
            cacheKey = cache.getPersonId(AccountManager.getInstance().getAccount().getUid(), id);
        } else if (!CommonUtils2.isBlank(cid)) {
            cacheKey = cache.getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), cid);
        } else {
            cacheKey = "";
        }
    }

    /**
     * Maps the repository Result to a Boolean. Loading passes through, and success with status 1
     * gives true. Success with another status, or with no data, shows a toast and gives false. Any
     * other input becomes an error resource carrying false.
     */
    public LiveData<Resource2<Boolean>> checkResultStatus(int result, String message) {

        return Transformations.map(
                CourseRepository.getInstance().loadCookieIfStale(result, message),
                new Function<Resource2<Result>, Resource2<Boolean>>() {
                    @Override
                    public Resource2<Boolean> apply(Resource2<Result> input) {
                        if (input.isLoading()) {
                            return Resource2.loading(null);
                        } else if (input.isSuccess()) {
                            if (input.data != null) {

                                if (input.data.getStatus() == 1) {
                                    // The flag and the saved timestamp are written only when the
                                    // flag is still false, so later status-1 responses leave the
                                    // timestamp unchanged.
                                    if (!FeatureFlags.isNotifyEnabled) {
                                        FeatureFlags.isNotifyEnabled = true;
                                        SharedPrefs.putLong(AppManager.getInstance().getApp(), "course", "last_update_cookie", System.currentTimeMillis());
                                    }

                                    return Resource2.success(true);
                                } else {
                                    ToastUtils2.showToast(getApplication(), input.data.getMessage());
                                }
                            } else {
                                ToastUtils2.showToast(getApplication(), "连接服务器失败，请稍后重试!");
                            }
                            return Resource2.success(false);
                        }

                        // Reached for every input that is neither loading nor success.
                        ToastUtils2.showToast(getApplication(), "连接服务器失败，请稍后重试!");

                        return Resource2.error(input.error, false);
                    }
                });
    }

    public LiveData<Resource2<StudentInClazzResult>> loadStudentInClazz(String courseId, String classId, LifecycleOwner owner, VerifyCallback callback) {

        return CourseRepository.getInstance().loadStudentInClazz(classId, courseId, cacheKey, owner, callback);
    }

    /**
     * Modes 0 and 2 load course details only, and mode 3 shows a toast and ends with null. Mode 1
     * loads class info with hasSign false, and any other value loads class info with hasSign true.
     * For example, mode 4 sets hasSign to true on the caller's clazz and then calls loadClazzInfo.
     */
    public LiveData<Clazz> loadClazzByMode(int mode, Clazz clazz, LifecycleOwner owner, VerifyCallback callback) {

        switch (mode) {
            case 0:
            case 2:
                return loadCourseDetail(cacheKey, clazz, owner, callback);

            case 3: // 请求失败，终止后续流程
                ToastUtils2.showToast(getApplication(), "连接服务器失败，请稍后重试!");
                // The value is set at once, so an observer receives null as soon as it subscribes;
                // setValue must be called on the main thread.
                MediatorLiveData<Clazz> result = new MediatorLiveData<>();
                result.setValue(null);
                return result;

            case 1:
                clazz.hasSign = false;
                return loadClazzInfo(clazz, cacheKey, owner, callback);

            default:
                clazz.hasSign = true;
                return loadClazzInfo(clazz, cacheKey, owner, callback);
        }
    }

    /**
     * Replaces clazz.course with the fetched course, keeping the old isMirror and setting canStudy
     * false, then emits the same clazz object. Each non-loading emission of the source repeats
     * this and sets a new value.
     */
    private LiveData<Clazz> loadCourseDetail(String cacheKey, Clazz clazz, LifecycleOwner owner, VerifyCallback callback) {
        MediatorLiveData<Clazz> result = new MediatorLiveData<>();
        LiveData<Resource2<Course>> source = CourseRepository.getInstance().loadCourse(cacheKey, clazz.course.id, owner, callback);
        result.addSource(source, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource) {
                if (resource.isLoading()) return;

                if (resource.data != null) {
                    Course course = resource.data;
                    // isMirror is read from clazz.course before the next lines overwrite
                    // clazz.course, so this order matters.
                    course.isMirror = clazz.course.isMirror;
                    course.canStudy = false;
                    clazz.course = course;
                    clazz.course.justSeeStatus();

                    result.setValue(clazz);
                } else {
                    result.setValue(null);
                    ToastUtils2.showToast(getApplication(), "连接服务器失败，请稍后重试!");
                }

            }
        });

        return result;
    }

    /**
     * Sends the course id, class id, fid and isMirror; both callbacks ignore the outcome, so
     * nothing changes locally.
     */
    public void updateCourseMirror(Clazz clazz) {
        CourseRepository.getInstance().postCourseInfo(clazz.course.id, clazz.id, clazz.course.fid, clazz.course.isMirror, new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

            }
        });
    }

    /**
     * Posts the first authority in the list, or a default with discuss set to 1 when the list is
     * empty. When data is null nothing is posted, and since the source is already removed the
     * LiveData stays without a value.
     */
    public LiveData<CourseAuthority> loadCourseAuthority(Clazz clazz, LifecycleOwner owner, VerifyCallback callback) {
        MediatorLiveData<CourseAuthority> result = new MediatorLiveData<>();
        LiveData<Resource2<List<CourseAuthority>>> source = CourseRepository.getInstance().loadCourseAuthority(cacheKey, clazz.course.id, owner, callback);
        result.addSource(source, new Observer<Resource2<List<CourseAuthority>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<CourseAuthority>> listResource2) {
                if (listResource2.isLoading()) return;
                // Detached on the first non-loading emission, so each call handles exactly one
                // result.
                result.removeSource(source);
                if (listResource2.data != null) {
                    if (listResource2.data.isEmpty()) {
                        CourseAuthority ca = new CourseAuthority();
                        ca.setDiscuss(1);
                        result.postValue(ca);
                    } else {
                        CourseAuthority ca = listResource2.data.get(0);
                        result.postValue(ca);
                    }
                }
            }
        });

        return result;
    }

    /**
     * Fetches the class and, when both courses exist, copies isMirror from the caller's course and
     * sets canStudy true. A started class goes on to loadChapters before any value is set. A class
     * that has not started gets closeStatus and is emitted at once. Missing data emits null with a
     * toast.
     */
    private LiveData<Clazz> loadClazzInfo(Clazz clazz, String cacheKey, LifecycleOwner owner, VerifyCallback callback) {
        MediatorLiveData<Clazz> result = new MediatorLiveData<>();
        LiveData<Resource2<Clazz>> source = CourseRepository.getInstance().loadClazz(clazz.id, cacheKey, owner, callback);
        result.addSource(source, new Observer<Resource2<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource2<Clazz> resource) {
                if (resource.isLoading()) return;

                if (resource.data != null) {
                    Clazz classInfo = resource.data;
                    if (classInfo.course != null && clazz.course != null) {
                        // 镜像字段
                        classInfo.course.isMirror = clazz.course.isMirror;
                        classInfo.course.canStudy = true;
                    }

                    if (classInfo.isstart) {
                        // A started class that is neither state 1 nor isfiled 1 also gets a
                        // refresh request whose result is ignored; chapter loading runs for every
                        // started class.
                        if (!(classInfo == null || (classInfo.state == 1 || classInfo.isfiled == 1))) {
                            refreshClazz(owner, classInfo, cacheKey);
                        }
                        // 加载课程章节信息
                        loadChapters(result, classInfo, owner, cacheKey);
                    } else {
                        // 未开课的班级关闭课程状态
                        if (classInfo != null && classInfo.course != null) {
                            classInfo.course.closeStatus();
                        }
                        result.setValue(classInfo);
                    }
                } else {
                    result.setValue(null);
                    ToastUtils2.showToast(getApplication(), "连接服务器失败，请稍后重试!");
                }
            }
        });

        return result;
    }

    /**
     * Without a course the class is posted as it is. Otherwise chapter statistics are requested
     * using the current chapterList. After verification the callback calls loadChapters again,
     * which adds another source to the same result.
     */
    private void loadChapters(MediatorLiveData<Clazz> result, Clazz clazz, LifecycleOwner owner, String cacheKey) {
        if (clazz.course == null) {
            result.postValue(clazz);
            return;
        }

        LiveData<Resource2<List<Knowledge>>> source =
                CourseRepository.getInstance()
                        .loadKnowledgeStats(clazz.course.id, clazz.id, cacheKey, clazz.course.chapterList,
                                owner, new VerifyCallback() {
                                    @Override
                                    public void onVerified() {
                                        loadChapters(result, clazz, owner, cacheKey);
                                    }
                                });
        result.addSource(source, new Observer<Resource2<List<Knowledge>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Knowledge>> resource) {
                if (resource.isLoading()) return;

                if (resource.data != null) {
                    // The repository's list must be an ArrayList, or this cast throws
                    // ClassCastException.
                    clazz.course.chapterList = (ArrayList<Knowledge>) resource.data;
                    // With data, the show status is calculated against the class; without data the
                    // course falls back to justSeeStatus, and either way the class is emitted.
                    clazz.course.calShowStatus(clazz);
                } else {
                    clazz.course.justSeeStatus();
                }

                result.setValue(clazz);
            }
        });
    }

    /**
     * 请求刷新班级对应的课程，忽略返回结果
     */
    private void refreshClazz(LifecycleOwner owner, Clazz classInfo, String cacheKey) {
        // Any exception while starting the request is printed and not rethrown, so loadClazzInfo
        // still goes on to loadChapters.
        try {
            if (classInfo.course == null) {
                return;
            }
            CourseRepository.getInstance()
                    .requestWithRetry(classInfo.course.id, classInfo.id, null, cacheKey, new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {

                        }

                        @Override
                        public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                        }
                    }, owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
