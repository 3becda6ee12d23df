/*
 * Declares the Retrofit HTTP contract for the note, recycle-bin, draft, activity, recommendation,
 * cooperation, export and teaching-plan endpoints; each method only describes one request, and the
 * implementation comes from a Retrofit proxy. Every call returns LiveData carrying a Resource2
 * around the parsed reply, so results reach observers asynchronously rather than as a return
 * value. The interface holds no state and imposes no call order. Paging is driven by cursors the
 * caller passes back from the previous page: a page number, an offset value, an updateTime, or the
 * index_updateTime and index_Id pair.
 */
package app.attachment.popup.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TDataPageOffList;

import app.network.Resource2;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.http.POST;
import retrofit2.http.Body;

public interface NoteApi {
    /**
     * Interface fields are implicitly public static final, so these hosts can serve as base URLs
     * when building a Retrofit instance. The annotations below carry only relative paths and name
     * no host, so each relative call goes to whichever host the building instance was given. Paths
     * starting "apis/", "widget/apis/", "api/v1/" and "analysis/" therefore must be paired with a
     * matching base.
     */
    String NOTE_URL = "https://note.service.example/";
    String GROUP_URL = "https://group.service.example/";
    String COMMEND_URL = "https://commend.service.example/";
    String MOBILE_LEARN_URL = "https://mobilelearn.service.example/";
    String EXPORT_URL = "https://export.service.example/";
    String COOPERATE_URL = "https://cooperate.service.example/";
    String REC_URL = "https://rec.service.example/";
    String DATA_URL = "https://data.service.example/";

    /**
     * 获取资源被回收记录
     */
    @GET("apis/recyclebin/getNoteDetail")
    LiveData<Resource2<TData<NoteInfo>>> getRecycleBinNoteDetail(@Query("puid") String puid,
                                                                 @Query("maxW") int maxVersion,
                                                                 @Query("cid") String cid);

    /**
     * 获取草稿内容
     */
    @GET("apis/draft/getNoteDraft")
    LiveData<Resource2<TData<NoteInfo>>> getNoteDraft(@Query("puid") String puid,
                                                      @Query("maxW") int maxVersion,
                                                      @Query("noteCid") String noteCid,
                                                      @Query("category") int category);


    /**
     * 显示全部动态
     */
    @GET("apis/activity/getActivitys_all")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getAllActivities(
            @Query("puid") String puid
            , @Query("pageSize") int pageSize
            , @Query("kw") String key
            , @Query("maxW") int currentVersion
            , @Query("index_updateTime") String index_updatTime
            , @Query("index_Id") String index_id);

    /**
     * 从回收站恢复内容
     */
    /**
     * The notes of one notebook (folder).
     */
    @GET("apis/note/getNotesByFolder")
    LiveData<Resource2<TDataList<NoteInfo>>> listNotes(@Query("puid") String puid, @Query("folderId") String folderId);

    /**
     * Restores recycle-bin entries named by the cids string, the same id parameter that
     * deleteResource takes. The reply carries only a TData<String>, not the restored items.
     * Anything that displays them must be fetched again, for example with getRecycleBinResource.
     */
    @GET("apis/recyclebin/restore")
    LiveData<Resource2<TData<String>>> restoreResource(@Query("puid") String puid, @Query("cids") String cids);

    /**
     * 删除回收站内容
     */
    @GET("apis/recyclebin/deleteResource")
    LiveData<Resource2<TData<String>>> deleteResource(@Query("puid") String puid, @Query("cids") String cids, @Query("clearData") int clearData);

