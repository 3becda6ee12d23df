/*
 * Holds one course for the teacher's unit screen and turns server replies into LiveData the screen
 * observes: the course, its authority, the flat list of unit and class rows, a class QR code,
 * class deletion and the course video. Each request adds a repository or API LiveData as a source
 * of a MediatorLiveData and detaches it once a final value arrives, so each call yields one
 * result. setCourse must come before any request, because the requests read course.id. Units and
 * the search keyword feed buildItems, which clears, refills and posts one shared items list. The
 * remaining methods build intents or web addresses from the course and a unit or class to open
 * other screens.
 */
package com.elnoren.mobile.course.viewmodel;

import app.course.data.CourseRepository;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.misavio.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherDataFolderActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.ui.AddUnitActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.EditUnitActivity;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.ui.ClassMissionActivity;
import com.elnoren.mobile.misavio.ui.ClassPPTActivity;
import com.elnoren.mobile.misavio.ui.CreateClassActivity;
import com.elnoren.mobile.misavio.ui.TeacherCourseMangeActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TDataList;

import app.course.api.CourseApi;
import app.course.data.WebLauncher;
import app.course.repository.CourseRepository2;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.Resource2;
import app.verify.VerifyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师按单元管理课程：课程、权限、单元和单元下的班级，以及从这里打开的各个页面。
 * 列表项是 UnitCourseItem：单元行(153)后面跟着它的班级行(256)。
 */
public class TeacherUnitCourseViewModel extends AndroidViewModel {

    /**
     * Replaced by requestCourse with the loaded copy; every request and screen method dereferences
     * it, so it must be set first.
     */
    private Course course;
    private int from;
    private CourseAuthority authority;
    /**
     * The class a menu action applies to; removeSelectedClazz clears it.
     */
    private Clazz selectedClazz;
    /**
     * Class-name filter read by addUnitItems; an empty keyword keeps every class.
     */
    private String keyword;
    /**
     * Units from the server, or added and sorted locally; when empty, buildItems falls back to one
     * unit holding the course's own classes.
     */
    private final List<CourseUnit> units = new ArrayList<>();
    /**
     * The same list object is posted to unitItems every time and returned by getItems, so an
     * observer holding it sees it cleared and refilled by later builds.
     */
    private final List<UnitCourseItem> items = new ArrayList<>();

    private final MediatorLiveData<Course> courseData = new MediatorLiveData<>();
    private final MediatorLiveData<CourseAuthority> authorityData = new MediatorLiveData<>();
    private final MediatorLiveData<List<UnitCourseItem>> unitItems = new MediatorLiveData<>();
    private final MediatorLiveData<Resource2<CourseQrCode>> qrCodeData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource2<CourseBaseResponse>> deleteClazzData = new MediatorLiveData<>();
    private final MediatorLiveData<CloudMediaResponse> cloudMediaData = new MediatorLiveData<>();
    private final MediatorLiveData<Data> resultData = new MediatorLiveData<>();
    /**
     * Set to true after every units reply, whether it succeeded or not.
     */
    private final MutableLiveData<Boolean> clazzListLoaded = new MutableLiveData<>();

