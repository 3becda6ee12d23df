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

import r.b_2;
import r.r.c_2;
import r.r.e_2;
import r.r.f_2;
import r.r.o_2;
import r.r.s_2;
import r.r.t_2;
import r.r.x;

/**
 * Endpoint declarations; f_2 marks GET paths, t_2 query parameters, s_2 path segments, c_2 form
 * fields, and x a full URL.
 */
public interface InviteCodeApi {

    /**
     * Base URLs for the various services; a path is resolved against whichever base URL the client
     * was built with.
     */
    String HOME_URL = "https://home-service.example/";
    String RELT_URL = "https://relt.example/";
    String RECOMMEND_URL = "http://recommend.example/";

    String COMMEND_URL = "https://commend.example/";
    /**
     * Unlike the others, this base lacks a trailing slash, so relative paths resolved against it
     * replace its last segment.
     */
    String MANAGE_URL = "https://manage.example";
    String REC2_URL = "https://recommend2.example/";

    String DATA_URL = "https://data.example/";

    String NOTE_URL = "https://note.example/";

    String REC2_DEV_URL = "https://recommend2-dev.example/";


    /**
     * The same path is also declared as getHomeConfigCall, which sends "uid" instead of "isDelete"
     * and returns a call instead of LiveData.
     */
    @f_2("apis/right/getHomeConfigByUid.jspx")
    LiveData<Resource2<Data1<InviteCodeData>>> getHomeConfig(@t_2("isDelete") int queryData);

    @f_2("api/v1/recommend/resource/history")
    LiveData<Resource2<RecommendResponse>> getRecommendHistory(@t_2("page") int page,
                                                               @t_2("size") int size,
                                                               @t_2("source") String source,
                                                               @t_2("uid") String uid,
                                                               @t_2("sn") String sn);

