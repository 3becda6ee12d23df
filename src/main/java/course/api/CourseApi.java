/*
 * Declares a Retrofit service contract for course, class, teaching-plan, catalog and
 * live-classroom requests against several backend hosts. Retrofit builds the implementation at
 * runtime: each method becomes an HTTP request whose path, query string or form body comes from
 * its annotations, and whose reply is converted to the declared type. Methods returning Call hand
 * back an unstarted request, while those returning LiveData of Resource2 depend on a call adapter
 * registered on the Retrofit builder. Methods taking @Url ignore any annotation path and use the
 * string passed at each call. Several methods reach one endpoint under different names or field
 * sets, so a path change must be repeated in each.
 */
package course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.model.CourseResourceDataListResponse;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.CourseMoocResponse;
import com.elnoren.mobile.misavio.ClassTaskData;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.CourseAuthorityResponse;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.model.CourseWeightResponse;
import com.elnoren.mobile.misavio.model.CreatePptFolderResponse;
import com.elnoren.mobile.misavio.model.SyncClassRoomResponse;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.mobile.misavio.model.WeiXinSetting;
import com.elnoren.mobile.main.Model.LastLive;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

import app.network.Resource2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

/**
 * Relative paths in the annotations have no leading slash, so they are appended after the base
 * URL's trailing slash instead of replacing its path; with keUrl as base, "teaching/courseEdit"
 * lands directly under that host's root.
 */
public interface CourseApi {
    // Base URLs of the backend services
    String appcdUrl = "https://appcd.campus.example/";
    /**
     * Interface fields are implicitly public static final, so these hosts are compile-time
     * constants read as CourseApi.keUrl and so on. Each ends in "/", which Retrofit requires of a
     * base URL; without it Retrofit.Builder.baseUrl throws IllegalArgumentException.
     */
    String studyApiUrl = "http://study-api.campus.example/";
    String mobileLearnUrl = "https://mobilelearn.campus.example/";
    String dataUrl = "http://data.xxt.campus-data.example/";
    String keUrl = "http://ke.campus.example/";
    String v1Url = "http://v1.campus.example/";

    // Generic
    @GET
    LiveData<Resource2<Result>> fetchResult(@Url String url);

    /** A course base response of a signed url: "enc" signs it, "flag" is the caller's fixed 1. */
    @GET
    LiveData<Resource2<CourseBaseResponse>> loadBaseResponse(@Url String url, @Query("enc") String enc, @Query("flag") String flag);

    @GET
    LiveData<Resource2<Result<ListData>>> fetchResultList(@Url String url);

    /**
     * Same request and reply type as fetchResult, so the two are interchangeable at the HTTP
     * level.
     */
    @GET
    LiveData<Resource2<Result>> fetchResultJson(@Url String url);

    /**
     * A String reply needs a converter on the Retrofit builder that can produce String from the
     * body; the order in which converter factories were added decides which one handles it.
     */
    @GET
    LiveData<Resource2<String>> fetchTextLive(@Url String url);

    /**
     * Returns an unstarted Call: the caller must execute or enqueue it, and a Call runs only once,
     * so a retry needs clone().
     */
    @GET
    Call<String> fetchText(@Url String url);

