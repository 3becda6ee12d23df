/*
 * Declares the Retrofit endpoints that push course catalogs, notices, notes, chat messages, topics
 * and commands to a shared screen, plus generic GET and POST calls against arbitrary URLs. Each
 * method only builds a Call; the caller picks the base URL when it creates the client, and
 * enqueues or executes the call itself. All but the switch-status call return the body as a raw
 * String, which the caller parses.
 */
package screencast.api;

import app.network.Resource2;

import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ScreenCastApi {
    /**
     * Base addresses for building clients. Relative paths below resolve against whichever base the
     * client was created with, so one interface serves all three hosts.
     */
    public static final String ELNOREN_BASE_URL = "https://x.screen-portal.example/";
    public static final String MOBILE_LEARN_BASE_URL = "https://mobile.screen-portal.example/";
    public static final String MOOC_API_BASE_URL = "https://course-api.screen-portal.example/";

    @POST("apis/toScreen/courseCatalogToScreen")
    @FormUrlEncoded
    Call<String> sendCatalogToScreen(@Field("courseId") String courseId, @Field("opt") int opt);

    @POST("apis/toScreen/noticeToScreen")
    @FormUrlEncoded
    Call<String> sendNoticeToScreen(@Field("idCode") String idCode, @Field("opt") int opt);

    @POST("apis/toScreen/noteToScreen")
    @FormUrlEncoded
    Call<String> sendNoteToScreen(@Field("uuid") String uuid, @Field("opt") int opt);

    @POST("apis/toScreen/imMessageToScreen")
    @FormUrlEncoded
    Call<String> sendImMessageToScreen(@Field("panelid") String panelId, @Field("messageType") int messageType, @Field("puid") String puid, @Field("timeLong") long timeLong, @Field("atime") long atime, @Field("opt") int opt);

    @POST("apis/toScreen/topicToScreen")
    @FormUrlEncoded
    Call<String> sendTopicToScreen(@Field("uuid") String uuid, @Field("topicId") String topicId, @Field("opt") int opt);

    /**
     * Field names and values come entirely from the map, so the caller decides the command's form
     * layout.
     */
    @POST("apis/toScreen/sendCmdToClient")
    @FormUrlEncoded
    Call<String> sendCmdToClient(@FieldMap Map<String, Object> map);

    @POST
    @FormUrlEncoded
    Call<String> postToUrl(@Url String url, @FieldMap Map<String, Object> map);

    @GET
    Call<String> fetchPageUrl(@Url String url);

    /**
     * Same shape as fetchPageUrl. The media player uses this call to fetch a media-info document
     * whose JSON holds the playable address.
     */
    @GET
    Call<String> fetchUrl(@Url String url);

    /**
     * The path has no apis/ prefix, unlike the other screen pushes, so it resolves to a different
     * location under the same base.
     */
    @POST("teachPlanToScreen")
    @FormUrlEncoded
    Call<String> sendTeachPlan(@FieldMap HashMap<String, String> fields);

    /**
     * Plain GET with query parameters and no form body.
     */
    @GET("apis/choiceClass/choice")
    Call<String> chooseClass(@Query("courseId") String courseId, @Query("classId") String classId);

    /**
     * Only call here whose body is parsed into a typed Resource2 rather than returned as a raw
     * String.
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<ScreenCastStatusResponseResult> getScreenSwitchStatus(@QueryMap Map<String, Object> map);
}
