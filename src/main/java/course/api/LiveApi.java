/*
 * Retrofit declarations for live-stream and course-download requests. All methods but
 * updateLiveStatus and fetchUrlBody return LiveData of Resource2 with the raw response body as a
 * String, left for callers to parse. Those two return a Call that runs only when it is executed or
 * enqueued. Query and field values are sent exactly as passed, including time, version and sn,
 * which no method here computes.
 */
package course.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LiveApi {

    /**
     * Takes no parameters; the server's timestamp comes back as raw text.
     */
    @GET("api/timestamp")
    LiveData<Resource2<String>> getTimestamp();

    @GET("live/xxt/watch/update")
    LiveData<Resource2<String>> updateLiveWatch(@Query("liveId") String liveId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @GET("/apis/live/watching/counts")
    LiveData<Resource2<String>> getWatchingCounts(@Query("streamName") String streamName,
                                                  @Query("vdoid") String vdoid);

    /**
     * The source, sourceKey and title go out as query parameters, not in a body.
     */
    @GET("apis/live/createLive")
    LiveData<Resource2<String>> createLive(@Query("source") String source,
                                           @Query("sourceKey") String sourceKey,
                                           @Query("title") String title);

    /**
     * watchMoment (a long) and drag (an int) go out as decimal query text.
     */
    @GET("apis/live/put/watchMoment")
    LiveData<Resource2<String>> putWatchMoment(@Query("liveId") String liveId,
                                               @Query("streamName") String streamName,
                                               @Query("vdoid") String vdoid,
                                               @Query("watchMoment") long watchMoment,
                                               @Query("drag") int drag);

    /**
     * page and pageSize are strings, so callers format the numbers themselves, for example "1" and
     * "20".
     */
    @GET("apis/pay/getRewardUserList")
    LiveData<Resource2<String>> getRewardUserList(@Query("uid") String uid,
                                                  @Query("category") String category,
                                                  @Query("sid") String sid,
                                                  @Query("page") String page,
                                                  @Query("pageSize") String pageSize);

    /**
     * Shares the puid, fid, time, version and sn parameters with getResourceInfo, fetchLiveStatus
     * and authorizeLive; each is passed through unchanged.
     */
    @GET("api/course/download/chapterList")
    LiveData<Resource2<String>> getChapterList(@Query("courseId") String courseId,
                                               @Query("fid") String fid,
                                               @Query("puid") String puid,
                                               @Query("time") String time,
                                               @Query("version") String version,
                                               @Query("sn") String sn);

    @GET("api/course/download/resourceInfo")
    LiveData<Resource2<String>> getResourceInfo(@Query("puid") String puid,
                                                @Query("courseId") String courseId,
                                                @Query("chapterId") String chapterId,
                                                @Query("fid") String fid,
                                                @Query("time") String time,
                                                @Query("version") String version,
                                                @Query("sn") String sn);

    /**
     * Adds roomId and liveId to the download-style parameter set.
     */
    @GET("api/live/status")
    LiveData<Resource2<String>> fetchLiveStatus(@Query("courseId") String courseId,
                                                @Query("roomId") String roomId,
                                                @Query("liveId") String liveId,
                                                @Query("puid") String puid,
                                                @Query("fid") String fid,
                                                @Query("time") String time,
                                                @Query("version") String version,
                                                @Query("sn") String sn);

    /**
     * playType is the only int here and goes out as decimal text.
     */
    @GET("api/live/authorize")
    LiveData<Resource2<String>> authorizeLive(@Query("courseId") String courseId,
                                              @Query("chapterId") String chapterId,
                                              @Query("roomId") String roomId,
                                              @Query("puid") String puid,
                                              @Query("fid") String fid,
                                              @Query("liveId") String liveId,
                                              @Query("time") String time,
                                              @Query("version") String version,
                                              @Query("playType") int playType,
                                              @Query("sn") String sn);

    /**
     * Form-encoded POST returning a Call, so nothing is sent until the caller executes or enqueues
     * it.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName,
                                  @Field("vdoid") String vdoid,
                                  @Field("liveStatus") int liveStatus,
                                  @Field("forbiddenReview") int forbiddenReview);

    @GET
    LiveData<Resource2<String>> fetchUrl(@Url String url);

    /**
     * Root-relative, like getWatchingCounts.
     */
    @GET("/apis/live/watch/end")
    LiveData<Resource2<String>> endWatch(@Query("streamName") String streamName,
                                         @Query("vdoid") String vdoid);

    /**
     * Sends eight form fields in the request body; isStart and funConfig are strings, passed as
     * the caller supplies them.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateOnlineCount")
    LiveData<Resource2<String>> updateOnlineCount(@Field("streamName") String streamName,
                                                  @Field("vdoid") String vdoid,
                                                  @Field("puid") String puid,
                                                  @Field("iconUrl") String iconUrl,
                                                  @Field("userName") String userName,
                                                  @Field("isStart") String isStart,
                                                  @Field("courseId") String courseId,
                                                  @Field("funConfig") String funConfig);

    @GET("liveAPI/selectLiveReplayTime")
    LiveData<Resource2<String>> selectLiveReplayTime(@Query("streamName") String streamName);

    @GET("liveAPI/getlivestatus")
    LiveData<Resource2<String>> getLiveStatus(@Query("streamName") String streamName,
                                              @Query("vdoid") String vdoid);

    @GET("live/yunshi/get")
    LiveData<Resource2<String>> getYunshiInfo(@Query("infoId") String infoId);

    @GET("liveAPI/newLiveDetail")
    LiveData<Resource2<String>> getLiveDetail(@Query("streamName") String streamName,
                                              @Query("vdoid") String vdoid);

    /**
     * Keyed by liveId, unlike getWatchingCounts, which takes streamName and vdoid.
     */
    @GET("live/watch/counts")
    LiveData<Resource2<String>> getWatchCounts(@Query("liveId") String liveId);

    /**
     * Returns the raw OkHttp ResponseBody, which the caller must close after reading.
     */
    @GET
    Call<ResponseBody> fetchUrlBody(@Url String url);

}
