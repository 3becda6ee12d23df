/*
 * Declares the Retrofit HTTP endpoints for chat messages, chat groups, class filing and course
 * activities; Retrofit generates the implementation, and each method builds one request against
 * the base URL of the Retrofit instance that creates it. Methods returning Call leave execution
 * and parsing to the caller, while the LiveData methods depend on a LiveData call adapter being
 * registered on that instance.
 */
package e.g.u.chat.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.OpenClassInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.DataChatRecord;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.network.Resource2;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit sends each method's parameters under the names in their annotations, not the Java
 * parameter names.
 */
public interface ChatApi {

    /**
     * FormUrlEncoded is required here because the map is sent as form fields; Retrofit rejects
     * FieldMap without it, and a null key or value in the map throws instead of being sent.
     */
    @FormUrlEncoded
    @POST("apis/message/updateMessageChat")
    LiveData<Resource2<TData<String>>> updateChatMessage(@FieldMap Map<String, String> paramMap);

    /**
     * Retrofit leaves a null query value out of the URL, so a null chatId sends no chatid
     * parameter at all.
     */
    @GET("courseapi/helloinfo")
    Call<TData<List<Attachment>>> getChatAttachments(
            @Query("chatid") String chatId
    );

    /**
     * courseId goes out as tpid and classId as chartId.
     */
    @GET("ppt/beginsAPI/isupCrouse")
    Call<Result<OpenClassInfo>> getOpenClassInfo(
            @Query("tpid") String courseId,
            @Query("chartId") String classId
    );

    /**
     * The String return type hands back the raw response body, leaving any parsing to the caller.
     */
    @GET("visit/doarchive/student")
    Call<String> archiveStudentRecords(@Query("clazzid") String clazzId);

    /**
     * 获取未完成的师生在线学习活动的数量
     */
    @GET("teachingPlanAPI/noFinishActiveCount")
    Call<String> getUnfinishedActiveCount(@Query("chatId") String chatId, @Query("tuid") String tuid);

    /**
     * Each map value is sent through its string form; a null map, key or value makes Retrofit
     * throw rather than send the request.
     */
    @GET("apis/dept/creatUnitDeptChatGroups")
    Call<String> createUnitDeptGroups(@QueryMap Map<String, ?> params);

    /**
     * Unlike the Call methods, the result arrives through the adapter's LiveData wrapper.
     */
    @GET("apis/im/dissolveChatGroup")
    LiveData<Resource2<TData<String>>> dissolveGroup(@Query("cgid") String groupId);

    /**
     * Takes the same kind of parameter map as the unit variant and only the request path differs.
     */
    @GET("apis/dept/creatCustomDeptChatGroups")
    Call<String> createCustomDeptGroups(@QueryMap Map<String, ?> params);

    /**
     * Returns the raw body as a String for the caller to parse.
     */
    @GET("liveAPI/allLivingByChatId")
    Call<String> getLivingByChatId(@Query("chatId") String chatId);

    /**
     * isFiled is passed as a string, so the caller picks its exact text.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/updateClassFiled")
    Call<String> updateClassFiled(@Field("courseId") String courseId, @Field("classId") String clazzId,
                                  @Field("isfiled") String isFiled);

    /**
     * @param msgId       消息id
     * @param lastMsgTime 消息更新时间
     * @param pageSize    每页的记录条数
     */
    @GET("apis/message/getChatRoomHistory")
    LiveData<Resource2<DataChatRecord>> loadChatHistory(
            @Query("msgId") String msgId,
            @Query("last_msg_time") long lastMsgTime,
            @Query("pageSize") int pageSize
    );

    /**
     * 文件下载，流
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrlStr);

    /**
     * 根据课程id拉取最近的消息
     *
     * @param courseId 课程id
     * @param limit    每页的条数
     * @param offset   偏移量
     * @return 课程的聊天消息
     */
    @GET("courseapi/msg-list")
    Call<String> listCourseMessages(
            @Query("clazzid") String courseId,
            @Query("limit") String limit,
            @Query("offset") String offset);

    @GET("apis/im/addUser2Chatgroup4C")
    Call<TData<String>> joinGroup(
            @Query("groupid") String groupId
    );

    /**
     * Any of the four values left null is omitted from the query.
     */
    @GET("apis/im/updatetChatGroupsInfo")
    Call<TData<String>> updateGroupInfo(@Query("groupid") String groupId,
                                        @Query("groupname") String groupName,
                                        @Query("desc") String desc,
                                        @Query("maxusers") String maxusers);

    @GET("apis/circle/circleGroupChat2")
    Call<String> createCircleGroupChat(@QueryMap Map<String, Object> params);

    /**
     * members is one string, so the caller builds the list of members into a single value.
     */
    @GET("apis/im/delUsersToGroupBatchFor104")
    Call<TData<String>> removeGroupMembersFor104(@Query("groupid") String groupId,
                                                 @Query("members") String members);

    /**
     * groupid and vs are added alongside the map's fields; if the map holds the same keys, both
     * copies are sent.
     */
    @FormUrlEncoded
    @POST("apis/im/addUsersToGroupBatchFor104")
    Call<TData<String>> addGroupMembersFor104(@Field("groupid") String groupId,
                                              @Field("vs") String userInfo,
                                              @FieldMap Map<String, Object> paramsBody);

    /**
     * Same parameters as the For104 variant; only the path differs.
     */
    @GET("apis/im/delUsersToGroupBatch")
    Call<TData<String>> removeGroupMembers(@Query("groupid") String groupId,
                                           @Query("members") String members);

    /**
     * Same layout as the For104 add call, with fixed fields followed by the map's fields.
     */
    @FormUrlEncoded
    @POST("apis/im/addUsersToGroupBatch")
    Call<TData<String>> addGroupMembers(@Field("groupid") String groupId,
                                        @Field("vs") String userInfo,
                                        @FieldMap Map<String, Object> paramsBody);

    @FormUrlEncoded
    @POST("apis/im/creatChatGroups")
    Call<String> createGroup(@FieldMap Map<String, Object> paramsBody);

    /**
     * page and pageSize are strings, so the caller formats the numbers, for example "1" and "20".
     */
    @GET("ppt/activeAPI/courseactivelist")
    LiveData<Resource2<MissionStatusBean>> listActiveMissions(@Query("puid") String userId,
                                                              @Query("status") String status,
                                                              @Query("page") String page,
                                                              @Query("pageSize") String pageSize);

}
