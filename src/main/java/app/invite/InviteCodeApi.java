/*
 * Declares the Retrofit HTTP endpoints for home configuration, invite codes (verify, change,
 * quit), recommendation feeds, channels, disinterest marking, note praise, analytics logging,
 * banners and ads. Most methods return LiveData<Resource2<...>>, so the client they are created on
 * must have a call adapter that turns a call into LiveData. getHomeConfigCall and getSiteType
 * return a plain Call, which the caller must enqueue or execute itself. Paths are relative and
 * resolve against the base URL chosen when the client is built; InviteCodeRepository builds a new
 * client for each request.
 */
package app.invite;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.network.Resource2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Endpoint declarations; GET marks GET paths, Query query parameters, Path path segments, Field form
 * fields, and x a full URL.
 */
public interface InviteCodeApi {

    /**
     * Base addresses for building clients; Retrofit resolves the relative paths below against
     * whichever one a client was built with.
     */
    String HOME_URL = "https://home-service.example/";
    String RELT_URL = "https://relt.example/";
    String RECOMMEND_URL = "http://recommend.example/";

    String COMMEND_URL = "https://commend.example/";
    String MANAGE_URL = "https://manage.example";
    String REC2_URL = "https://recommend2.example/";

    String DATA_URL = "https://data.example/";

    String NOTE_URL = "https://note.example/";

    String REC2_DEV_URL = "https://recommend2-dev.example/";


    /**
     * Sends the int as the isDelete query value; InviteCodeRepository.fetchHomeConfig passes 1,
     * producing "?isDelete=1". getHomeConfigCall declares the same path but sends uid instead.
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<Resource2<Data1<InviteCodeData>>> getHomeConfig(@Query("isDelete") int queryData);

    /** The search words that complete the keyword of the given swjson.jsp address. */
    @GET
    LiveData<Resource2<List<String>>> getSuggestWords(@Url String url);

    @GET("api/v1/recommend/resource/history")
    LiveData<Resource2<RecommendResponse>> getRecommendHistory(@Query("page") int page,
                                                               @Query("size") int size,
                                                               @Query("source") String source,
                                                               @Query("uid") String uid,
                                                               @Query("sn") String sn);

