/*
 * Declares Retrofit endpoints for course management: classes and their assignment, course units,
 * teaching plans, course data folders, contacts and activity panels. Path-based methods resolve
 * against the Retrofit base URL, @Url methods take a complete address from the caller, and form
 * posts send either named fields or every entry of a map. Most return LiveData of Resource2
 * through the call adapter registered on the Retrofit instance. getDiscussStatus instead returns a
 * plain Call that the caller runs.
 */
package app.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.ClassTopicStatusResponse;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.course.bean.CoursePrepareResponse;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;

import app.network.Resource2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.http.POST;

public interface CourseApi {

    @GET("phone/getgrouptask")
    LiveData<Resource2<Result<Course>>> getGroupTask();

    /**
     * type and isprivate are sent as decimal text; assigneds is one string, so any list must be
     * joined by the caller.
     */
    @GET("teachingClassManage/updateClassAssigned")
    LiveData<Resource2<Result>> updateClassAssigned(@Query("type") int type, @Query("classId") String classId, @Query("isprivate") int isprivate, @Query("assigneds") String assigneds);

    @GET
    LiveData<Resource2<Data<Course>>> getCourseData(@Url String url);

    @GET("teachingClassPhoneManage/phone/getclazzmanage")
    LiveData<Resource2<Result<List<TeacherAssignClazz>>>> getAssignClazzPage(@Query("courseId") String courseId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("cpi") String cpi);

    /**
     * The path already carries two fixed query parameters; Retrofit appends courseId, teachPlanId
     * and paid after them.
     */
    @GET("widget/teachingPlan/cloneTeachPlan?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<DataModel<ClassPPT>>> cloneTeachPlan(@Query("courseId") String courseId, @Query("teachPlanId") String teachPlanId, @Query("paid") String paid);

    /**
     * Each map value is turned into text by Retrofit's string converter, by default its toString,
     * and a null key or value makes Retrofit reject the call.
     */
    @FormUrlEncoded
    @POST("courseunit/rename-units")
    LiveData<Resource2<Data>> renameUnits(@FieldMap HashMap<String, Object> param);

    @FormUrlEncoded
    @POST("phone/data/mkdir")
    LiveData<Resource2<Boolean>> makeDataDir(@FieldMap Map<String, Object> param);

    /**
     * Returns an unstarted Call, so the caller chooses between execute and enqueue; the clazzId
     * argument is sent under the key classId.
     */
    @GET("widget/apis/discuss/getDiscussStatus")
    Call<ClassTopicStatusResponse> getDiscussStatus(@Query("classId") String clazzId, @Query("activeId") String activeId);

    @GET
    LiveData<Resource2<List<CourseAuthority>>> getAuthorities(@Url String url);

    /**
     * Form fields courseid and name; the lowercase courseid key differs from the courseId used by
     * most query-based calls.
     */
    @FormUrlEncoded
    @POST("courseunit/new-unit")
    LiveData<Resource2<TData<CourseUnit>>> createUnit(@Field("courseid") String courseId, @Field("name") String name);

    @FormUrlEncoded
    @POST("phone/data/dataReNameNew")
    LiveData<Resource2<Boolean>> renameData(@FieldMap Map<String, Object> param);

    @GET
    LiveData<Resource2<TListData<ContactPersonInfo>>> getContactList(@Url String url);

    @GET("course/phone/square-course-info")
    LiveData<Resource2<DataModel<CourseInfo>>> getSquareCourseInfo(@Query("courseId") String courseId, @Query("classId") String classId);

    @GET
    LiveData<Resource2<Result>> getResult(@Url String url);

    @GET("v2/apis/active/activePanel?newVersion=1")
    LiveData<Resource2<DataModel<CourseBottomPanel>>> getActivePanel(@Query("courseId") String courseId, @Query("classId") String classId);

    @GET("courseapi/usetimes")
    LiveData<Resource2<CoursePrepareResponse>> getUsageTimes(@Query("courseIds") String courseIds);

    @FormUrlEncoded
    @POST("courseunit/delete-unit")
    LiveData<Resource2<Data>> deleteUnit(@Field("courseid") String courseId, @Field("unitid") String unitId);

    @GET("phone/data/get-share-class")
    LiveData<Resource2<List<Clazz>>> getShareClasses(@Query("dataId") String dataId);

    /**
     * The argument named json is sent as the view parameter.
     */
    @GET("courseunit/units")
    LiveData<Resource2<TDataList<CourseUnit>>> getUnits(@Query("courseid") String courseId, @Query("view") String json);

    /** 按地址取班级列表 */
    @GET
    LiveData<Resource2<List<Clazz>>> getClazzList(@Url String url);
}
