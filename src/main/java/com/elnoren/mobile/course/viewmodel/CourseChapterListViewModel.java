/*
 * Supplies course-screen data to the UI through six public MediatorLiveData fields: authority,
 * list, detail and report results, a course and a knowledge entry. Each load method asks a
 * repository for a LiveData, adds it as a source of the matching mediator, and passes the outcome
 * on with postValue. Each request carries a VerifyCallback whose onVerified calls the same load
 * method again with the same arguments, so a request interrupted by verification is retried as a
 * whole. Where the repository returns a Resource2, loading states post nothing, a success detaches
 * the source and posts the payload, and an error posts null but leaves the source attached.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.loader.Result;

import app.misavio.settings.ApiUrls;
import app.network.Resource2;
import app.course.repository.CourseRepository2;
import app.verify.VerifyCallback;

import java.util.HashMap;
import java.util.Map;

public class CourseChapterListViewModel extends AndroidViewModel {

    /**
     * The fields are public and are also returned by the getters at the end. Observers can
     * subscribe through either, because both give the same mediator instance.
     */
    public MediatorLiveData<CourseAuthority> authority = new MediatorLiveData<>();
    public MediatorLiveData<Result> listResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> detailResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> reportResult = new MediatorLiveData<>();
    public MediatorLiveData<Course> course = new MediatorLiveData<>();
    public MediatorLiveData<Knowledge> knowledge = new MediatorLiveData<>();

    public CourseChapterListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Fetches the authority for course.id. Unlike the Resource2 loads below, this value has no
     * loading or error state, so the first value of any kind, null included, ends the request.
     */
    public void loadAuthority(final LifecycleOwner owner, final Course course) {
        final LiveData<CourseAuthority> data = CourseRepository2.getInstance().fetchAuthority(course.id, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                // A retry adds a second source to authority, because each call creates its own
                // repository LiveData.
                loadAuthority(owner, course);
            }
        });
        authority.addSource(data, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                // Removing the source before posting means one call delivers at most one value.
                // Any later emission from the same repository LiveData no longer reaches
                // authority.
                authority.removeSource(data);
                authority.postValue(courseAuthority);
            }
        });
    }

    /**
     * The raw Map is copied into a new HashMap<String, Object> before the request. The repository
     * therefore never holds the caller's map, while a verification retry resends the caller's
     * original params.
     */
    public void loadList(final Map params, final String path, final LifecycleOwner owner) {
        final LiveData<Resource2<Result>> data = api.response.CourseRepository2.getInstance().postFormWithPath(path, new HashMap<String, Object>(params), owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadList(params, path, owner);
            }
        });

        listResult.addSource(data, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource2) {
                // Intermediate loading emissions are dropped, so observers of listResult see only
                // final outcomes.
                if(resource2.isLoading()) {

                }else {
                    if(resource2.isSuccess()) {
                        // On success the source is removed first, so one call yields one posted
                        // result.
                        listResult.removeSource(data);
                        listResult.postValue(resource2.data);
                    }else if (resource2.isError()) {
                        // On error, null is posted and the source stays attached. A later success
                        // from the same LiveData would therefore still replace the null.
                        listResult.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * Works the same way as loadList, but fetches by URL with params as a single string. The
     * outcome goes to detailResult, and observers receive null on error.
     */
    public void loadDetail(final String url, final String params, final LifecycleOwner owner) {
        final LiveData<Resource2<Result>> data = api.response.CourseRepository2.getInstance().loadResultByUrl(url, params, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadDetail(url, params, owner);
            }
        });
        detailResult.addSource(data, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource2) {
                if(resource2.isLoading()) {

                }else {
                    if(resource2.isSuccess()) {
                        detailResult.removeSource(data);
                        detailResult.postValue(resource2.data);
                    }else if (resource2.isError()) {
                        detailResult.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * Sends a copy of params to the address from ApiUrls.phoneUploadUrl() and passes the outcome
     * to reportResult. A null posted there means the request failed.
     */
    public void loadReport(final Map<String, Object> params, final LifecycleOwner owner) {
        final LiveData<Resource2<Result>> liveData = api.response.CourseRepository2.getInstance().postFormForResult(ApiUrls.phoneUploadUrl(), new HashMap<>(params), owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadReport(params, owner);
            }
        });
        reportResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {

                }else {
                    if (resource.isSuccess()) {
                        reportResult.removeSource(liveData);
                        reportResult.postValue(resource.data);
                    } else if (resource.isError()) {
                        reportResult.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * Builds a new repository instance on every call instead of using getInstance, then loads the
     * course for fid and courseId into course.
     */
    public void loadCourse(final String fid, final String courseId, final LifecycleOwner owner) {
        final LiveData<Resource2<Course>> data = new api.response.CourseRepository2().loadCourse(fid, courseId, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourse(fid, courseId, owner);
            }
        });

        course.addSource(data, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource2) {
                if(resource2.isLoading()) {

                }else {
                    if(resource2.isSuccess()) {
                        course.removeSource(data);
                        // A success with no data posts null, the same value an error posts.
                        // Observers of course therefore cannot tell an empty success from a
                        // failure by value alone.
                        if( resource2.data != null) {
                            course.postValue(resource2.data);
                        }else{
                            course.postValue(null);
                        }
                    }else if (resource2.isError()) {
                        course.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * Loads the knowledge entry for courseId and clazzid into knowledge. It follows the same rule
     * as loadCourse: null is posted both for an empty success and for an error.
     */
    public void loadKnowledge(final String courseId, final String clazzid, final LifecycleOwner owner) {
        final LiveData<Resource2<Knowledge>> data = new api.response.CourseRepository2().loadKnowledge(courseId, clazzid, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadKnowledge(courseId, clazzid, owner);
            }
        });

        knowledge.addSource(data, new Observer<Resource2<Knowledge>>() {
            @Override
            public void onChanged(@Nullable Resource2<Knowledge> resource2) {
                if(resource2.isLoading()) {

                }else {
                    if(resource2.isSuccess()) {
                        knowledge.removeSource(data);
                        if(resource2.data != null) {
                            knowledge.postValue(resource2.data);
                        }else{
                            knowledge.postValue( null);
                        }
                    }else if (resource2.isError()) {
                        knowledge.postValue( null);
                    }
                }
            }
        });
    }

    /**
     * LiveData replays its latest value to an observer that becomes active. An observer attached
     * after a load has finished still receives the result.
     */
    public MediatorLiveData<CourseAuthority> getAuthority() {
        return authority;
    }

    public MediatorLiveData<Result> getListResult() {
        return listResult;
    }

    public MediatorLiveData<Result> getDetailResult() {
        return detailResult;
    }

    public MediatorLiveData<Result> getReportResult() {
        return reportResult;
    }

    public MediatorLiveData<Course> getCourse() {
        return course;
    }

    public MediatorLiveData<Knowledge> getKnowledge() {
        return knowledge;
    }
}