    public TeacherUnitCourseViewModel(@NonNull Application application) {
        super(application);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    public CourseAuthority getAuthority() {
        return authority;
    }

    public List<UnitCourseItem> getItems() {
        return items;
    }

    public LiveData<Course> getCourseData() {
        return courseData;
    }

    public LiveData<CourseAuthority> getAuthorityData() {
        return authorityData;
    }

    public LiveData<List<UnitCourseItem>> getUnitItems() {
        return unitItems;
    }

    public LiveData<Resource2<CourseQrCode>> getQrCodeData() {
        return qrCodeData;
    }

    public LiveData<Resource2<CourseBaseResponse>> getDeleteClazzData() {
        return deleteClazzData;
    }

    public LiveData<CloudMediaResponse> getCloudMediaData() {
        return cloudMediaData;
    }

    public LiveData<Data> getResultData() {
        return resultData;
    }

    public LiveData<Boolean> getClazzListLoaded() {
        return clazzListLoaded;
    }

    public void setSelectedClazz(Clazz clazz) {
        this.selectedClazz = clazz;
    }

    public Clazz getSelectedClazz() {
        return selectedClazz;
    }

    // --- loading ---

    /** 课程的权限；到达后页面会重新加载课程 */
    public void requestAuthority(LifecycleOwner owner, VerifyCallback callback) {
        // One-shot: the observer detaches after the first value, even a null one, and stores it in
        // authority before publishing it.
        final LiveData<CourseAuthority> source = CourseRepository2.getInstance().fetchAuthority(course.id, owner, callback);
        authorityData.addSource(source, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority result) {
                authorityData.removeSource(source);
                authority = result;
                authorityData.setValue(result);
            }
        });
    }

    /** 课程和它的班级；课程已不存在时发布 null */
    public void requestCourse(LifecycleOwner owner, VerifyCallback callback) {
        final LiveData<com.fanzhou.loader.Result<Course>> source = CourseRepository2.getInstance().fetchCourseClasses(course, owner, callback);
        courseData.addSource(source, new Observer<com.fanzhou.loader.Result<Course>>() {
            @Override
            public void onChanged(@Nullable com.fanzhou.loader.Result<Course> result) {
                courseData.removeSource(source);
                // Only status 1 with data counts as loaded; anything else, including a null
                // result, publishes null.
                if (result != null && result.getStatus() == 1 && result.getData() != null) {
                    Course loaded = result.getData();
                    // The loaded course takes the current objectid, so playCourseVideo still finds
                    // the video after the swap.
                    loaded.objectid = course.objectid;
                    course = loaded;
                    courseData.setValue(course);
                } else {
                    courseData.setValue(null);
                }
            }
        });
    }

    /** 课程加载完成后，先用课程里的班级建一个"全部班级"的列表，单元到达后再替换 */
    public void onCourseLoaded() {
        // Skips the rebuild once units have arrived, so a late course reply does not replace the
        // unit rows with the all-classes fallback.
        if (units.isEmpty()) {
            buildItems();
        }
    }

    /** 单元及其班级 */
    public void requestUnits(LifecycleOwner owner, VerifyCallback callback) {
        final LiveData<Resource2<TDataList<CourseUnit>>> source = ApiClients.createRequest(ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class).getUnits(course.id, "json");
        unitItems.addSource(source, new Observer<Resource2<TDataList<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<CourseUnit>> resource) {
                // Loading states are ignored and the source stays attached; the first non-loading
                // state detaches it.
                if (resource == null || resource.isLoading()) {
                    return;
                }
                unitItems.removeSource(source);
                // On failure or an empty body the previous units are kept, yet the list is still
                // rebuilt and clazzListLoaded still fires, so observers are told either way.
                if (resource.isSuccess() && resource.data != null && resource.data.getData() != null
                        && resource.data.getData().getList() != null) {
                    units.clear();
                    units.addAll(resource.data.getData().getList());
                }
                buildItems();
                clazzListLoaded.setValue(true);
            }
        });
    }

    /**
     * requestClazzList, refreshUnitsAfterImport and requestDiscussClazzList each reduce to
     * requestUnits.
     */
    public void requestClazzList(LifecycleOwner owner, VerifyCallback callback) {
        requestUnits(owner, callback);
    }

    public void refreshUnitsAfterImport(FragmentActivity activity, VerifyCallback callback) {
        requestUnits(activity, callback);
    }

    /** 讨论要选择班级，先刷新班级列表 */
    public void requestDiscussClazzList(FragmentActivity activity, VerifyCallback callback) {
        requestUnits(activity, callback);
    }

    private void buildItems() {
        items.clear();
        // With no units, a placeholder CourseUnit gathers course.clazzList, so before units load
        // the list shows one unit row followed by all of the course's classes.
        if (units.isEmpty()) {
            CourseUnit all = new CourseUnit();
            if (course != null && course.clazzList != null) {
                all.getClazzList().addAll(course.clazzList);
            }
            addUnitItems(all);
        } else {
            for (CourseUnit unit : units) {
                addUnitItems(unit);
            }
        }
        unitItems.setValue(items);
    }

    private void addUnitItems(CourseUnit unit) {
        // The unit row is added even when the keyword hides all its classes; e.g. keyword "A" over
        // classes "A1" and "B2" yields the unit row, then only A1's row.
        items.add(new UnitCourseItem(UnitCourseItem.TYPE_UNIT, unit, null));
        for (Clazz clazz : unit.getClazzList()) {
            // contains is case-sensitive and matches anywhere in the name; a class with a null
            // name is hidden whenever a keyword is set.
            if (StringUtils3.isEmpty(keyword) || (clazz.name != null && clazz.name.contains(keyword))) {
                items.add(new UnitCourseItem(UnitCourseItem.TYPE_CLAZZ, unit, clazz));
            }
        }
    }

    /**
     * A null unit is ignored; otherwise the unit goes last and the whole list is rebuilt.
     */
    public void addUnit(CourseUnit unit) {
        if (unit == null) {
            return;
        }
        units.add(unit);
        buildItems();
    }

    /**
     * Replaces the units in the given order; sorted must not be null, since addAll would throw.
     */
    public void setSortedUnits(ArrayList<CourseUnit> sorted) {
        units.clear();
        units.addAll(sorted);
        buildItems();
    }

    /**
     * Only flips the unit's flag and reposts the same items; rows are not rebuilt, so the observer
     * decides how a folded unit shows.
     */
    public void setUnitFold(CourseUnit unit, boolean fold) {
        unit.setFold(fold);
        unitItems.setValue(items);
    }

    /** 按班级名过滤；空关键字显示全部 */
    public void searchClazz(String keyword) {
        // The keyword stays for later rebuilds, such as after addUnit or a units reply, until it
        // is set again.
        this.keyword = keyword;
        buildItems();
    }

    public void requestQrCode(Clazz clazz, LifecycleOwner owner, VerifyCallback callback) {
        // Unlike the one-shot loaders, every state, loading included, is forwarded, and the source
        // detaches only after a non-loading state.
        final LiveData<Resource2<CourseQrCode>> source = CourseRepository2.getInstance().fetchClassQrCode(clazz, owner, callback);
        qrCodeData.addSource(source, new Observer<Resource2<CourseQrCode>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseQrCode> resource) {
                qrCodeData.setValue(resource);
                if (resource != null && !resource.isLoading()) {
                    qrCodeData.removeSource(source);
                }
            }
        });
    }

    public void deleteClazz(String clazzId, LifecycleOwner owner, VerifyCallback callback) {
        // Forwards states the same way as requestQrCode.
        final LiveData<Resource2<CourseBaseResponse>> source = ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                .create(course.api.CourseApi.class).deleteClazz(course.id, clazzId);
        deleteClazzData.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                deleteClazzData.setValue(resource);
                if (resource != null && !resource.isLoading()) {
                    deleteClazzData.removeSource(source);
                }
            }
        });
    }

    /** 删除成功后，把选中的班级从列表里去掉 */
    public void removeSelectedClazz() {
        // Does nothing without a selection.
        if (selectedClazz == null) {
            return;
        }
        for (CourseUnit unit : units) {
            // Removes from each unit with List.remove, which compares with equals, while the row
            // loop below compares by identity.
            unit.getClazzList().remove(selectedClazz);
        }
        // Walks backwards so removing an index does not shift rows still to be checked; the list
        // is edited in place and unitItems is not posted again.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getClazz() == selectedClazz) {
                items.remove(i);
            }
        }
        selectedClazz = null;
    }

    // --- course video ---

    /** 播放课程介绍视频 */
    public void playCourseVideo() {
        // Without an objectid there is no video to fetch.
        if (course == null || StringUtils3.isEmpty(course.objectid)) {
            return;
        }
        final LiveData<CloudMediaResponse> source = CourseRepository2.getInstance().fetchCloudMedia(course.objectid);
        cloudMediaData.addSource(source, new Observer<CloudMediaResponse>() {
            @Override
            public void onChanged(@Nullable CloudMediaResponse response) {
                // One-shot; the reply, possibly null, is published as it is, and handleCloudMedia
                // turns it into a page.
                cloudMediaData.removeSource(source);
                cloudMediaData.setValue(response);
            }
        });
    }

    public void handleCloudMedia(FragmentActivity activity, CloudMediaResponse response) {
        if (activity == null || response == null || !response.isResult() || response.getData() == null) {
            return;
        }
        CloudVideoObject video = response.getData();
        // Prefers the hd address and falls back to sd when hd is blank; if both are blank, nothing
        // opens.
        String address = StringUtils3.isBlank(video.getHd()) ? video.getSd() : video.getHd();
        if (!StringUtils3.isBlank(address)) {
            WebLauncher.getInstance().openWebPage(activity, course.name, 2, address);
        }
    }

    // --- screens ---

    public void createClazz(FragmentActivity activity, int requestCode) {
        Intent intent = new Intent(activity, CreateClassActivity.class);
        intent.putExtra("courseid", course.id);
        activity.startActivityForResult(intent, requestCode);
    }

    public void createUnit(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AddUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** 从教学包新建单元：网页选择教学包 */
    public void createUnitFromTeachPackage(Fragment fragment, int requestCode) {
        // Opens a web page with an empty title and returns its result under requestCode.
        WebLauncher.getInstance().getNavigator().openWebViewerForResult(fragment.getActivity(), "",
                2, app.course.api.ApiUrls.getTeachUnitUrl(course.id), requestCode);
    }

    public void editCourse(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TeacherCourseMangeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void editUnits(Fragment fragment, CourseUnit unit, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), EditUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("unit", unit);
        // putParcelableArrayListExtra needs an ArrayList, so the units are copied into one; the
        // screen gets them as they are at this call.
        intent.putParcelableArrayListExtra("list", new ArrayList<>(units));
        fragment.startActivityForResult(intent, requestCode);
    }

    public void openClazz(FragmentActivity activity, Clazz clazz) {
        // Links the class to this course before both go into the intent.
        clazz.course = course;
        Intent intent = new Intent(activity, ClassMissionActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        activity.startActivity(intent);
    }

    public void openClazzSort(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ClazzSortActivity.class);
        intent.putExtra("courseid", course.id);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void openClazzSearch(FragmentActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ClazzSearchActivity.class);
        intent.putExtra("params", CourseRepository.buildSearchParams(course));
        activity.startActivityForResult(intent, requestCode);
    }

    public void renameClazz(FragmentActivity activity, Clazz clazz) {
        // toClsSettingUrl is a format string taking the course id, then the class id.
        String url = String.format(ApiUrls.toClsSettingUrl(), course.id, clazz.id);
        WebLauncher.getInstance().openWebPage(activity, clazz.name, 2, url);
    }

    public void openPpt(FragmentActivity activity, CourseUnit unit) {
        Intent intent = new Intent(activity, ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("unitId", unit.getUnitId());
        activity.startActivity(intent);
    }

    public void openChapter(FragmentActivity activity, CourseUnit unit) {
        String url = app.course.api.ApiUrls.getKnowledgeUrl(course.id, unit.getUnitId(), course.personid);
        WebLauncher.getInstance().openWebPage(activity, unit.getUnitName(), 2, url);
    }

    public void openResource(FragmentActivity activity, CourseUnit unit) {
        Intent intent = new Intent(activity, TeacherDataFolderActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("rootId", unit.getUnitId());
        activity.startActivity(intent);
    }

    public void openNotice(FragmentActivity activity, CourseUnit unit) {
        WebLauncher.getInstance().openCreateNotice(activity, course.id, course.name, course.isMirror, new ArrayList<>(unit.getClazzList()));
    }

    public void openHomework(FragmentActivity activity, CourseUnit unit) {
        WebLauncher.getInstance().openWebPage(activity, "", 2, String.format(ApiUrls.publishListUnitUrl(), course.id, unit.getUnitId()));
    }

    public void openExam(FragmentActivity activity, CourseUnit unit) {
        WebLauncher.getInstance().openWebPage(activity, "", 2, String.format(ApiUrls.examTchUrl(), course.id));
    }

    public void openStatistic(FragmentActivity activity, CourseUnit unit) {
        // The unit's first class supplies the class id; a unit with no classes passes an empty
        // string.
        String clazzId = unit.getClazzList().isEmpty() ? "" : unit.getClazzList().get(0).id;
        WebLauncher.getInstance().openWebPage(activity, "", 2, String.format(ApiUrls.mobileIndexUrl(), course.id, clazzId, course.personid));
    }

    public void openDiscuss(FragmentActivity activity, CourseUnit unit) {
        // Fills the format with the signed-in account's puid and the fixed arguments 2, an empty
        // string and 1.
        String clazzId = unit.getClazzList().isEmpty() ? "" : unit.getClazzList().get(0).id;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        WebLauncher.getInstance().openWebPage(activity, "", 2, String.format(ApiUrls.discussPageUrl(), course.id, clazzId, puid, 2, "", 1));
    }

    /** 投屏：打开课程的投屏开关页 */
    public void openScreenCast(FragmentActivity activity) {
        // The course id is appended directly to the address as courseId=value.
        WebLauncher.getInstance().openWebPage(activity, "", 2, ApiUrls.toScreenSwitchStatusUrl() + "courseId=" + course.id);
    }
}