    /**
     * The new code goes in the invitecode query key; the reply is parsed into InviteCodeResult.
     */
    @GET("apis/right/changeMSIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> changeInviteCode(@Query("invitecode") String code);

    /**
     * verifyInviteCodeByFunc and verifyInviteCodeOnly hit the same path and differ only in which
     * query keys they send. InviteCodeRepository fills version from AppInfo2.versionName.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String code,
                                                           @Query("loginId") int queryData,
                                                           @Query("completeValue") int completeValue,
                                                           @Query("mustBindHome") int mustBindHome,
                                                           @Query("version") String version);


    /**
     * The int and long parameters are primitives, so they are always sent. The timestamp goes out
     * as a decimal string, for example "timestamp=1700000000000".
     */
    @GET("api/v1/channel/getResources")
    LiveData<Resource2<RecommendResponse>> getChannelResources(@Query("uid") String uid,
                                                               @Query("page") int page,
                                                               @Query("size") int size,
                                                               @Query("channelId") int channelId,
                                                               @Query("sort") String sort,
                                                               @Query("source") String source,
                                                               @Query("timestamp") long timestamp,
                                                               @Query("sn") String sn);


    /**
     * The paging and refresh values are sent exactly as given; nothing on the client checks their
     * range.
     */
    @GET("api/v1/recommend/home")
    LiveData<Resource2<RecommendResponse>> getRecommendHome(@Query("uid") String uid,
                                                            @Query("page") int page,
                                                            @Query("refresh") int refresh,
                                                            @Query("source") String source,
                                                            @Query("timestamp") long timestamp,
                                                            @Query("index") int index,
                                                            @Query("channel") int channel,
                                                            @Query("sn") String sn);


    /**
     * Unlike disinterestSubject, the item id goes in the query string and type is an int, not a
     * path segment.
     */
    @GET("api/v1/recommend/disinterest")
    LiveData<Resource2<ResponseData>> disinterestResource(@Query("uid") String uid,
                                                          @Query("type") int type,
                                                          @Query("id") String id,
                                                          @Query("sn") String sn);

    /**
     * The reply is a ResponseData wrapper around RefreshData, the same envelope getChannelList
     * uses.
     */
    @GET("api/v1/recommend/timestamp")
    LiveData<Resource2<ResponseData<RefreshData>>> getRefreshData(@Query("uid") String uid,
                                                                  @Query("timestamp") long timestamp,
                                                                  @Query("sn") String sn);

    /**
     * 取消点赞笔记
     *
     * @return
     */
    @GET("apis/praise/cancelNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> cancelNotePraise(@Query("relationId") String relationId,
                                                       @Query("puid") String puid);

    //推荐页日志分析请求
    @GET("analysis/recommend")
    LiveData<Resource2<String>> analysisRecommend(@Query("u") String uid,
                                                  @Query("rid") String rid,
                                                  @Query("tab") int tab,
                                                  @Query("enc") String enc);

    /**
     * 获取频道列表
     *
     * @param uid
     * @param source
     * @param timestamp
     * @param sn
     * @return
     */
    @GET("api/v1/recommend/channel/list")
    LiveData<Resource2<ResponseData<ChannelData>>> getChannelList(@Query("uid") String uid,
                                                                  @Query("source") String source,
                                                                  @Query("timestamp") long timestamp,
                                                                  @Query("sn") String sn);
    /**
     * 不感兴趣
     * @return
     */
    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<Resource2<Result>> disinterestSubject(@Path("resourceKey") String resourceKey,
                                                           @Query("uid") String uid,
                                                           @Query("type") String type);

    /**
     * Takes no arguments, so the request is the bare path. The comment line between the annotation
     * and the method does not affect the annotation.
     */
    @GET("apis/data/getAdsRecommend")
        //推荐广告
    LiveData<Resource2<RecommendAdsData>> getAdsRecommend();

    /**
     * 退出邀请码
     *
     * @return
     */
    @GET("apis/right/quitIncode.jspx")
    LiveData<Resource2<Data>> quitInviteCode(@Query("invitecode") String queryData);


    /**
     * Same verification path as verifyInviteCode, but it adds only the func key;
     * InviteCodeRepository.recoverInviteCode passes "recovery".
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeByFunc(@Query("invitecode") String code,
                                                                 @Query("func") String func);

    /**
     * Batch form of analysisRecommend: several ids travel in the single rids string. The reply
     * body is returned as a String.
     */
    @GET("analysis/recommends")
    LiveData<Resource2<String>> analysisRecommends(@Query("u") String uid,
                                                   @Query("rids") String rids,
                                                   @Query("tab") int tab,
                                                   @Query("enc") String enc);

    /**
     * Same four query keys as getChannelList, but the reply is parsed as ChannelTypes.
     */
    @GET("api/v1/channel/treeDatas")
    LiveData<Resource2<ResponseData<ChannelTypes>>> getChannelTree(@Query("uid") String uid,
                                                                   @Query("source") String source,
                                                                   @Query("timestamp") long timestamp,
                                                                   @Query("sn") String sn);

    /**
     * Takes no parameters; the reply is wrapped in DataModel rather than the Data1 used by
     * getHomeConfig.
     */
    @GET("apis/right/getMSHomeConfigByUid.jspx")
    LiveData<Resource2<DataModel<InviteCodeData>>> getMicroHomeConfig();

    /**
     * 点赞笔记
     *
     * @return
     */
    @GET("apis/praise/addNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> addNotePraise(@Query("relationId") String relationId,
                                                  @Query("puid") String puid);

    /**
     * 获取用户主页配置信息
     * @param queryData
     * @return
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>>  getHomeConfigCall(@Query("uid") String queryData);

    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<DataModel<MicroConfig>> getSiteType(@Field("fid") String fid);

    /**
     * 验证邀请码
     * @param code
     * @return
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeOnly(@Query("invitecode") String code);

    @GET
    LiveData<Resource2<List<String>>> fetchUrlList(@Url String url);

    /**
     * No parameters; the banner list arrives wrapped in a Result.
     */
    @GET("apis/banner/getConfigInfoForClient")
    LiveData<Resource2<Result<List<BannerBean>>>> getBanners();

}
