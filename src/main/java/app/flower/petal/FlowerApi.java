/*
 * Declares Retrofit endpoints for user rights, activity pages, per-user flower data and a
 * shared-subscription check, plus the base URLs that clients are built with. Methods returning
 * LiveData wrapped in Resource2 deliver results to an observer. The Call variant must be enqueued
 * or executed explicitly. FlowerManager builds this interface against FLOWER_BASE_URL.
 */
package app.flower.petal;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsgList;

import app.network.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 小花接口
 */
public interface FlowerApi {

    /**
     * Only FLOWER_BASE_URL is referenced by the flower code shown. Each path string below is
     * resolved against whichever base URL the client was built with.
     */
    String FLOWER_BASE_URL = "https://blossom.example/";
    String APPS_BASE_URL = "http://portal.example/";
    String LEARN_BASE_URL = "http://study.example/";
    String GROUP_BASE_URL = "https://teams.example/";

    @GET("apis/user/getUserRights")
    LiveData<Resource2<TMsgList<PersonalPrivacy>>> getUserRights(
            @Query("uid") String uid,
            @Query("puid") String puid, @Query("rights") String rights);

    /*
     * 获取群组动态列表
     */
    @GET("apis/activity/getActivity")
    LiveData<Resource2<TDataList<SelfAction>>> getActivities(@Query("myPuid") String myPuid,
                                                             @Query("uid") String uid,
                                                             @Query("puid") String puid,
                                                             @Query("types") String type,
                                                             @Query("page") int page,
                                                             @Query("pageSize") int pageSize);

    /*
     * 查询用户小花和同道信息
     */
    @FormUrlEncoded
    @POST("apis/flower/getUserTong")
    Call<TDataList<UserFlower>> getUserTongs(@Query("puid") String currentPuid,
                                             @Field("puids") String puids,
                                             @Field("f") int only);

    @FormUrlEncoded
    @POST("apis/flower/getUserTong")
    LiveData<Resource2<TDataList<UserFlower>>> getUserTongsLive(
            @Query("puid") String currentPuid,
            @Field("puids") String puids);


    /**
     * 检查共享订阅
     */
    @GET("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<Resource2<String>> checkSharedSubscribe(@Query("uid") String uid, @Query("puid") String puid);

}
