/*
 * Retrofit description of the meeting HTTP API: every method is a GET whose @Query arguments are
 * appended to a path relative to BASE_URL. Each method returns LiveData wrapping
 * Resource2<TData<...>>, so the Retrofit instance that creates it needs a call adapter producing
 * LiveData. Query keys, not Java parameter names, decide what the server receives, and callers in
 * MeetingRequests pass arguments by position.
 */
package app.meeting.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import app.network.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MeetingService {

    /**
     * Ends with a slash, which Retrofit needs so that relative paths like apis/meet/endMeeting
     * resolve beneath it.
     */
    String BASE_URL = "https://meeting-api.example/";

    /**
     * Served from a static HTML path rather than apis; its query keys are lower-case meetid,
     * meetcode, puid and level.
     */
    @GET("res/html/ypoint.html")
    LiveData<Resource2<TData<String>>> getPointPage(@Query("meetid") int meetId,
                                                    @Query("meetcode") String meetCode,
                                                    @Query("puid") String puid, @Query("level") int level);

    /**
     * 获取会议室房间号
     */
    @GET("apis/meet/getMeetingRoomid")
    LiveData<Resource2<TData<String>>> getMeetingRoomId(@Query("puid") String puid, @Query("qrcode") String qrcode);

    /**
     * 获取会议分享者的相关信息
     */
    @GET("apis/meet/shareScreenPointer")
    LiveData<Resource2<TData<ContactPersonInfo>>> getShareScreenPointer(
            @Query("shareUid") String shareUid,
            @Query("uuid") String uuid,
            @Query("isEnd") int isEnd);

    /**
     * 创建会议
     */
    @GET("apis/meet/createMeeting")
    LiveData<Resource2<TData<String>>> createMeeting(@Query("puid") String puid, @Query("title") String title, @Query("type") int type,
                                                     @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("uuid") String uuid);

    /**
     * @param puid 自己的puid
     */
    @GET("res/html/gpoint.html")
    LiveData<Resource2<TData<String>>> getGroupPoint(@Query("puid") String puid,
                                                     @Query("meetcode") String meetCode,
                                                     @Query("meetid") int meetId,
                                                     @Query("createid") String createType,
                                                     @Query("join") int join,
                                                     @Query("out") int out);

    /**
     * endStatus is sent as a string, not a number.
     */
    @GET("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeeting(@Query("puid") String puid, @Query("uuid") String uuid, @Query("endStatus") String endStatus);

    /**
     * 获取教学小组详情
     */
    @GET("apis/group/queryDetailGroup")
    LiveData<Resource2<TData<LessonGroupData>>> queryDetailGroup(@Query("meet_uuid") String puid, @Query("meet_classId") String puidid, @Query("activityId") String activityid, @Query("type") int type);

    /**
     * The first argument is sent under puid and the second under memberPuid, whatever the Java
     * names say; callers must order values to match these keys.
     */
    @GET("apis/meet/delClazzUser")
    LiveData<Resource2<TData<String>>> removeClassUser(@Query("puid") String creatorUid, @Query("memberPuid") String uid, @Query("classId") String classid, @Query("uuid") String uuid, @Query("isBan") int isBan);

    /**
     * Five query values, filled by position: puid, uuid, classid, qrcode, ext.
     */
    @GET("apis/meet/getMeeting")
    LiveData<Resource2<TData<String>>> getMeeting(@Query("puid") String puid, @Query("uuid") String uuid, @Query("classid") String classid, @Query("qrcode") String qrcode, @Query("ext") String ext);

    /**
     * 强制结束小组
     */
    @GET("apis/group/stopGroupActivity")
    LiveData<Resource2<TData<String>>> stopGroupActivity(@Query("meet_uuid") String meetUuid, @Query("classId") String classId, @Query("activityId") String activityId);

    /**
     * The int parameter named isBan is sent under the query key value.
     */
    @GET("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetingOption(@Query("puid") String puid, @Query("uuid") String uuid, @Query("type") String type, @Query("value") int isBan);


}
