/*
 * Declares the Retrofit endpoints the attendance screens call: daily and monthly statistics reads,
 * punch add, edit and validation, face checks, department WiFi rule upload and the rules lookup.
 * Most methods return LiveData<Resource2<...>>, which Retrofit can only build through a call
 * adapter factory registered on the Retrofit instance. The trailing @Url methods take a complete
 * URL from the caller, and five of those seven return a plain Call for callers that execute or
 * enqueue it themselves. Most endpoints take datetime, sign and enc as ordinary parameters, so
 * each request's signing values are produced by the caller; the interface does no signing itself.
 */
package app.wifi.attendance;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyCountResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.wifi.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.wifi.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.wifi.bean.LeaveParams;
import com.elnoren.mobile.wifi.bean.LeaveTypeParams;
import com.elnoren.mobile.wifi.bean.OutParams;
import com.elnoren.mobile.wifi.bean.OvertimeParams;
import com.elnoren.mobile.wifi.bean.UserCountParams;

import app.network.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AttendanceApi {

    /**
     * 获取当天考勤统计数据
     */

    @GET("/api/figure/attend/daily/counts")
    LiveData<Resource2<DailyCountResponse>> getDailyCounts(
            @Query("date") String date, /* 日期 */
            @Query("datetime") String datetime, /* 当前时间戳 */
            @Query("deptId") int deptId, /* 部门ID */
            @Query("orgId") int orgId,/* 机构ID */
            @Query("uid") int uid, /* UID */
            @Query("sign") String sign, /* 签名 */
            @Query("enc") String enc /* 校验值 */
    );




    /**
     * 当日未打卡用户列表
     */

    @GET("/api/figure/attend/daily/unpunch/list")
    LiveData<Resource2<DailyUnPunchedResponse>> getDailyUnpunchedList(

            @Query("cpage") int cpage, /* 当前页码 */
            @Query("date") String date, /* 日期 */
            @Query("datetime") String datetime, /* 当前时间戳 */
            @Query("deptId") int deptId, /* 部门ID */
            @Query("duty") int duty, /* 时段 */
            @Query("orgId") int orgId, /* 机构ID */
            @Query("pageSize") int pageSize, /* 每页大小 */
            @Query("uid") int uid, /* UID */
            @Query("sign") String sign, /* 签名 */
            @Query("enc") String enc /* 校验值 */
    );



    /**
     * 当日请假用户列表
     */

    @GET("/api/figure/attend/daily/leave/list")
    LiveData<Resource2<LeaveParams>> getDailyLeaveList(
            @Query("cpage") int cpage, /* 当前页码 */
            @Query("date") String date, /* 日期 */
            @Query("datetime") String datetime, /* 当前时间戳 */
            @Query("deptId") int deptId, /* 部门ID */
            @Query("orgId") int orgId, /* 机构ID */
            @Query("pageSize") int pageSize, /* 每页大小 */
            @Query("uid") int uid, /* UID */
            @Query("sign") String sign, /* 签名 */
            @Query("enc") String enc /* 校验值 */
    );




    /**
     * 当日外出用户列表
     */

    @GET("/api/figure/attend/daily/goout/list")
    LiveData<Resource2<OutParams>> getDailyGooutList(
            @Query("cpage") int cpage, /* 当前页码 */
            @Query("date") String date, /* 日期 */
            @Query("datetime") String datetime, /* 当前时间戳 */
            @Query("deptId") int deptId, /* 部门ID */
            @Query("orgId") int orgId, /* 机构ID */
            @Query("pageSize") int pageSize, /* 每页大小 */
            @Query("uid") int uid, /* UID */
            @Query("sign") String sign, /* 签名 */
            @Query("enc") String enc /* 校验值 */
    );



    /**
     * 当日加班用户列表
     */

    @GET("/api/figure/attend/daily/overtime/list")
    LiveData<Resource2<OvertimeParams>> getDailyOvertimeList(
            @Query("cpage") int cpage, /* 当前页码 */
            @Query("date") String date, /* 日期 */
            @Query("datetime") String datetime, /* 当前时间戳 */
            @Query("deptId") int deptId, /* 部门ID */
            @Query("orgId") int orgId, /* 机构ID */
            @Query("pageSize") int pageSize, /* 每页大小 */
            @Query("uid") int uid, /* UID */
            @Query("sign") String sign, /* 签名 */
            @Query("enc") String enc /* 校验值 */
    );


    /**
     * 管理的部门列表
     */

    @GET("apis/dept/getDeptsByManager")
    LiveData<Resource2<DepartmentResponse>> getManagedDepartments(
            @Query("fid") int fid, /* F_id */
            @Query("puid") int puid, /* U id */
            @Query("pageSize") int pageSize /* 每页条数 */
    );




    /**
     * 假类型统计
     * @param deptId 部门Id
     * @param uid 账号id
     * @param orgId 企业id
     * @param month 月份
     * @param cpage 当前页
     * @param pageSize 每页大小
     * @param type 个人的还是部门的
     * @param datetime 时间戳
     * @param sign 签名
     * @param enc 校验值
     */

    @GET("/api/figure/attend/monthly/leave/user/count")
    LiveData<Resource2<LeaveTypeResponse>> getMonthlyLeaveCountForUser(
            @Query("deptId") int deptId,
            @Query("uid") int uid,
            @Query("orgId") int orgId,
            @Query("month") String month,
            @Query("cpage") int cpage,
            @Query("pageSize") int pageSize,
            @Query("type") int type,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc

    );


    /**
     * 月请假情况
     */
    @GET("/api/figure/attend/monthly/leave/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> getMonthlyLeaveUserList(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );


    /**
     * 当日每个细项分别有多少请假用户
     * @param date 日期
     * @param datetime 时间戳
     * @param deptId 部门ID
     * @param orgId 机构ID
     * @param uid UID
     * @param sign 签名
     * @param enc 校验值
     */
    @GET("/api/figure/attend/daily/leave/types")
    LiveData<Resource2<LeaveTypeParams>> getDailyLeaveTypes(
            @Query("date")String date,
            @Query("datetime")String datetime,
            @Query("deptId")int deptId,
            @Query("orgId")int orgId,
            @Query("uid")int uid,
            @Query("sign")String sign,
            @Query("enc")String enc
    );


    /**
     * 当月请假细项中每个细项分别有多少用户
     * @param date 月份
     * @param datetime 时间戳
     * @param deptId 部门ID
     * @param orgId 机构ID
     * @param type 类型
     * @param uid UID
     * @param sign 签名
     * @param enc 校验值
     */

    @GET("/api/figure/attend/monthly/leave/types/count")
    LiveData<Resource2<LeaveTypeParams>> getMonthlyLeaveTypeCount(
            @Query("month")String date,
            @Query("datetime")String datetime,
            @Query("deptId")int deptId,
            @Query("orgId")int orgId,
            @Query("type")int type,
            @Query("uid")int uid,
            @Query("sign")String sign,
            @Query("enc")String enc
    );




    /**
     * 月出勤天数统计
     * @param deptId 部门ID
     * @param month 月份
     * @param orgId 机构ID
     * @param uid UID
     * @param datetime 时间戳
     * @param sign 签名
     * @param enc 校验值
     * */

    @GET("/api/figure/attend/monthly/user/attend/days")
    LiveData<Resource2<UserCountParams>> getMonthlyAttendDays(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );


    /**
     * 月加班人数统计
     */
    @GET("/api/figure/attend/monthly/overtime/user/count")
    LiveData<Resource2<UserCountParams>> getMonthlyOvertimeUserCount(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );


    /**
     * 月外出统计
     */

    @GET("/api/figure/attend/monthly/goout/user/count")
    LiveData<Resource2<UserCountParams>> getMonthlyGooutCount(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );





    /**
     * 月早退统计
     */

    @GET("/api/figure/attend/monthly/user/early/count")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyEarlyCount(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * 月一句话人数统计/个数统计
     */
    @GET("/api/figure/attend/monthly/total/count")
    LiveData<Resource2<MonthlyCountResponse>> getMonthlyTotalCount(
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("uid") int uid,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * 月早退统计列表
     */

    @GET("/api/figure/attend/monthly/user/early/list")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyEarlyList(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );



    /**
     * 月加班统计列表
     */

    @GET("/api/figure/attend/monthly/overtime/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> getMonthlyOvertimeList(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );


    /**
     * 月外出人数
     */
    @GET("/api/figure/attend/monthly/goout/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> getMonthlyGooutList(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );


    /**
     * 月迟到统计列表
     */
    @GET("/api/figure/attend/monthly/user/late/list")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyLateList(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * 月迟到统计统计
     */
    @GET("/api/figure/attend/monthly/user/late/count")
    LiveData<Resource2<LateEarlyListResponse>> getMonthlyLateCount(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * 考勤 - 当日迟到列表
     */
    @GET("/api/figure/attend/daily/late/list")
    LiveData<Resource2<LateEarlyListResponse>> getDailyLateList(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String exc
    );

    /**
     * 考勤 - 当日早退列表
     */
    @GET("/api/figure/attend/daily/early/list")
    LiveData<Resource2<LateEarlyListResponse>> getDailyEarlyList(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String exc
    );

    /**
     * 考勤 - 当日打卡信息列表
     */
    @GET("/api/figure/attend/daily/punch/list")
    LiveData<Resource2<DailyDetailsResponse>> getDailyPunchList(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("duty") int duty,
            @Query("orgId") int orgId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * 考勤规则校验
     * @param deptId 部门ID
     * @param wifiMac WIFI的MAC地址
     * @param latLng 位置的经度，纬度
     * @param datetime 时间戳
     * @param sign 签名
     * @param enc 校验值
     */
    @POST("/api/apps/punch/user/validate")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> validatePunch(
            @Field("deptId") int deptId,
            @Field("wifiMac") String wifiMac,
            @Field("latLng") String latLng,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * 考勤打卡 - 新增打卡
     * @param deptId 部门ID
     * @param uid 用户ID
     * @param device 设备
     * @param address 位置具体地点
     * @param remark 备注
     * @param objectId 图片的ID
     * @param lngLat 经纬度
     * @param wifiName WIFI名称
     * @param wifiMac WIFI的MAC地址
     * @param datetime 时间戳
     * @param sign 签名
     * @param enc 校验值
     */
    @GET("/api/apps/punch/user/add")
    LiveData<Resource2<PunchResponse>> addPunchRecord(
            @Query("deptId")int deptId,
            @Query("uid")int uid,
            @Query("device") String device,
            @Query("msign")String msign,
            @Query("duty")int duty,
            @Query("seq")int seq,
            @Query("address")String address,
            @Query("automatic")int automatic,
            @Query("code") int code,
            @Query("remark")String remark,
            @Query("objectId")String objectId,
            @Query("lngLat")String lngLat,
            @Query("wifiName")String wifiName,
            @Query("wifiMac")String wifiMac,
            @Query("datetime")String datetime,
            @Query("sign")String sign,
            @Query("enc")String enc
    );

    /**
     * 考勤修改 - 编辑打卡
     */
    @GET("/api/apps/punch/user/edit")
    LiveData<Resource2<PunchResponse>> editPunchRecord(
            @Query("deptId")int deptId,
            @Query("uid")int uid,
            @Query("id")int id,
            @Query("device") String device,
            @Query("msign")String msign,
            @Query("duty")int duty,
            @Query("seq")int seq,
            @Query("address")String address,
            @Query("automatic")int automatic,
            @Query("code") int code,
            @Query("remark")String remark,
            @Query("objectId")String objectId,
            @Query("lngLat")String lngLat,
            @Query("wifiName")String wifiName,
            @Query("wifiMac")String wifiMac,
            @Query("datetime")String datetime,
            @Query("sign")String sign,
            @Query("enc")String enc
    );

    /**
     * The path has no leading slash, so with a base URL whose path is /x/ the request goes to
     * /x/api/apps/punch/user/attend instead of starting at the host root. The Java parameter
     * timestamp goes out under the name datetime. All five values travel as query parameters in
     * the URL, appended in declared order.
     */
    @GET("api/apps/punch/user/attend")
    LiveData<Resource2<AttendanceRulesResponse>>getAttendanceRules(
            @Query("deptId")int deptId,
            @Query("uid")int uid,
            @Query("datetime")String timestamp,
            @Query("sign")String sign,
            @Query("enc")String enc
    );

    /**
     * WIFI - 打卡规则录入
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/dept/wifi/add")
    LiveData<Resource2<WiFiBaseResponse>> addDeptWifi(
            @Field("datetime") String datetime,
            @Field("deptId") String deptId,
            @Field("sign") String sign,
            @Field("uid") String uid,
            @Field("wifiJson") String wifiJson,
            @Field("enc") String enc
    );


    /**
     * Updates the user's attendance with the given data (JSON), under the upload token.
     */
    @POST("/api/apps/punch/user/attend/update")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> updateAttendance(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("data") String data,
            @Field("token") String token,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/user/face/verify")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> verifyFace(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * 考勤 - 人脸匹配
     */
    @POST("/api/apps/punch/user/face/match")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> matchFace(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("remoteImage") String remoteImage,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * 考勤 - 人脸重新识别
     */
    @FormUrlEncoded
    @POST("/api/apps/punch/user/face/verify/match")
    LiveData<Resource2<CommonResponse>> verifyFaceMatch(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("remoteImage") String remoteImage,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @GET
    LiveData<Resource2<PunchRecordResponse>> getPunchRecordLiveByUrl(@Url String url);

    /**
     * Same request as the LiveData variant above, but the returned Call runs nothing until
     * execute() or enqueue(). A Call instance can run only once; clone() gives a fresh one for a
     * retry.
     */
    @GET
    Call<PunchRecordResponse> fetchPunchRecordByUrl(@Url String url);

    /**
     * On a non-2xx response body() is null and the server's content is available only through
     * errorBody(), so callers must check isSuccessful() before reading the parsed CommonResponse.
     */
    @GET
    Call<CommonResponse> fetchCommonByUrl(@Url String url);

    /**
     * Calling execute() on Android's main thread throws NetworkOnMainThreadException, so
     * synchronous use belongs on a worker thread; enqueue() delivers its callback on the main
     * thread.
     */
    @GET
    Call<PunchResponse> fetchPunchByUrl(@Url String url);

    /**
     * Goes through the same LiveData call adapter as the fixed-path endpoints. It is the only
     * method here returning WiFiListBeanResponse, the read side for rules sent by addDeptWifi.
     */
    @GET
    LiveData<Resource2<WiFiListBeanResponse>> fetchWifiListByUrl(@Url String url);

    /**
     * Call-returning counterpart of getAttendanceRules with the same response type; the caller
     * builds the whole URL, including the deptId, uid, datetime, sign and enc that the fixed-path
     * version adds itself.
     */
    @GET
    Call<AttendanceRulesResponse> getAttendanceRulesByUrl(@Url String url);

    /**
     * Retrofit picks the first registered converter factory that accepts String, so the order of
     * converter factories on the Retrofit builder decides whether the body is read as raw text or
     * parsed as a JSON string.
     */
    @GET
    Call<String> fetchStringByUrl(@Url String url);


}