    /**
     * This method and the next four declare the same request and reply type as fetchResult; only
     * their names differ.
     */
    @GET
    LiveData<Resource2<Result>> fetchResultPage(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultNotice(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultOther(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultAux(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchStatus(@Url String url);

    /**
     * Identical in request and reply type to fetchCourseLive.
     */
    @GET
    LiveData<Resource2<Course>> fetchCourse(@Url String url);

    @GET
    LiveData<Resource2<Knowledge>> fetchKnowledge(@Url String url);

    /**
     * fetchQrCode asks for the same reply type as a one-shot Call instead of LiveData.
     */
    @GET
    LiveData<Resource2<CourseQrCode>> fetchQrCodeLive(@Url String url);

    @GET
    Call<CourseQrCode> fetchQrCode(@Url String url);

    /**
     * A Boolean reply needs a converter that maps the body to a boolean; a body it cannot read
     * surfaces as a failed Call, not as false.
     */
    @GET
    Call<Boolean> fetchFlag(@Url String url);

    /**
     * The body is handed over unconverted; the caller must close it, or read it fully with
     * string(), which closes it, to release the connection.
     */
    @GET
    Call<ResponseBody> fetchResponseBody(@Url String url);

    /**
     * Same shape as fetchText; the reply stays plain text, so any HTML is left for the caller to
     * parse.
     */
    @GET
    Call<String> fetchHtmlByUrl(@Url String url);

    @GET
    LiveData<Resource2<CourseResourceDataListResponse>> fetchResourceDataList(@Url String url);

    @GET
    LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(@Url String url);

    @GET
    LiveData<Resource2<Course>> fetchCourseLive(@Url String url);

    /**
     * fetchStringCall, fetchStringCall2 and fetchStringY all declare the same request and reply
     * type as fetchText.
     */
    @GET
    Call<String> fetchStringCall(@Url String url);

    @GET
    Call<String> fetchStringCall2(@Url String url);

    @GET
    Call<String> fetchStringY(@Url String url);

    /**
     * fetchResultCall and fetchResultCallP are the one-shot Call forms of fetchResult.
     */
    @GET
    Call<Result> fetchResultCall(@Url String url);

    @GET
    Call<Result> fetchResultCallP(@Url String url);

    /**
     * Same request and reply type as fetchTextLive, as is fetchContentLive.
     */
    @GET
    LiveData<Resource2<String>> fetchStringLive(@Url String url);

    @GET
    LiveData<Resource2<String>> fetchContentLive(@Url String url);

    /**
     * This method and the next three repeat fetchResult under other names.
     */
    @GET
    LiveData<Resource2<Result>> fetchResultLiveUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultContent(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultState(@Url String url);

    @GET("punch-class/api/punch/{classId}/count")
    LiveData<Resource2<String>> getPunchCount(@Path("classId") String classId);

    /**
     * getLastLive reaches the same endpoint with the same Call<LastLive> reply.
     */
    @GET("apis/live/whetherExistNoClassRoomLiving")
    Call<LastLive> getLiveClassRoomStatus();

    /**
     * A null chatId leaves the parameter out of the query string instead of sending an empty
     * value.
     */
    @GET("inter/classSpace/getSycnClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncClass(@Query("chatId") String chatId);

    /**
     * Three methods hit this path: this one, getLiveResult and checkUnfinishedLive.
     */
    @GET("apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>> getUserUnfinishedClassroomLive();

    @GET
    LiveData<Resource2<List<CourseAuthority>>> fetchAuthorityList(@Url String url);

    @GET("teaching/getCourseStatus")
    LiveData<Resource2<CourseMoocResponse>> getCourseStatus(@Query("courseId") String courseId);

    /**
     * The int is written as decimal text, and the key is the lowercase courseid, unlike most
     * courseId keys here; the key is sent exactly as spelled.
     */
    @GET("api/xxt/delXXTCourse")
    Call<CourseBaseResponse> deleteXxtCourse(@Query("courseid") int courseId);

    @FormUrlEncoded
    @POST("apis/vclass/createVClass")
    Call<String> createVClass(@Field("puid") String puid, @Field("uuid") String uuid, @Field("type") int type, @Field("title") String title, @Field("infoData") String infoData);

    /**
     * allowSelfDelete is an int and always sent; null personId, userId or cpi keys are simply
     * omitted, which is how deleteAssistantOrTeacherByUserId reaches this same endpoint with only
     * two keys.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    Call<CourseBaseResponse> deleteAssistantOrTeacher(@Query("courseId") String courseId, @Query("personId") String personId, @Query("userId") String userId, @Query("allowSelfDelete") int allowSelfDelete, @Query("cpi") String cpi);

    @GET("teachingClassPhoneManage/phone/courseManage-permissionSettings")
    LiveData<Resource2<CourseAuthority>> getCoursePermissionSettings(@Query("courseId") String courseId, @Query("teacherId") String teacherId, @Query("userid") String userid, @Query("needBackStage") String needBackStage, @Query("view") String view);

    /**
     * Named fields are written first, then each map entry in the map's iteration order, with
     * values turned into text by toString(). A map key equal to a named field is sent twice, not
     * replaced, and a null key or value in the map makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/assistantAuthSetting")
    LiveData<Resource2<Result>> setAssistantAuth(@Field("courseId") String courseId, @Field("isPhoneAuthSetting") String isPhoneAuthSetting, @Field("assistantIds") String assistantIds, @Field("view") String view, @FieldMap Map<String, Object> data);

    /**
     * The Java parameter classIds is sent under the key clazzIds; the key, not the parameter name,
     * is what the server receives. The path spelling addIosUnint is also sent as written.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/addIosUnint")
    Call<Result> addIosUnit(@Field("fid") String fid, @Field("courseId") String courseId, @Field("uid") String uid, @Field("isfidios") String isfidios, @Field("iscourseIos") int iscourseIos, @Field("clazzIds") String classIds);

    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result>> postFormByUrl(@Url String url, @FieldMap Map<String, String> data);

    /**
     * Seven query parameters are added in declaration order; null values are dropped, so passing
     * null for sign or enc sends the request without that key.
     */
    @GET("analysis/course/tab")
    Call<String> getCourseTab(@Query("u") String u, @Query("sign") String sign, @Query("description") String description, @Query("enc") String enc, @Query("personid") String personid, @Query("classid") String classid, @Query("courseid") String courseid);

    /**
     * swiftcourse is sent as the text true or false. forwardDataUnit, forwardDataSimple and
     * forwardToFolder post to this same path with other field sets.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardData(@Field("courseId") String courseId, @Field("rootId") String rootId, @Field("dataStr") String dataStr, @Field("swiftcourse") boolean swiftcourse);

    /**
     * Map values are Objects converted with toString(), so a number such as 3 is sent as "3".
     */
    @FormUrlEncoded
    @POST("coursedata/update/update-read-count")
    Call<String> updateReadCount(@FieldMap Map<String, Object> data);

    /**
     * renameFolder is the same request under another name.
     */
    @FormUrlEncoded
    @POST("mycourse/cataLogReName")
    Call<String> renameCatalog(@FieldMap Map<String, String> data);

    /**
     * getTeacherList requests this same path but decodes the reply as List<CourseManageItem>, so
     * the two names expect different shapes from one endpoint.
     */
    @GET("teachingClassPhoneManage/phone/getTeacher")
    LiveData<Resource2<TeacherCourseManageResponse>> getTeacher(@Query("courseId") String courseId);

    @GET("teachingClassPhoneManage/phone/getTeacher")
    Call<List<CourseManageItem>> getTeacherList(@Query("courseId") String courseId);

    /**
     * createPptWithResult hits this path with only the first four fields and decodes the reply as
     * Result.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<CourseBaseResponse>> createPpt(@Field("courseId") String courseId, @Field("classId") String classId, @Field("pptData") String pptData, @Field("fid") String fid, @Field("isUpdate") String isUpdate, @Field("parentFolderId") String parentFolderId);

    /**
     * page, pageSize and withTeachplan are primitive ints, so they are always sent; only the
     * String keys can drop out when null.
     */
    @GET("widget/teachingPlan/getPPTFileList")
    LiveData<Resource2<ClassTaskData>> getPptFileList(@Query("courseId") String courseId, @Query("classId") String classId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("parentFolderId") String parentFolderId, @Query("withTeachplan") int withTeachplan);

    @FormUrlEncoded
    @POST("widget/CWareDataController/deleteCPlansById")
    LiveData<Resource2<CourseBaseResponse>> deleteCPlansById(@Field("cPlanIds") String cPlanIds);

    @GET("teachingClassPhoneManage/phone/getteacherpower")
    LiveData<Resource2<CourseAuthorityResponse>> getTeacherPower(@Query("courseId") String courseId, @Query("personId") String personId, @Query("cpi") String cpi, @Query("view") String view);

    /**
     * updateClassFiled declares the same path, fields and reply type.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledFlag(@Field("courseId") String courseId, @Field("classId") String classId, @Field("isfiled") String isfiled);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/createClsInnerGroup")
    LiveData<Resource2<Result>> createClassInnerGroup(@Field("courseId") String courseId, @Field("classId") String classId, @Field("clsInnerGroupName") String clsInnerGroupName, @Field("checkGroupName") int checkGroupName);

    /**
     * The group id is a long sent as its decimal text, while most ids elsewhere here are passed as
     * Strings.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/disMissClsInnerGroup")
    LiveData<Resource2<CourseBaseResponse>> disbandClassInnerGroup(@Field("courseId") String courseId, @Field("classId") String classId, @Field("clsInnerGroupId") long clsInnerGroupId);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiled(@Field("courseId") String courseId, @Field("classId") String classId, @Field("isfiled") String isfiled);

    @FormUrlEncoded
    @POST("phone/data/addztchapter")
    LiveData<Resource2<String>> addZtChapter(@Field("courseid") String courseid, @Field("data") String data);

    @FormUrlEncoded
    @POST("widget/CWareDataController/sortCPlans")
    LiveData<Resource2<CourseBaseResponse>> sortCPlans(@Field("sortmax") String sortmax, @Field("sortmin") String sortmin, @Field("cPlanids") String cPlanids, @Field("parentFolderId") String parentFolderId);

    /**
     * The path ends with "?", which leaves an empty query string on the URL; the form fields still
     * travel in the body.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/updateRetire?")
    LiveData<Resource2<CourseBaseResponse>> updateRetire(@Field("courseId") String courseId, @Field("classId") String classId, @Field("retire") int retire);

    /** Removes students (person ids joined by ",") from a class. */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/deleteStu")
    LiveData<Resource2<CourseBaseResponse>> deleteStudents(@Field("courseId") String courseId, @Field("classId") String classId, @Field("personIds") String personIds);

    /** A class's students and inner groups, for the class manager. */
    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Result>> getClassManageInfo(@Query("courseId") String courseId, @Query("classId") String classId, @Query("ut") String ut);

    /**
     * groupId is a long and always present in the body; userId is dropped when null.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateGroup")
    LiveData<Resource2<CourseBaseResponse>> updateGroup(@Field("courseId") String courseId, @Field("classId") String classId, @Field("userId") String userId, @Field("groupId") long groupId);

    @FormUrlEncoded
    @POST("scoreAnalysis/phone/setWeights")
    LiveData<Resource2<CourseBaseResponse>> setWeights(@Field("courseId") String courseId, @Field("classId") String classId, @Field("analysisWeight") String analysisWeight, @Field("flag") int flag);

    @GET("scoreAnalysis/phone/getweights")
    LiveData<Resource2<CourseWeightResponse>> getWeights(@Query("classId") String classId, @Query("courseId") String courseId);

    /**
     * Returns the same CreatePptFolderResponse as createPptFolder.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPTFolderStatus")
    LiveData<Resource2<CreatePptFolderResponse>> updatePptFolderStatus(@Field("folderId") String folderId, @Field("shareType") int shareType, @Field("parentFolderId") String parentFolderId, @Field("name") String name);

    @FormUrlEncoded
    @POST("widget/teachingPlan/getPPTSameNameCount")
    LiveData<Resource2<CourseBaseResponse>> getPptSameNameCount(@Field("courseId") String courseId, @Field("pptData") String pptData, @Field("parentFolderId") String parentFolderId);

    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPTFolder")
    LiveData<Resource2<CreatePptFolderResponse>> createPptFolder(@Field("courseId") String courseId, @Field("name") String name, @Field("shareType") int shareType, @Field("parentFolderId") String parentFolderId);

    /**
     * isfiled is an int here but a String in updateClassFiled; both reach the server as the same
     * text, so 1 becomes "1" either way.
     */
    @FormUrlEncoded
    @POST("teachingClassManage/updateClassState")
    LiveData<Resource2<CourseBaseResponse>> updateClassState(@Field("courseId") String courseId, @Field("classId") String classId, @Field("isfiled") int isfiled);

    /**
     * Trailing "?" as in updateRetire; every form field comes from the map.
     */
    @FormUrlEncoded
    @POST("phone/coursecontroller/updateCourseCover_client?")
    LiveData<Resource2<Result>> updateCourseCover(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/clsSetting")
    LiveData<Resource2<Result>> setClassSettings(@Field("courseId") String courseId, @Field("classId") String classId, @Field("className") String className, @Field("onlyClassName") String onlyClassName);

    /**
     * The seven query keys go out in declaration order; mMaxW, page and pageSize are always
     * present, the String keys only when non-null.
     */
    @GET("apis/notice/myNotices")
    LiveData<Resource2<String>> getMyNotices(@Query("type") String type, @Query("mMaxW") int mMaxW, @Query("kw") String kw, @Query("tag") String tag, @Query("page") int page, @Query("pageSize") int pageSize, @Query("puid") String puid);

    @FormUrlEncoded
    @POST("widget/teachingPlan/movePPTFiles")
    LiveData<Resource2<CourseBaseResponse>> movePptFiles(@Field("activeIds") String activeIds, @Field("fromFileId") String fromFileId, @Field("toFileId") String toFileId, @Field("courseId") String courseId);

    /**
     * As a GET it carries no body, so every value rides in the query string.
     */
    @GET("teachingClassPhoneManage/phone/create-clazz-chatid")
    LiveData<Resource2<Result>> createClazzChatId(@Query("courseId") String courseId, @Query("chatid") String chatid, @Query("cpi") String cpi, @Query("clazzName") String clazzName);

    @FormUrlEncoded
    @POST("widget/CWareDataController/overFeedback")
    Call<String> overFeedback(@Field("courseId") String courseId, @Field("classId") String classId, @Field("activeId") String activeId, @Field("chatid") String chatid);

    @GET("teachingClassPhoneManage/phone/intoClassInvitecode")
    LiveData<Resource2<CourseBaseResponse>> getInviteCode(@Query("classId") String classId, @Query("type") int type);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/checkClazzNameExists")
    LiveData<Resource2<CourseBaseResponse>> checkClassNameExists(@Field("courseId") String courseId, @Field("teachingClassName") String teachingClassName);

    @GET("widget/teachingPlan/getFolderList")
    LiveData<Resource2<ClassTaskData>> getFolderList(@Query("courseId") String courseId, @Query("page") int page, @Query("pageSize") int pageSize, @Query("folderId") String folderId);

    /**
     * Decodes the reply as Result, while batchReorderCatalog and batchDeleteCatalog return raw
     * String.
     */
    @FormUrlEncoded
    @POST("mycourse/batchMove")
    Call<Result> batchMoveCatalog(@FieldMap Map<String, String> data);

    /**
     * Decodes the same Data<WeiXinSetting> reply as setPushToWeixin.
     */
    @GET("widget/courseClassConfig/getClassConfig")
    LiveData<Resource2<Data<WeiXinSetting>>> getClassConfig(@Query("classId") String classId);

    /**
     * A GET that carries the new setting as the int pushToWeixin, together with uid, in the query
     * string.
     */
    @GET("widget/courseClassConfig/setPushToWeixin")
    LiveData<Resource2<Data<WeiXinSetting>>> setPushToWeixin(@Query("classId") String classId, @Query("pushToWeixin") int pushToWeixin, @Query("uid") String uid);

    /**
     * Shares the courseClassConfig prefix and the SyncClassRoomResponse reply with
     * getCourseManageStatus.
     */
    @GET("widget/courseClassConfig/setCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> setCourseManageStatus(@Query("courseId") String courseId, @Query("uid") String uid, @Query("status") int status);

    @GET("widget/courseClassConfig/getCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> getCourseManageStatus(@Query("courseId") String courseId, @Query("uid") String uid);

    /**
     * Overloaded with the form-POST editCourse(Map) further down; Java picks the overload by
     * argument types, and the two go to different endpoints with different reply types.
     */
    @GET("teaching/courseEdit")
    LiveData<Resource2<CourseMoocResponse>> editCourse(@Query("courseId") String courseId, @Query("status") int status);

    @GET("widget/active/restartActive")
    LiveData<Resource2<Result>> restartActive(@Query("activePrimaryId") String activePrimaryId);

    /** Joins an excellent (boutique) course; the reply is a CourseBaseResponse. */
    @GET("api/course/join")
    Call<CourseBaseResponse> joinExcellentCourse(@Query("courseId") String courseId);

    /**
     * Same path as deleteStudents, but sends one id under the singular key personId instead of
     * personIds.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/deleteStu")
    LiveData<Resource2<CourseBaseResponse>> deleteStudent(@Field("courseId") String courseId, @Field("classId") String classId, @Field("personId") String personId);

    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher2")
    Call<CourseBaseResponse> deleteAssistantOrTeacher2(@Query("courseId") String courseId, @Query("teacherId") String teacherId);

    /**
     * Same path as deleteAssistantOrTeacher with only courseId and userId set; the reply is kept
     * as text.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    Call<String> deleteAssistantOrTeacherByUserId(@Query("courseId") String courseId, @Query("userId") String userId);

    /**
     * clsInnerGroupId is a long and checkGroupName an int, so both are always in the body.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/clsGroupSetting")
    LiveData<Resource2<CourseBaseResponse>> setClassGroup(@Field("courseId") String courseId, @Field("classId") String classId, @Field("clsGroupName") String clsGroupName, @Field("clsInnerGroupId") long clsInnerGroupId, @Field("checkGroupName") int checkGroupName);

    /**
     * Sent as a GET with every value in the query string; score is a String, so the caller formats
     * the number.
     */
    @GET("apis/active/courseintegral/changeScore")
    LiveData<Resource2<CourseBaseResponse>> changeScore(@Query("classid") String classid, @Query("fid") String fid, @Query("tid") String tid, @Query("uid") String uid, @Query("score") String score);

    /**
     * DataModel is raw here and typed as DataModel<CourseChat> in createClazzChat.
     */
    @GET("teachingClassPhoneManage/phone/check-clazz-chat")
    LiveData<Resource2<DataModel>> checkClazzChat(@Query("courseId") String courseId, @Query("clazzId") String clazzId);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/create-clazz-chat")
    LiveData<Resource2<DataModel<CourseChat>>> createClazzChat(@Field("courseId") String courseId, @Field("clazzId") String clazzId, @Field("groupChatName") String groupChatName, @Field("cpi") String cpi);

    /**
     * The only path here under a v2 prefix.
     */
    @FormUrlEncoded
    @POST("v2/apis/active/createTeachPlanActive")
    LiveData<Resource2<Result>> createTeachPlanActive(@Field("courseId") String courseId, @Field("classId") String classId, @Field("teachPlanData") String teachPlanData);

    /**
     * postObjectsByUrl and postResultByUrl both post a map of Object values, turned into text with
     * toString(), to a caller-given URL; they differ only in reply type.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<CourseBaseResponse>> postObjectsByUrl(@Url String url, @FieldMap Map<String, Object> data);

    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result>> postResultByUrl(@Url String url, @FieldMap Map<String, Object> data);

    @FormUrlEncoded
    @POST("apis/active/resource/newResourceActive")
    LiveData<Resource2<Result>> newResourceActive(@Field("courseId") String courseId, @Field("classId") String classId, @Field("resourceArray") String resourceArray);

    /**
     * createCourse sends the same request.
     */
    @FormUrlEncoded
    @POST("phone/coursecontroller/create")
    LiveData<Resource2<Result>> createCourseController(@FieldMap Map<String, String> data);

    /**
     * The Java parameter name is sent under the key teachingClassName.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/createTeachingClass")
    LiveData<Resource2<Result>> createTeachingClass(@Field("courseId") String courseId, @Field("teachingClassName") String name, @Field("onlyOneCls") String onlyOneCls);

    @GET("widget/active/getActiveInfo")
    LiveData<Resource2<Result>> getActiveInfo(@Query("id") String id);

    @GET("teachingClassPhoneManage/phone/fetchClsDetail_client")
    LiveData<Resource2<Result>> fetchClassDetail(@Query("courseId") String courseId, @Query("classId") String classId, @Query("ut") String ut);

    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<Result>> createPptWithResult(@Field("courseId") String courseId, @Field("classId") String classId, @Field("pptData") String pptData, @Field("fid") String fid);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/addClsMultiMember")
    Call<String> addClassMembers(@Field("classId") String classId, @Field("courseId") String courseId, @Field("memberType") String memberType, @Field("memberInfo") String memberInfo);

    @GET("inter/classSpace/addSycnClass")
    Call<String> addSyncClass(@Query("courseid") String courseId, @Query("chatId") String chatId, @Query("clazzid") String clazzId);

    /**
     * createFolder is the same request.
     */
    @FormUrlEncoded
    @POST("mycourse/createCataLog")
    Call<String> createCatalog(@FieldMap Map<String, String> data);

    @GET("course/coursecopysingle")
    LiveData<Resource2<CourseBaseResponse>> copyCourseSingle(@Query("newCourseId") String newCourseId, @Query("userId") String userId, @Query("stringDataIds") String stringDataIds, @Query("enc") String enc, @Query("copyType") String copyType);

    /**
     * newPptData is sent under the key pptData.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPT")
    LiveData<Resource2<CourseBaseResponse>> updatePpt(@Field("activeId") String activeId, @Field("pptData") String newPptData);

    /**
     * unitId takes the place of swiftcourse in this variant of forwardData.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardDataUnit(@Field("courseId") String courseId, @Field("rootId") String rootId, @Field("dataStr") String dataStr, @Field("unitId") String unitId);

    /**
     * Only the three base fields; with no swiftcourse key the server receives none at all rather
     * than false.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardDataSimple(@Field("courseId") String courseId, @Field("rootId") String rootId, @Field("dataStr") String dataStr);

    @FormUrlEncoded
    @POST("widget/teachingPlan/checkPPTInfo")
    LiveData<Resource2<CourseBaseResponse>> checkPptInfo(@Field("activeId") String activeId, @Field("pptData") String pptData);

    /**
     * endClassroomLive is the same request.
     */
    @GET("apis/synclassroom/overSynClassroom")
    LiveData<Resource2<String>> overSynClassroom(@Query("synClassroomId") String synClassroomId);

    /**
     * restartCourse is the same request.
     */
    @FormUrlEncoded
    @POST("course/phone/start-again")
    LiveData<Resource2<Result>> startCourseAgain(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("mycourse/batchReOrder")
    Call<String> batchReorderCatalog(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("mycourse/batchDelete")
    Call<String> batchDeleteCatalog(@FieldMap Map<String, String> data);

    /**
     * The path spelling getClassroonPlans is what gets sent; renaming the method does not change
     * it. ifPptList goes out as ifPPTList.
     */
    @GET("widget/teachingPlan/getClassroonPlans")
    LiveData<Resource2<ClassTaskData>> getClassroomPlans(@Query("courseId") String courseId, @Query("classId") String classId, @Query("puid") String puid, @Query("page") int page, @Query("pageSize") int pageSize, @Query("ifPPTList") int ifPptList);

    @FormUrlEncoded
    @POST("apis/active/common/saveActiveByBatch")
    LiveData<Resource2<CourseBaseResponse>> saveActiveByBatch(@Field("activeIds") String activeIds, @Field("courseId") String courseId, @Field("classId") String classId, @Field("isPPTLibrary") int isPptLibrary, @FieldMap HashMap<String, String> courseChatParams);

    @GET("analysis/tab")
    LiveData<Resource2<String>> getTab(@Query("u") String u, @Query("m") String m, @Query("enc") String enc);

    /**
     * The parameter newCourseId is sent under the key dcourseId.
     */
    @FormUrlEncoded
    @POST("widget/pptSource/copyPPTSource")
    LiveData<Resource2<CourseBaseResponse>> copyPptSource(@Field("dcourseId") String newCourseId, @Field("pptIds") String pptIds);

    /**
     * topSign goes out under the lowercase key topsign.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/fileSetTop")
    LiveData<Resource2<CourseBaseResponse>> setFileTop(@Field("courseId") String courseId, @Field("activeId") String activeId, @Field("topsign") int topSign, @Field("parentFolderId") String parentFolderId);

    @GET("apis/active/common/endActive")
    LiveData<Resource2<Result>> endActive(@Query("activeId") String activeId);

    // --- the entries below are called under these names by other screens ---

    /** 报告镜像课程的访问状态 */
    @FormUrlEncoded
    @POST("apis/mirror/reportStatus")
    Call<Result> reportStatus(@Field("cpi") String cpi, @Field("fid") String fid, @Field("puid") String puid,
                              @Field("customUrl") String customUrl, @Field("status") int status, @Field("msg") String msg);

    /**
     * Same endpoint and reply as getLiveClassRoomStatus.
     */
    @GET("apis/live/whetherExistNoClassRoomLiving")
    Call<LastLive> getLastLive();

    /**
     * Same request as getUserUnfinishedClassroomLive.
     */
    @GET("apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>> getLiveResult();

    /**
     * Same request as getUserUnfinishedClassroomLive and getLiveResult.
     */
    @GET("apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>> checkUnfinishedLive();

    /**
     * Same request as overSynClassroom.
     */
    @GET("apis/synclassroom/overSynClassroom")
    LiveData<Resource2<String>> endClassroomLive(@Query("synClassroomId") String synClassroomId);

    /**
     * Same request as createCourseController.
     */
    @FormUrlEncoded
    @POST("phone/coursecontroller/create")
    LiveData<Resource2<Result>> createCourse(@FieldMap Map<String, String> data);

    /** Saves a course's base info (name, teachers, cover, ...) from the course editor. */
    @FormUrlEncoded
    @POST("phone/coursecontroller/editcourseinfo")
    LiveData<Resource2<Result>> editCourse(@FieldMap Map<String, String> data);

    /**
     * Same request as startCourseAgain.
     */
    @FormUrlEncoded
    @POST("course/phone/start-again")
    LiveData<Resource2<Result>> restartCourse(@FieldMap Map<String, String> params);

    /**
     * Same request as createCatalog.
     */
    @FormUrlEncoded
    @POST("mycourse/createCataLog")
    Call<String> createFolder(@FieldMap Map<String, String> data);

    /**
     * Same request as renameCatalog.
     */
    @FormUrlEncoded
    @POST("mycourse/cataLogReName")
    Call<String> renameFolder(@FieldMap Map<String, String> data);

    @GET
    LiveData<Resource2<Result>> getClazzRole(@Url String url);

    /**
     * Identical to forwardData in path, fields and types.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String> forwardToFolder(@Field("courseId") String courseId, @Field("rootId") String rootId,
                                 @Field("dataStr") String dataStr, @Field("swiftcourse") boolean swiftcourse);

    /** 删除教学班 */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/deleteCls")
    LiveData<Resource2<CourseBaseResponse>> deleteClazz(@Field("courseId") String courseId, @Field("classId") String classId);
}