    @f_2("apis/right/changeMSIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> changeInviteCode(@t_2("invitecode") String code);

    /**
     * The same endpoint backs verifyInviteCodeByFunc and verifyInviteCodeOnly; the variants differ
     * only in the query parameters sent.
     */
    @f_2("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCode(@t_2("invitecode") String code,
                                                           @t_2("loginId") int queryData,
                                                           @t_2("completeValue") int completeValue,
                                                           @t_2("mustBindHome") int mustBindHome,
                                                           @t_2("version") String version);


    @f_2("api/v1/channel/getResources")
    LiveData<Resource2<RecommendResponse>> getChannelResources(@t_2("uid") String uid,
                                                               @t_2("page") int page,
                                                               @t_2("size") int size,
                                                               @t_2("channelId") int channelId,
                                                               @t_2("sort") String sort,
                                                               @t_2("source") String source,
                                                               @t_2("timestamp") long timestamp,
                                                               @t_2("sn") String sn);


    /**
     * "timestamp" and "sn" travel together on the recommend endpoints; "sn" is passed through as
     * the caller supplies it.
     */
    @f_2("api/v1/recommend/home")
    LiveData<Resource2<RecommendResponse>> getRecommendHome(@t_2("uid") String uid,
                                                            @t_2("page") int page,
                                                            @t_2("refresh") int refresh,
                                                            @t_2("source") String source,
                                                            @t_2("timestamp") long timestamp,
                                                            @t_2("index") int index,
                                                            @t_2("channel") int channel,
                                                            @t_2("sn") String sn);


    @f_2("api/v1/recommend/disinterest")
    LiveData<Resource2<ResponseData>> disinterestResource(@t_2("uid") String uid,
                                                          @t_2("type") int type,
                                                          @t_2("id") String id,
                                                          @t_2("sn") String sn);

    @f_2("api/v1/recommend/timestamp")
    LiveData<Resource2<ResponseData<RefreshData>>> getRefreshData(@t_2("uid") String uid,
                                                                  @t_2("timestamp") long timestamp,
                                                                  @t_2("sn") String sn);

    /**
     * 取消点赞笔记
     *
     * @return
     */
    @f_2("apis/praise/cancelNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> cancelNotePraise(@t_2("relationId") String relationId,
                                                       @t_2("puid") String puid);

    //推荐页日志分析请求
    @f_2("analysis/recommend")
    LiveData<Resource2<String>> analysisRecommend(@t_2("u") String uid,
                                                  @t_2("rid") String rid,
                                                  @t_2("tab") int tab,
                                                  @t_2("enc") String enc);

    /**
     * 获取频道列表
     *
     * @param uid
     * @param source
     * @param timestamp
     * @param sn
     * @return
     */
    @f_2("api/v1/recommend/channel/list")
    LiveData<Resource2<ResponseData<ChannelData>>> getChannelList(@t_2("uid") String uid,
                                                                  @t_2("source") String source,
                                                                  @t_2("timestamp") long timestamp,
                                                                  @t_2("sn") String sn);
    /**
     * 不感兴趣
     * @return
     */
    @f_2("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<Resource2<Result>> disinterestSubject(@s_2("resourceKey") String resourceKey,
                                                           @t_2("uid") String uid,
                                                           @t_2("type") String type);

    /**
     * The comment below annotates this method (recommended ads); it has no parameters.
     */
    @f_2("apis/data/getAdsRecommend")
        //推荐广告
    LiveData<Resource2<RecommendAdsData>> getAdsRecommend();

    /**
     * 退出邀请码
     *
     * @return
     */
    @f_2("apis/right/quitIncode.jspx")
    LiveData<Resource2<Data>> quitInviteCode(@t_2("invitecode") String queryData);


    /**
     * Used by InviteCodeRepository.recoverInviteCode with func set to "recovery".
     */
    @f_2("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeByFunc(@t_2("invitecode") String code,
                                                                 @t_2("func") String func);

    @f_2("analysis/recommends")
    LiveData<Resource2<String>> analysisRecommends(@t_2("u") String uid,
                                                   @t_2("rids") String rids,
                                                   @t_2("tab") int tab,
                                                   @t_2("enc") String enc);

    @f_2("api/v1/channel/treeDatas")
    LiveData<Resource2<ResponseData<ChannelTypes>>> getChannelTree(@t_2("uid") String uid,
                                                                   @t_2("source") String source,
                                                                   @t_2("timestamp") long timestamp,
                                                                   @t_2("sn") String sn);

    @f_2("apis/right/getMSHomeConfigByUid.jspx")
    LiveData<Resource2<DataModel<InviteCodeData>>> getMicroHomeConfig();

    /**
     * 点赞笔记
     *
     * @return
     */
    @f_2("apis/praise/addNotePraise")
    LiveData<Resource2<TData<PraiseResult>>> addNotePraise(@t_2("relationId") String relationId,
                                                  @t_2("puid") String puid);

    /**
     * 获取用户主页配置信息
     * @param queryData
     * @return
     */
    @f_2("apis/right/getHomeConfigByUid.jspx")
    b_2<Data<InviteCodeData>>  getHomeConfigCall(@t_2("uid") String queryData);

    /**
     * Form-encoded POST; "fid" is sent as a form field, not as a query parameter.
     */
    @e_2
    @o_2("siteInter/getSiteType")
    b_2<DataModel<MicroConfig>> getSiteType(@c_2("fid") String fid);

    /**
     * 验证邀请码
     * @param code
     * @return
     */
    @f_2("apis/right/verifyIncode.jspx")
    LiveData<Resource2<InviteCodeResult>> verifyInviteCodeOnly(@t_2("invitecode") String code);

    /**
     * Bare GET whose whole URL comes from the argument, bypassing the base URL.
     */
    @f_2
    LiveData<Resource2<List<String>>> fetchUrlList(@x String url);

    @f_2("apis/banner/getConfigInfoForClient")
    LiveData<Resource2<Result<List<BannerBean>>>> getBanners();

}
