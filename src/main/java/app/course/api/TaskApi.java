/*
 * Declares Retrofit endpoints for course tasks and activities: creating, renaming, moving, sorting
 * and deleting them, listing them for teachers, and loading related group, topic and contact data.
 * Path methods resolve against the Retrofit base URL, and @Url methods take the full address. Most
 * results are LiveData of Resource2; saveTask, fetchResult and fetchResultWithUrl return an
 * unstarted Call.
 */
package app.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.TaskGroupResponse;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;

import app.network.Resource2;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.QueryMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.http.POST;

public interface TaskApi {
    /**
     * aids carries several ids in one string, so the caller must join them; status is sent as
     * decimal text.
     */
    @GET("ppt/taskAPI/batchsetdel")
    LiveData<Resource2<Result>> batchDeleteTasks(@Query("aids") String aids, @Query("status") int status);

    @FormUrlEncoded
    @POST("ppt/taskAPI/updatetp")
    LiveData<Resource2<Result>> updateTaskName(@Field("id") String id,@Field("name") String name);

    @FormUrlEncoded
    @POST("apis/circle/getUserCircleTopicStats")
    LiveData<Resource2<Result>> loadUserTopicStats(@Field("puid") String puid, @Field("circleId") String circleId, @Field("bbsid") String bbsid, @Field("tags") String tags);

    @GET("ppt/taskAPI/getTeacherActiveListV2")
    LiveData<Resource2<Result>> getTeacherActiveList(@Query("courseId") String courseId, @Query("classId") String classId, @Query("uid") String uid, @Query("mcode") String mcode, @Query("status") String status);

    /**
     * Every map entry becomes a query parameter through its toString value, and Retrofit rejects a
     * null key or value.
     */
    @GET("ppt/taskAPI/getList")
    LiveData<Resource2<Result<List<MissionListData>>>> getMissionList(@QueryMap Map<String, Object> param);

    /**
     * Same endpoint and fields as saveTaskAsync, but this form returns a Call that the caller must
     * execute or enqueue.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/savetp")
    Call<Result> saveTask(@Field("name") String name, @Field("courseId") String courseId, @Field("uid") String uid);

    @GET
    LiveData<Resource2<Result<List<ContactPersonInfo>>>> getContacts(@Url String url);

    /**
     * Single-id form of batchDeleteTasks, sending aid instead of aids.
     */
    @GET("ppt/taskAPI/setdel")
    LiveData<Resource2<Result>> setActiveDeleted(@Query("aid") String aid, @Query("status") int status);

    @FormUrlEncoded
    @POST("ppt/taskAPI/moveActive")
    LiveData<Resource2<Result>> moveActives(@Field("aids") String aids, @Field("planId") String planId);

    @FormUrlEncoded
    @POST("ppt/taskAPI/savetp")
    LiveData<Resource2<Result>> saveTaskAsync(@Field("name") String name, @Field("courseId") String courseId, @Field("uid") String uid);

    @GET("ppt/taskAPI/getActiveDataV2")
    LiveData<Resource2<Result>> getActiveData(@Query("activeId") String activeId);

    @GET("ppt/taskAPI/asyncActiveLibdata")
    LiveData<Resource2<Result>> asyncLoadActiveLib(@Query("courseId") String courseId, @Query("uid") String uid, @Query("classId") String classId);

    @FormUrlEncoded
    @POST("ppt/taskAPI/deltp")
    LiveData<Resource2<Result>> deleteTask(@Field("id") String id);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/update-clazzorder")
    LiveData<Resource2<DataModel>> updateClazzOrder(@Field("courseId") String courseId, @Field("cpi") String cpi, @Field("clazzIds") String clazzIds);

    @GET
    retrofit2.Call<Result> fetchResult(@Url String url);

    /**
     * data is sent as one opaque string field, so the caller builds the whole sort payload;
     * moveTasks and sortGroupActives post the same field shape to other endpoints.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/moveActivesort")
    LiveData<Resource2<Result>> sortActives(@Field("data") String data);

    @GET("v2/apis/active/group/list")
    LiveData<Resource2<TaskGroupResponse>> getGroupList(@Query("courseId") String courseId);

    /**
     * Same shape as fetchResult: a GET to a caller-built address that returns a raw Call of
     * Result.
     */
    @GET
    retrofit2.Call<Result> fetchResultWithUrl(@Url String url);

    @FormUrlEncoded
    @POST("ppt/taskAPI/movetp")
    LiveData<Resource2<Result>> moveTasks(@Field("data") String data);

    @FormUrlEncoded
    @POST("ppt/groupAPI/moveActivesort")
    LiveData<Resource2<Result>> sortGroupActives(@Field("data") String data);
}
