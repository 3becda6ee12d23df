/*
 * Declares Retrofit endpoints for joining, leaving and pinning circles, circle folders, circle
 * lists, sorting, department binding, image upload and praise. Each method's relative path is
 * resolved against the base URL of the Retrofit instance that creates this interface. Every method
 * returns LiveData wrapping Resource2, so that instance needs a call adapter producing this type,
 * and callers get results by observing the LiveData. Several methods share one path and differ
 * only in their query keys, such as puid or uid and circleId or bbsid, so callers pick a method by
 * the identifier they hold.
 */
package group.api;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.SimpleData;

import app.network.Resource2;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CircleApi {

    /**
     * The inviterPuid argument is sent under the query key type, not under a key of its own.
     * Retrofit leaves a null argument out of the query string.
     */
    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<SimpleData>> joinCircle(@Query("puid") String puid,
                                                    @Query("circleId") String circleId,
                                                    @Query("type") String inviterPuid);

    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<SimpleData>> joinCircleByBbsId(@Query("puid") String puid,
                                                      @Query("bbsid") String bbsid,
                                                      @Query("type") String type);

    /**
     * The int is sent unchanged under the key attention, e.g. passing 0 yields attention=0,
     * whatever the parameter name suggests.
     */
    @GET("apis/cmem/attentionCircle")
    LiveData<Resource2<SimpleData>> setCircleAttention(@Query("circleId") String groupId,
                                                            @Query("uid") String puid,
                                                            @Query("attention") int cancel);

    @GET("apis/cmem/showCircleActivity")
    LiveData<Resource2<SimpleData>> setCircleActivityVisible(@Query("circleId") String groupId,
                                                 @Query("uid") String puid,
                                                 @Query("showActivity") int showActivity);
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircle(
            @Query("puid") String puid,
            @Query("circleId") String circleId);

    /**
     * This uses the same path as quitCircle but sends uid and bbsid, so the same user value
     * reaches the server under a different key.
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleByBbsId(
            @Query("uid") String puid,
            @Query("bbsid") String bbsid);

    @GET("apis/cmem/quitCircle2Creater")
    LiveData<Resource2<SimpleData>> quitCircleToCreator(
            @Query("puid") String puid,
            @Query("circleId") String circleId);

    /**
     * setCircleTopById sends circleId and setCircleTop sends bbsid to the same topSet path. The
     * two topCancel methods below split the same way.
     */
    @GET("apis/circle/topSet")
    LiveData<Resource2<SimpleData>> setCircleTopById(
            @Query("puid") String puid,
            @Query("circleId") String topCircleId);

    @GET("apis/circle/topSet")
    LiveData<Resource2<SimpleData>> setCircleTop(
            @Query("puid") String puid,
            @Query("bbsid") String bbsid);

    @GET("apis/circle/topCancel")
    LiveData<Resource2<SimpleData>> cancelCircleTopByBbsId(
            @Query("puid") String puid,
            @Query("bbsid") String bbsid);

    @GET("apis/circle/topCancel")
    LiveData<Resource2<SimpleData>> cancelCircleTop(
            @Query("puid") String puid,
            @Query("circleId") String circleId);

    /**
     * Four methods share addCircleFolder and expect a Data1 wrapping the created folder. They
     * differ in using uid or puid and in whether they send pid. A null fid drops pid, so the
     * request then matches createUserCircleFolder.
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createCircleFolder(@Query("uid") String puid,
                                                @Query("name") String name,
                                                @Query("pid") String fid);

    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createCircleFolderByName(@Query("puid") String puid,
                                                      @Query("name") String name);

    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createSubCircleFolder(@Query("puid") String puid,
                                               @Query("name") String name,
                                               @Query("pid") String fid);

    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createUserCircleFolder(@Query("uid") String puid,
                                                    @Query("name") String name);

    @GET("apis/circle_folder/updateCircleFolder")
    LiveData<Resource2<SimpleData>> renameCircleFolder(@Query("puid") String puid,
                                                      @Query("id") String fid,
                                                      @Query("name") String newName);

    @GET("apis/circle_folder/deleteCircleFolder")
    LiveData<Resource2<SimpleData>> deleteCircleFolder(@Query("puid") String puid,
                                                           @Query("id") String fid);

    @GET("apis/circle_folder/topCircleFolder")
    LiveData<Resource2<SimpleData>> setCircleFolderTop(@Query("uid") String puid,
                                                       @Query("folderId") String folderId,
                                                       @Query("isTop") int top);

    /**
     * As a form-encoded POST, the four values travel in the request body rather than the URL.
     * circleIds and folderIds are single strings, so the caller must join any list before the
     * call.
     */
    @FormUrlEncoded
    @POST("apis/circle_folder/addToFolder")
    LiveData<Resource2<SimpleData>> addCircleToFolder(@Field("puid") String puid,
                                                          @Field("circleIds") String circleIds,
                                                          @Field("folderIds") String folderIds,
                                                          @Field("folderId") String folderId);

    /**
     * order, page and pageSize are primitives and are always sent, while null strings are omitted.
     * For example, uid u, fid null, keywords null, order 0, page 2 and pageSize 20 produce
     * uid=u&order=0&page=2&pageSize=20.
     */
    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> searchCircleList(@Query("uid") String uid,
                                                            @Query("fid") String fid,
                                                            @Query("kw") String keywords,
                                                            @Query("order") int order,
                                                            @Query("page") int page,
                                                            @Query("pageSize") int pageSize);

    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> getCircleListByCategory(@Query("puid") String puid,
                                                                    @Query("categoryId") String categoryId,
                                                                    @Query("page") int page,
                                                                    @Query("pageSize") int pageSize);

    @GET("apis/dept/bindDeptCircleid")
    LiveData<Resource2<Data1<ContactsDepartmentInfo>>> bindDeptCircle(@Query("deptid") String deptId,
                                                                           @Query("circleid") String circleId);

    /**
     * leaveCircle and quitCircleById are two more variants on quitCircle, covering puid with bbsid
     * and uid with circleId.
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> leaveCircle(@Query("puid") String puid,
                                                    @Query("bbsid") String bbsid);
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleById(@Query("uid") String puid,
                                                 @Query("circleId") String circleId);

    @POST
    LiveData<Resource2<String>> uploadCircleImage(@Url String url, @Body MultipartBody body);

    /**
     * sortData goes out as one string under circle_sort, in whatever format the caller built. The
     * ByUid variant posts the same data with uid in place of puid.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<Resource2<SimpleData>> updateCircleSort(@Field("puid") String puid,
                                                         @Field("circle_sort") String sortData);

    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<Resource2<SimpleData>> updateCircleSortByUid(@Field("uid") String puid,
                                                                   @Field("circle_sort") String sortData);

    /**
     * Each map entry becomes its own form field. A null key or value makes Retrofit throw instead
     * of sending the request.
     */
    @FormUrlEncoded
    @POST("apis/circle/addCircleForChat")
    LiveData<Resource2<TData<Group>>> addCircleForChat(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Data2<DynamicDataInfo>>> getDynamicInfo(@Url String url);

    /**
     * These use the same paths as TopicApi's addTopicPraise and cancelTopicPraise, but they are
     * typed to SimpleData and return LiveData.
     */
    @GET("apis/praise/addPraise")
    LiveData<Resource2<SimpleData>> addPraise(@Query("uuid") String uuid, @Query("puid") String puid);

    @GET("apis/praise/cancelPraise")
    LiveData<Resource2<SimpleData>> cancelPraise(@Query("uuid") String uuid, @Query("puid") String puid);
}
