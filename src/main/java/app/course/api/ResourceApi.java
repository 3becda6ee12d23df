package app.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.mobile.resource.bean.SortResult;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.Data3;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TMsg;

import java.util.List;
import java.util.Map;

import app.network.Resource2;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Endpoints of the resource (collection) service: looking resources up, recommendations,
 * shared data, followed people, subscription counts, sorting and collecting.
 */
public interface ResourceApi {

    /** A resource by cataid + key. */
    @GET("apis/resource/queryResource")
    LiveData<Resource2<TMsg<Resource>>> queryResource(@QueryMap Map<String, String> params);

    /** Details of a resource by cataid + key. */
    @GET("apis/resource/queryResourceInfo")
    LiveData<Resource2<TMsg<Resource>>> queryResourceInfo(@QueryMap Map<String, String> params);

    /** A page of recommended resources (url: the recommendation list). */
    @GET
    LiveData<Resource2<Result<RecommendResourceList>>> recommendResources(@Url String url, @Query("page") int page,
                                                                         @Query("count") int count);

    /** Files a user shared. */
    @GET("apis/share/getShareList")
    LiveData<Resource2<Data2<SharedData>>> sharedData(@Query("uid") String uid, @Query("orderField") String orderField,
                                                       @Query("page") int page, @Query("isGroup") int isGroup);

    /** Subject experts (talents) the user follows. */
    @GET("apis/talent/getTalentList")
    LiveData<Resource2<Data2<TalentData>>> talentData(@Query("puid") int puid, @Query("types") int types,
                                                       @Query("pageNum") int pageNum);

    /** Subscriber counts of the user's public subscriptions. */
    @GET("apis/subscribe/publicCount")
    LiveData<Resource2<Result<List<SubscribePublicCnt>>>> subscribePublicList(@Query("uid") String uid);

    /** Recommended subscriptions for a resource. */
    @GET("apis/subscribe/recommend")
    LiveData<Resource2<Data3<RecommendSubscripData>>> recommendSubscribe(@Query("uid") String uid, @Query("cataid") String cataid,
                                                                        @Query("key") String key);

    /** Saves the order of resources (url: the sort endpoint). */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<Data1<SortResult>>> sortResources(@Url String url, @FieldMap Map<String, String> params);

    /** Collects (or shares) a resource into a folder. */
    @FormUrlEncoded
    @POST("apis/subscribe/addSubscribe")
    LiveData<Resource2<Result<Resource>>> submitResource(@FieldMap Map<String, String> params);
}