    /**
     * 获取分组下的人员
     */
    @GET("apis/usersgroup/getGroupUsers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getGroupUsers(@Query("puid") String puid, @Query("usersGroupId") String cids,
                                                                    @Query("page") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * 获取回收站笔记
     */
    @GET("apis/recyclebin/getResource")
    LiveData<Resource2<TDataList<RecycleBean>>> getRecycleBinResource(
            @Query("puid") String puid
            , @Query("offsetValue") String offset_value
            , @Query("pageSize") int pagesize
            , @Query("contSize") int contSize
            , @Query("maxW") int maxW
            , @Query("kw") String keyWord);

    /**
     * 获取协作笔记
     *
     * @param updateTime 笔记更新时间
     */
    /** One page of the notes of a note book, filtered by keywords (path and query names GUESS). */
    @GET("apis/note/getNotes")
    LiveData<Resource2<TDataPageOffList<NoteInfo>>> getNotes(@Query("puid") String puid,
                                                            @Query("notebookCid") String noteBookId,
                                                            @Query("page") int pageNum,
                                                            @Query("pageSize") int pageSize,
                                                            @Query("kw") String keywords);

    /** Reading counts of a cooperative note (cooperate.example; path and query names GUESS). */
    @GET("apis/cooperate/getNoteStats")
    LiveData<Resource2<TData<HashMap<String, Integer>>>> getNoteStats(@Query("puid") String puid,
                                                                      @Query("cid") String noteInfoId,
                                                                      @Query("auid") String articleAuid);

    /** The text a co-author wrote into a cooperative note (path and query names GUESS). */
    @GET("apis/cooperate/getCooperateText")
    LiveData<Resource2<TData<String>>> getCooperateText(@Query("cid") String noteInfoId,
                                                        @Query("authorAuid") String authorAuid,
                                                        @Query("userAuid") String userAuid);

    /** The merged result of a cooperative note for a co-author (path and query names GUESS). */
    @GET("apis/cooperate/getCooperateResult")
    LiveData<Resource2<TData<String>>> getCooperateResult(@Query("cid") String noteInfoId,
                                                          @Query("authorAuid") String authorAuid,
                                                          @Query("userAuid") String userAuid);

    @GET("apis/cooperate/getCooperateNotes")
    LiveData<Resource2<TDataPageOffList<NoteInfo>>> getCooperateNotes(
            @Query("puid") String puid
            , @Query("updateTime") String updateTime
            , @Query("pageSize") int pageSize
            , @Query("maxW") int maxW
            , @Query("kw") String keyword);


    /**
     * Shares its path and its full parameter list with queryCommendDynamic below. This method
     * differs only in parsing the same endpoint's JSON into
     * TDynamicRecommendData<DynamicRecommend>. Choose this method or the other by the bean shape
     * the caller needs. The request is identical either way.
     */
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDynamicRecommendData<DynamicRecommend>>> queryCommend(
            @Query("puid") String puid,
            @Query("cpuid") String cpuid,
            @Query("pageSize") int pageSize,
            @Query("page") int pageNum,
            @Query("keyword") String keywords,
            @Query("maxW") int maxW,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("tags") String tags);

    /**
     * 获取草稿箱列表
     */
    @GET("apis/draft/getNoteDraftList")
    LiveData<Resource2<TDataList<NoteDraft>>> getNoteDraftList(
            @Query("puid") String puid,
            @Query("kw") String key,
            @Query("pageSize") int pageSize,
            @Query("updateTime") long offsetValue,
            @Query("maxW") int maxVersion);

    /**
     * 笔记评论列表
     */
    @GET("apis/invitation/getNoteReplysWithPoff")
    LiveData<Resource2<TDataList<TopicReply>>> getNoteReplysWithPoff(
            @Query("noteCid") String noteCid
            , @Query("puid") String puid
            , @Query("maxW") int maxW
            , @Query("lastValue") String lastValue
            , @Query("pageSize") int pageSize
            , @Query("order") int desc
            , @Query("from") int from);

    /**
     * 显示朋友的活动
     */
    @GET("apis/activity/getActivitys_friendsGroup")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getFriendsGroupActivities(
            @Query("puid") String puid
            , @Query("friendsGroupId") String friendsGroupId
            , @Query("pageSize") int pageSize
            , @Query("kw") String key
            , @Query("maxW") int currentVersion
            , @Query("index_updateTime") String indexUpdateTime
            , @Query("index_Id") String indexId);

    /**
     * Takes cooperatorPuids in the plural, so several co-authors can be added in one request
     * through a single string. deleteCooperator, by contrast, removes one cooperatorPuid per call.
     */
    @GET("apis/relation/addCooperator")
    LiveData<Resource2<TData<String>>> addCooperator(@Query("puid") String puid
            , @Query("resourceCid") String resourceCid
            , @Query("cooperatorPuids") String cooperatorPuids);


    /**
     * 富文本导出
     */
    @GET("apis/export/richTextExport")
    LiveData<Resource2<TData<DalneTiaFile1>>> richTextExport(@Query("puid") String puid
            , @Query("cid") String cid
            , @Query("type") String tpye
            , @Query("sync") String sync);

    /**
     * 新增课程备课模板
     *
     * @param parentFolderId 备课模板所属目录
     */
    @FormUrlEncoded
    @POST("widget/apis/ppt/insertTeachplan")
    LiveData<Resource2<TData<String>>> insertTeachplan(@Field("courseId") String courseId
            , @Field("parentFolderId") String parentFolderId
            , @Field("title") String title
            , @Field("content") String content
            , @Field("isPublic") int isPublic);


    /**
     * The Java parameter named puid is sent as cooperatorPuid, so it identifies the user being
     * checked, not necessarily the caller. Both resourceCid and resourceCids are declared, and
     * Retrofit drops either one when it is null. This lets a caller query one resource or a batch.
     * The reply maps String keys to Integer values.
     */
    @GET("apis/relation/checkIsCooperator")
    LiveData<Resource2<TData<HashMap<String, Integer>>>>
    checkIsCooperator(@Query("cooperatorPuid") String puid
            , @Query("resourceCid") String resourceCid
            , @Query("resourceCids") String resourceCids);

    /**
     * 获取推荐相关信息
     *
     * @param resourceId   资源ID
     * @param resourceType 资源类型
     * @param source       调用方
     */
    @GET("api/v1/recommend/related")
    LiveData<Resource2<RecommendResponse4Note>> getRelatedRecommend(
            @Query("resourceId") String resourceId
            , @Query("resourceType") String resourceType
            , @Query("source") String source
            , @Query("uid") String uid
            , @Query("sn") String count);


    /**
     * 随机活动
     */
    @GET("apis/commend/randCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getRandCommend(
            @Query("type") String type
            , @Query("duration") String duration
            , @Query("number") String count
            , @Query("tags") String source
            , @Query("tagnumber") String groupId
            , @Query("client") int client
            , @Query("maxW") int maxW
            , @Query("unitPrivate") int unitPrivate);

    /**
     * 上传笔记草稿
     *
     * @param rtfContent 富文本
     */
    @FormUrlEncoded
    @POST("apis/draft/uploadNoteDraft")
    LiveData<Resource2<TData<String>>> uploadNoteDraft(@Field("puid") String puid
            , @Field("cid") String cid
            , @Field("noteCid") String noteCid
            , @Field("notebookCid") String noteBookCid
            , @Field("title") String title
            , @Field("content") String content
            , @Field("files_url") String attachments
            , @Field("attachment") String attachmentJson
            , @Field("rtf_content") String rtfContent
            , @Field("isRtf") int isRtf
            , @Field("delete") int deleteTag
            , @Field("category") int category);

    /**
     * Form-encoded POST to a full URL given at call time, which overrides the base URL. The map is
     * sent as form fields.
     */
    @FormUrlEncoded
    @POST()
    LiveData<Resource2<TData<String>>> postFields(@Url String url, @FieldMap HashMap<String, String> fields);

    @POST()
    LiveData<Resource2<TData<String>>> postBody(@Url String url, @Body RequestBody requestBody);

    /**
     * 创建新组
     */
    @FormUrlEncoded
    @POST("apis/usersgroup/addUsersGroup")
    LiveData<Resource2<TData<String>>> addUsersGroup(@FieldMap HashMap<String, String> params);


    /**
     * Takes only puid, so the request names no single draft. Compare uploadNoteDraft, whose delete
     * field works on one note's draft.
     */
    @GET("apis/draft/clearNoteDraft")
    LiveData<Resource2<TData<String>>> clearNoteDraft(@Query("puid") String puid);

    /**
     * The single-id form of the report, sending one rid. reportRecommends further down sends rids
     * to "analysis/recommends" with the same f, u and enc parameters. Neither path has the "apis/"
     * prefix, so the base URL used must serve that root.
     */
    @GET("analysis/recommend")
    LiveData<Resource2<TData<String>>> reportRecommend(@Query("f") String f,
                                                       @Query("rid") String rid,
                                                       @Query("u") String u,
                                                       @Query("enc") String enc);

    /**
     * 显示自己的活动
     */
    @GET("apis/activity/getActivitys_me")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getMyActivities(
            @Query("puid") String puid
            , @Query("pageSize") int pageSize
            , @Query("kw") String key
            , @Query("maxW") int currentVersion
            , @Query("index_updateTime") String index_updatTime
            , @Query("index_Id") String index_id);


    /**
     * Same request as queryCommend above, down to every query name. The reply is parsed as
     * TDataDynamicList<DynamicDataInfo>, the list type the activity endpoints use, so these
     * results fit the same list handling as the activity feeds.
     */
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> queryCommendDynamic(
            @Query("puid") String puid,
            @Query("cpuid") String cpuid,
            @Query("pageSize") int pageSize,
            @Query("page") int pageNum,
            @Query("keyword") String keywords,
            @Query("maxW") int maxW,
            @Query("type") String type,
            @Query("relationId") String relationId,
            @Query("tags") String tags);

    /**
     * 查询单位的活动
     */
    @GET("apis/activity/getActivitys_unit")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getUnitActivities(
            @Query("puid") String puid
            , @Query("fid") String fid
            , @Query("pageSize") int pageSize
            , @Query("kw") String key
            , @Query("maxW") int currentVersion
            , @Query("index_updateTime") String index_updatTime
            , @Query("index_Id") String index_id);

    /**
     * Removes one cooperator per request, by cooperatorPuid, from the resource given by
     * resourceCid. This is the single-user counterpart of addCooperator.
     */
    @GET("apis/relation/deleteCooperator")
    LiveData<Resource2<TData<String>>> deleteCooperator(@Query("puid") String puid
            , @Query("resourceCid") String resourceCid
            , @Query("cooperatorPuid") String cooperatorPuid);


    /**
     * 修改课程备课模板
     */
    @FormUrlEncoded
    @POST("widget/apis/ppt/updateTeachplan")
    LiveData<Resource2<TData<String>>> updateTeachplan(@Field("id") String id
            , @Field("title") String title
            , @Field("content") String content
            , @Field("version") String version
            , @Field("updateOrCover") int updateOrCover);


    /**
     * 笔记点赞或取消点赞
     */
    @GET("apis/invitation/setOrCancelReplyTop")
    LiveData<Resource2<TData<String>>> setOrCancelReplyTop(@Query("top") int top
            , @Query("puid") String puid
            , @Query("replyUuid") String replyUUID);


    /**
     * Reads one teaching plan by the id that updateTeachplan also takes. The reply is a LessonPlan
     * bean wrapped in TData. This uses the same "widget/apis/ppt/" prefix as insertTeachplan and
     * updateTeachplan.
     */
    @GET("widget/apis/ppt/getTeachplanContent")
    LiveData<Resource2<TData<LessonPlan>>> getTeachplanContent(@Query("id") String id);

    @FormUrlEncoded
    @POST()
    LiveData<Resource2<String>> postFieldsForString(@Url String url, @FieldMap HashMap<String, String> fields);


    /**
     * 显示关注的人的活动
     */
    @GET("apis/activity/getActivitys_attention")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getAttentionActivities(
            @Query("puid") String puid
            , @Query("pageSize") int pageSize
            , @Query("kw") String key
            , @Query("maxW") int currentVersion
            , @Query("index_updateTime") String indexUpdateTime
            , @Query("index_Id") String indexId);

    /**
     * Batch form of reportRecommend. It sends several ids in the single rids string instead of one
     * rid, and keeps the same f, u and enc parameters.
     */
    @GET("analysis/recommends")
    LiveData<Resource2<TData<String>>> reportRecommends(@Query("f") String f,
                                                        @Query("rids") String rids,
                                                        @Query("u") String u,
                                                        @Query("enc") String enc);
}
