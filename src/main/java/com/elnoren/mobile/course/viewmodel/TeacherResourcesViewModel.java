/*
 * Holds a teacher's paged course-resource list and the course authority for the screen, fetched
 * through repository singletons as LiveData. Each load call attaches a repository source to a
 * MediatorLiveData, waits for a usable value, detaches the source and posts the value. Paging
 * state (page, cursor, has-more flag) lives here between calls. Callers set the page before
 * loading, and read the cursor and flag after each result.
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

import com.elnoren.misavio.model.CourseResourceDataListResponse;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.Resource;

import app.network.Resource2;
import app.course.repository.CourseRepository2;
import api.response.CourseResourceRepository;
import app.verify.VerifyCallback;

import java.util.List;

public class TeacherResourcesViewModel extends AndroidViewModel {
    /**
     * Threshold for detecting the last page: a page with fewer items than this means no more pages
     * follow.
     */
    private static final int PAGE_SIZE = 20;
    private MediatorLiveData<List<Resource>> resources;
    private MediatorLiveData<CourseAuthority> authority;
    private CourseResourceRepository resourceRepository;
    /**
     * Starts true so the first load is allowed, and is recomputed from each successful page size.
     */
    private boolean hasMore = true;
    /**
     * Passed as-is to the repository on each load; this class never advances it, so callers move
     * it with setPage.
     */
    private int page = 1;
    /**
     * Updated from each successful response before its list is checked, so it can change even when
     * no list is posted.
     */
    private String fromCursor = "";

    public TeacherResourcesViewModel(@NonNull Application application) {
        super(application);
        resources = new MediatorLiveData<>();
        authority = new MediatorLiveData<>();
        resourceRepository = CourseResourceRepository.getInstance();
    }

    public MediatorLiveData<List<Resource>> getResources() {
        return resources;
    }

    public String getFromCursor() {
        return fromCursor;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    /**
     * If verification is needed, the callback repeats this same request with the same owner and
     * course id, which attaches a fresh source.
     */
    public void loadAuthority(LifecycleOwner owner, final String courseId) {
        LiveData<CourseAuthority> source = CourseRepository2.getInstance()
                .fetchAuthority(courseId, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadAuthority(owner, courseId);
                    }
                });
        authority.addSource(source, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority authority) {
                // Detaching on the first value makes each source one-shot, so later emissions from
                // the repository do not repost.
                TeacherResourcesViewModel.this.authority.removeSource(source);
                TeacherResourcesViewModel.this.authority.postValue(authority);
            }
        });
    }

    public MediatorLiveData<CourseAuthority> getAuthority() {
        return authority;
    }

    public void setAuthority(MediatorLiveData<CourseAuthority> authority) {
        this.authority = authority;
    }

    public void loadResources(final LifecycleOwner owner, final String courseId, final String classId, final String folderId,
                              final String dataId, int orderType, VerifyCallback verifyCallback) {
        // The cast through raw LiveData changes the generic type without a runtime check.
        LiveData<Resource2<CourseResourceDataListResponse>> source = (LiveData) resourceRepository.loadResourceList(owner, courseId,
                classId, folderId, dataId, page, orderType, verifyCallback);
        resources.addSource(source, new Observer<Resource2<CourseResourceDataListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> result) {
                // Loading states are ignored and the source stays attached until a final state
                // arrives.
                if (result.isLoading()) {
                    return;
                }
                if (result.isSuccess()) {
                    // A success whose result code is not 1 returns without detaching, so the
                    // source keeps being observed.
                    if (result == null || result.data == null || result.data.getResult() != 1) {
                        return;
                    }
                    fromCursor = result.data.get_from_();
                    List<Resource> resourceList = result.data.getData();
                    if (resourceList == null){
                        return;
                    }
                    // For example, 13 items gives 13 < 20, so hasMore becomes false, while exactly
                    // 20 items keeps it true.
                    if (resourceList.size() < PAGE_SIZE) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    resources.removeSource(source);
                    resources.postValue(resourceList);
                } else {
                    result.isError();
                    resources.removeSource(source);
                    resources.postValue(null);
                }
            }
        });
    }

    /**
     * Hands back the repository LiveData directly, so the caller observes it and nothing is
     * mediated here.
     */
    public LiveData<Resource2<CourseBaseResponse>> getCourseBase(LifecycleOwner owner, String title, String cataId
            , String cataName, VerifyCallback callback) {
        return (LiveData) resourceRepository.loadCourseDataDetail(owner, title, cataId, cataName, callback);
    }

    public LiveData<Resource2<CourseBaseResponse>> getCourseBaseByUnit(LifecycleOwner owner, String courseId, String clazzId, VerifyCallback callback){
        return (LiveData) resourceRepository.loadDataInfo(owner, courseId, clazzId, callback);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setFromCursor(String fromCursor) {
        this.fromCursor = fromCursor;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
