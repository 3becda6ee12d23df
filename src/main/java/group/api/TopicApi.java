/*
 * Declares Retrofit endpoints for topics, replies, comments, topic folders, video labels, circle
 * info, the recycle bin, data entries and image adjustment. Most methods return a plain Retrofit
 * Call, which sends nothing until the caller executes or enqueues it. The LiveData methods need
 * the same Resource2 call adapter as CircleApi. Form-encoded methods pair fixed fields such as
 * puid and maxW with a caller-built map, and both end up in one request body. The string constants
 * are base URLs for whoever builds the Retrofit instance, and the relative paths resolve against
 * whichever base is chosen.
 */
package group.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.network.Resource2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TopicApi {

    /**
     * Fields of an interface are implicitly public static final, so these are constants reachable
     * as TopicApi.xBaseUrl and so on.
     */
    String xBaseUrl = "https://portal.service.example/";
    String groupYdBaseUrl = "http://board.service.example/";
    String groupYdSecureUrl = "https://board-secure.service.example/";
    String groupYd2BaseUrl = "https://board2.service.example/";
    String lcydBaseUrl = "https://live.service.example/";
    /**
     * maxW is a primitive and is always sent. Map entries are added after puid and maxW, using
     * each value's string form. An entry keyed puid sends that field a second time rather than
     * replacing it, and a null key or value makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("apis/topic/getTopic")
    Call<TData<TopicBody>> getTopicDetail(@Field("puid") String puid,
                                        @Field("maxW") int maxW,
                                        @FieldMap Map<String, Object> params);

    /**
     * Unlike getTopicDetail, the extra map here is typed String to String.
     */
    @FormUrlEncoded
    @POST("apis/invitation/getReplys2")
    Call<TDataList<TopicReply>> getReplies(@Field("puid") String puid,
                                            @Field("uuid") String uuid,
                                            @Field("maxW") int maxW,
                                            @FieldMap Map<String, String> params);
    /**
     * This is the GET variant of reply loading. topicId is a boxed Long, so null omits it, while
     * 42L is sent as topicId=42. The map entries are appended to the query string.
     */
    @GET("apis/invitation/getTopicReplys")
    Call<TDataList<TopicReply>> getTopicReplies(@Query("puid") String puid,
                                            @Query("topicId") Long topicId,
                                            @Query("uuid") String uuid,
                                            @Query("maxW") int maxW,
                                            @QueryMap Map<String, Object> params);

    //Topic ===============================================================================

    @GET("apis/invitation/deleteReply")
    Call<TData<String>> deleteReply(@Query("topicId") String topicId,
                                       @Query("replyId") String replyId,
                                       @Query("uid") String puid);

    /**
     * Topic deletion is a form POST keyed by puid, while deleteReply above is a GET that sends the
     * user as uid.
     */
    @FormUrlEncoded
    @POST("apis/topic/deleteTopic")
    Call<TData<String>> deleteTopic(@Field("circleId") String circleId,
                                        @Field("topicId") String topicId,
                                        @Field("puid") String puid);

    /**
     * The topicId argument reaches the server under the key uuid.
     */
    @FormUrlEncoded
    @POST("apis/topic/updateTopic")
    Call<TData<TopicEditResult>> updateTopic(@Field("uuid") String topicId,
                                        @Field("puid") String puid,
                                        @FieldMap Map<String, Object> params);

    /**
     * addTopic and updateTopic both return TopicEditResult, but only updateTopic names the target
     * topic.
     */
    @FormUrlEncoded
    @POST("apis/topic/addTopic")
    Call<TData<TopicEditResult>> addTopic(@Field("puid") String puid,
                                        @FieldMap Map<String, Object> params);

    /**
     * Only bbsid, puid and maxW are fixed, so any paging or filter keys must come through params.
     */
    @FormUrlEncoded
    @POST("apis/topic/getTopicListWithPoff")
    Call<TData<TopicList>> getTopicList(@Field("bbsid") String bbsid,
                                         @Field("puid") String puid,
                                         @Field("maxW") int maxW,
                                         @FieldMap Map<String, Object> params);

    /**
     * These use the same paths as CircleApi.addPraise and cancelPraise, but are typed to
     * PraiseResult and returned as a Call.
     */
    @GET("apis/praise/addPraise")
    Call<TData<PraiseResult>> addTopicPraise(@Query("uuid") String uuid, @Query("puid") String puid);

    @GET("apis/praise/cancelPraise")
    Call<TData<PraiseResult>> cancelTopicPraise(@Query("uuid") String uuid, @Query("puid") String puid);

    //Comments ============================================================================
    @FormUrlEncoded
    @POST("apis/comment/addComment")
    Call<TData<String>> addComment(@Field("puid") String puid,
                                    @FieldMap Map<String, Object> params);

    //Topic Folder =========================================================================
    @FormUrlEncoded
    @POST("apis/topic_folder/addTopicToFolderByBatch")
    Call<TData<String>> addTopicsToFolder(@Field("bbsid") String bbsid,
                                        @Field("puid") String puid,
                                        @Field("uuids") String topicsIdArray,
                                        @Field("folder_uuid") String folderId);

    /**
     * delAll is an int sent unchanged. folderIds is one string, so the caller must join several
     * ids beforehand.
     */
    @GET("apis/topic_folder/batchDeleteTopicFolder")
    LiveData<Resource2<Result>> deleteTopicFolders(@Query("puid") String puid,
                                                      @Query("bbsid") String bbsid,
                                                      @Query("folderIds") String folderIds,
                                                      @Query("delAll") int delAll);

    /**
     * pid is an int here, unlike the String pid the folder methods in CircleApi send.
     */
    @GET("apis/topic_folder/batchMoveTopicFolder")
    LiveData<Resource2<Result>> moveTopicFolders(@Query("puid") String puid,
                                                   @Query("bbsid") String bbsid,
                                                   @Query("folderIds") String folderIds,
                                                   @Query("pid") int pid);

    //Video Tags ==========================================================================
    @GET("apis/label/getLabelList")
    Call<TData<TopicVideoTagList>> getTopicVideoTags(@Query("puid") String puid, @Query("bbsid") String bbsid);

    /**
     * The path sits under apis/circle, and unlike most neighbours the result comes back as
     * LiveData.
     */
    @GET("apis/circle/getCircle")
    LiveData<Resource2<TData<Group>>> getCircleInfo(@Query("puid") String puid,
                                                    @Query("bbsid") String bbsid,
                                                    @Query("maxW") int maxW,
                                                    @QueryMap Map<String, Object> params);

    //Recycle Bins ========================================================================
    @POST("apis/recycle/getRecycleDataList")
    Call<TData<TopicRecycleList>> getRecycleTopicList(@Query("puid") String puid,
                                                        @Query("bbsid") String bbsid,
                                                        @Query("lastValue") String lastValue);

    @POST("apis/recycle/getResource")
    Call<TData<TopicBody>> getRecycleResource(@Query("puid") String puid,
                                          @Query("resourceId") String resourceId);

    /**
     * Whatever is passed as topicId reaches the server as recycleId, and circleId is sent as
     * bbsid. recoverTopicFolder maps its arguments the same way.
     */
    @POST("apis/recycle/recoveryTopic")
    Call<TData<String>> recoverTopic(@Query("bbsid") String circleId,
                                       @Query("puid") String puid,
                                       @Query("recycleId") String topicId);

    @POST("apis/recycle/recoveryTopicFolder")
    Call<TData<String>> recoverTopicFolder(@Query("bbsid") String circleId,
                                     @Query("puid") String puid,
                                     @Query("recycleId") String folderId);


    /**
     * resourceIds carries every id in one string.
     */
    @POST("apis/recycle/deleteResource")
    Call<TData<String>> deleteRecycleResource(@Query("puid") String puid,
                                                      @Query("bbsid") String bbsid,
                                                      @Query("resourceIds") String topicIds);

    /**
     * Only the user and the circle are sent, with no resource ids.
     */
    @POST("apis/recycle/clearRecycleBin")
    Call<TData<String>> clearRecycleBin(@Query("puid") String puid, @Query("bbsid") String bbsid);

    //data ================================================================================
    @FormUrlEncoded
    @POST("apis/data/addData")
    Call<TData<String>> addData(@Field("puid") String puid,
                                       @FieldMap Map<String, Object> params);

    /**
     * This mirrors addData: puid plus a caller-built map in one form body.
     */
    @FormUrlEncoded
    @POST("apis/data/updateData")
    Call<TData<String>> updateData(@Field("puid") String puid,
                                   @FieldMap Map<String, Object> params);

    /**
     * Because this POST is not form-encoded, content travels in the URL query string, so longer
     * text lengthens the URL.
     */
    @POST("apis/literacy/addLiteracyContent")
    LiveData<Resource2<Result>> addLiteracyContent(@Query("puid") String puid,
                                                   @Query("content") String literacyContent);
    /**
     * uuids holds all topic ids in one string, the same form addTopicsToFolder uses.
     */
    @FormUrlEncoded
    @POST("apis/topic/deleteTopicByBatch")
    Call<TData<String>> deleteTopicsInBatch(@Field("bbsid") String bbsid,
                                                          @Field("puid") String puid,
                                                          @Field("uuids") String topicIds);

    /**
     * Float fields are sent in their Java string form. For example, zoomTimes 1.5f and moveX -20f
     * produce zoomTimes=1.5 and Xmove=-20.0.
     */
    @FormUrlEncoded
    @POST("apis/resControl/imageControlByGes")
    LiveData<Resource2<Result>> adjustImageZoomAndMove(@Field("imgUrl") String imageUrl,
                                                                 @Field("zoomTimes") float zoomTimes,
                                                                 @Field("Xmove") float moveX,
                                                                 @Field("Ymove") float moveY);
}
