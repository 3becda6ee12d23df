/*
 * Relays course-management requests from repository singletons into lifecycle-aware holders the UI
 * observes. Each action method gets a LiveData of Resource2, attaches it to its MediatorLiveData,
 * and on a non-loading emission forwards the payload, posts null, or builds a Result carrying only
 * the error message. Successful sources are detached, so later emissions from that call are
 * ignored. exitCourse and exitCourseByType share exitResult, so its observers see results from
 * both.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.network.Resource2;
import app.course.repository.CourseRepository2;
import api.response.CourseRepository3;
import api.response.CourseRepository5;
import app.verify.VerifyCallback;

public class CourseManageViewModel extends AndroidViewModel {
    /**
     * MediatorLiveData only pulls from its sources while it has an active observer, and postValue
     * hands values to the main thread, so quick successive posts may reach observers as just the
     * last one.
     */
    public MediatorLiveData<Course> courseData = new MediatorLiveData<>();
    public MediatorLiveData<CourseAuthority> authorityData = new MediatorLiveData<>();
    /**
     * Action holders receive either the server's Result or a locally built one carrying only an
     * error message; the action methods never post null to them.
     */
    public MediatorLiveData<Result> exitResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> deleteResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> hideResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> sortResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> quitResult = new MediatorLiveData<>();
    public MediatorLiveData<TeacherCourseManageResponse> manageResponse = new MediatorLiveData<>();


    public CourseManageViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<CourseAuthority> getAuthorityData() {
        return authorityData;
    }

    /**
     * Replacing a holder leaves observers of the old instance without further updates, and sources
     * already added stay with the old one.
     */
    public void setAuthorityData(MediatorLiveData<CourseAuthority> authorityData) {
        this.authorityData = authorityData;
    }

    public MediatorLiveData<Result> getExitResult() {
        return exitResult;
    }

    public void setExitResult(MediatorLiveData<Result> exitResult) {
        this.exitResult = exitResult;
    }

    public MediatorLiveData<Result> getDeleteResult() {
        return deleteResult;
    }

    public void setDeleteResult(MediatorLiveData<Result> deleteResult) {
        this.deleteResult = deleteResult;
    }

    /**
     * Null until the first loadAuthority; kept only so the next call can detach it.
     */
    private LiveData<CourseAuthority> authoritySource;

    /**
     * The caller's callback handles verification, so nothing retries here. Each call replaces the
     * previous source, and every emission of the current source is forwarded.
     */
    public void loadAuthority(final LifecycleOwner owner, final Course course, final VerifyCallback verifyCallback) {
        // course.id is read first, so course must not be null.
        final LiveData<CourseAuthority> data = CourseRepository2.getInstance().fetchAuthority(course.id, owner, verifyCallback);

        if (authoritySource != null) {
            // Detaching stops an earlier course's authority from arriving after, and overwriting,
            // the newer one.
            authorityData.removeSource(authoritySource);
        }
        authoritySource = data;
        authorityData.addSource(data, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                authorityData.postValue(courseAuthority);
            }
        });
    }

    public MediatorLiveData<Course> getCourseData() {
        return courseData;
    }

    public void setCourseData(MediatorLiveData<Course> courseData) {
        this.courseData = courseData;
    }

    public void loadCourse(final LifecycleOwner owner, final Course course) {
        // The request uses the puid of AccountManager's current account with course.id; after
        // verification the whole load runs again, attaching another source to courseData while the
        // first stays attached unless it already succeeded.
        final LiveData<Resource2<Data<Course>>> data = CourseRepository3.getInstance().loadCourse(getApplication(), AccountManager.getInstance().getAccount().getPuid(), course.id, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourse(owner, course);
            }
        });
        courseData.addSource(data, new Observer<Resource2<Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<Course>> dataResource2) {
                // Loading states are skipped, so courseData keeps its previous value until a final
                // state arrives.
                if (dataResource2.isLoading()) {
                } else {
                    if (dataResource2.isSuccess()) {
                        // Detaching before posting means one call delivers at most one success
                        // value.
                        courseData.removeSource(data);
                        // Only result 1 counts; e.g. result 0 posts null just as an error does, so
                        // observers must read null as a failed load.
                        if (dataResource2.data != null && dataResource2.data.getResult() == 1) {
                            Course fetchedCourse = dataResource2.data.getData();
                            // The fetched object replaces the caller's, so isMirror and fid are
                            // copied from the argument to keep them on the posted course.
                            fetchedCourse.isMirror = course.isMirror;
                            fetchedCourse.fid = course.fid;
                            courseData.postValue(fetchedCourse);
                        } else {
                            courseData.postValue( null);
                        }
                    } else if (dataResource2.isError()) {
                        // An error leaves the source attached, so any later emission from it is
                        // still handled.
                        courseData.postValue(null);
                    }
                }
            }
        });
    }

    public void exitCourse(Activity activity, final Course course) {
        // Casting the Activity means the caller must pass one that implements LifecycleOwner,
        // otherwise a ClassCastException is thrown.
        final LiveData<Resource2<Result>> liveData = CourseRepository5.getInstance().fetchCourseDetail((LifecycleOwner) activity, course);
        exitResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        // Detached on success so the finished request stops feeding exitResult;
                        // each new call attaches its own source.
                        exitResult.removeSource(liveData);
                        // A success without data posts nothing, leaving exitResult's last value in
                        // place.
                        if (resource.data != null) {
                            exitResult.postValue(resource.data);
                        }
                    } else if (resource.isError()) {
                        // The fresh Result carries only the error's message; its other fields keep
                        // Result's defaults.
                        Result result = new Result();
                        result.setMessage(resource.error.getMessage());
                        exitResult.postValue(result);
                    }
                }
            }
        });
    }

    public void deleteCourse(Activity activity, final Course course) {
        // Same cast requirement and the same loading, success and error handling as exitCourse,
        // feeding deleteResult instead.
        final LiveData<Resource2<Result>> liveData = CourseRepository5.getInstance().fetchCourseStatus((LifecycleOwner) activity, course);
        deleteResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        deleteResult.removeSource(liveData);
                        if (resource.data != null) {
                            deleteResult.postValue(resource.data);
                        }
                    } else if (resource.isError()) {
                        Result result = new Result();
                        result.setMessage(resource.error.getMessage());
                        deleteResult.postValue(result);
                    }
                }
            }
        });
    }

    public MediatorLiveData<Result> getHideResult() {
        return hideResult;
    }

    public void hideCourse(LifecycleOwner owner, final Course course, boolean single) {
        // single is passed straight to the repository; replies reach hideResult with exitCourse's
        // handling of empty data and errors.
        final LiveData<Resource2<Result>> liveData = CourseRepository5.getInstance().fetchCourseAuthority(owner, course, single);
        hideResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        hideResult.removeSource(liveData);
                        if (resource.data != null) {
                            hideResult.postValue(resource.data);
                        }
                    } else if (resource.isError()) {
                        Result result = new Result();
                        result.setMessage(resource.error.getMessage());
                        hideResult.postValue(result);
                    }
                }
            }
        });
    }

    public void sortCourse(LifecycleOwner owner, final Course course, boolean top) {
        // top is passed straight to the repository, and sortResult gets the same empty-data and
        // error handling.
        final LiveData<Resource2<Result>> liveData = CourseRepository5.getInstance().fetchCourseToggle(owner, course, top);
        sortResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        sortResult.removeSource(liveData);
                        if (resource.data != null) {
                            sortResult.postValue(resource.data);
                        }
                    } else if (resource.isError()) {
                        Result result = new Result();
                        result.setMessage(resource.error.getMessage());
                        sortResult.postValue(result);
                    }
                }
            }
        });
    }

    public MediatorLiveData<Result> getSortResult() {
        return sortResult;
    }

    public void quitCourse(LifecycleOwner owner, final Course course) {
        // Follows the exitCourse pattern with quitResult, but takes any LifecycleOwner, so no cast
        // is involved.
        final LiveData<Resource2<Result>> liveData = CourseRepository5.getInstance().fetchCourseInfo(owner, course);
        quitResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        quitResult.removeSource(liveData);
                        if (resource.data != null) {
                            quitResult.postValue(resource.data);
                        }
                    } else if (resource.isError()) {
                        Result result = new Result();
                        result.setMessage(resource.error.getMessage());
                        quitResult.postValue(result);
                    }
                }
            }
        });
    }

    public MediatorLiveData<Result> getQuitResult() {
        return quitResult;
    }

    public void loadManageResponse(LifecycleOwner owner, final Course course) {
        // Unlike the other requests, the repository call here takes only the course.
        final LiveData<Resource2<TeacherCourseManageResponse>> liveData = CourseRepository5.getInstance().fetchManageInfo(course);
        manageResponse.addSource(liveData, new Observer<Resource2<TeacherCourseManageResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherCourseManageResponse> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        manageResponse.removeSource(liveData);
                        // Only result 1 reaches manageResponse; other results and errors post
                        // nothing, so observers see no value for them.
                        if (resource.data != null && resource.data.getResult() == 1) {
                            manageResponse.postValue(resource.data);
                        }
                    } else if (resource.isError()) {

                    }
                }
            }
        });
    }

    public MediatorLiveData<TeacherCourseManageResponse> getManageResponse() {
        return manageResponse;
    }

    public void exitCourseByType(LifecycleOwner owner, final Course course, int type) {
        // type goes to the repository; replies land in exitResult, the holder exitCourse also
        // fills, so an observer cannot tell which call produced a value.
        final LiveData<Resource2<Result>> liveData = CourseRepository5.getInstance().fetchCourseMode(owner, course, type);
        exitResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                } else {
                    if (resource.isSuccess()) {
                        exitResult.removeSource(liveData);
                        if (resource.data != null) {
                            exitResult.postValue(resource.data);
                        }
                    } else if (resource.isError()) {
                        Result result = new Result();
                        result.setMessage(resource.error.getMessage());
                        exitResult.postValue(result);
                    }
                }
            }
        });
    }
}
