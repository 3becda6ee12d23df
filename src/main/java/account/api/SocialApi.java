/*
 * Declares Retrofit endpoints for follow state, joined circles, user profiles and authorisation,
 * shared subscriptions, shielding, follow aliases, school privacy settings and reports. The
 * interface holds no state of its own. A caller builds a client on one of the host constants below
 * and creates this interface from it, so each relative path resolves against the host that client
 * was given. Methods that take an @Url argument skip that resolution when they are passed an
 * absolute address.
 */
package account.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;
import com.fanzhou.to.TMsg;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Social, group and profile endpoints. Every method returns LiveData of Resource2, so a client
 * built with the LiveData call adapter is required. Some hosts exist in both an http and an https
 * form.
 */
public interface SocialApi {
    /**
     * Interface fields are implicitly public static final, so these host strings are shared
     * constants. No method here is tied to one of them; the host is chosen where the client is
     * built.
     */
    String groupUrl = "https://groupyd.service.example/";
    String userydUrl = "https://useryd.service.example/";
    String learnUrl = "http://learn.service.example/";
    String groupYdUrl = "http://group.yd.service.example/";
    String groupYd2Url = "https://groupyd2.service.example/";
    String appsUrl = "http://apps.service.example/";
    String learnHttpsUrl = "https://learn.service.example/";
    String ans1Url = "https://uc1-ans.service.example/";

    /**
     * The ResponseResult has no type argument, so its payload is not typed to a model. The whole
     * address comes from the url argument.
     */
    @GET
    LiveData<Resource2<ResponseResult>> fetchByUrl(@Url String url);

    @GET("v2apis/friend/isFollower")
    LiveData<Resource2<ResponseResult<AttentionState>>> isFollower(@Query("followedUid") String uid, @Query("followedPuid") String puid);

    @GET("apis/circle/getUserJoinCircles")
    LiveData<Resource2<ResponseResult<ListData<Group>>>> getJoinedCircles(@Query("myPuid") String myPuid, @Query("puid") String puid, @Query("type") int type, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<UserProfile>>> getUserProfile(@Query("myPuid") String myPuid, @Query("puid") String puid, @Query("uid") String uid);

    @POST("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult>> updateAuthUser(@Body MultipartBody body);

    @GET
    LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> fetchUserUnitClasses(@Url String url);

    /**
     * The Java parameter is named myPuid, but its value is sent under the query key uid.
     */
    @GET("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<Resource2<ResponseResult<String>>> isSharedSubscribeExists(@Query("uid") String myPuid, @Query("puid") String puid);

    @GET("apis/user/updateShieldingUser")
    LiveData<Resource2<TMsg<String>>> updateShieldingUser(@Query("puid") String puid, @Query("psuids") String psuids, @Query("status") String status);


    @POST("apis/friend/updateUserFollowAlias")
    LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> updateFollowAlias(@Body MultipartBody parts);

    @GET("apis/school/getUserSchoolPrivacyConfig")
    LiveData<Resource2<ResponseResult<UserUnit>>> getSchoolPrivacyConfig(@Query("puid") String puid, @Query("myPuid") String myPuid);

    /**
     * Uses the same path as updateAuthUser, but sends a GET with the ban flag in the query string
     * instead of a multipart body.
     */
    @GET("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult>> updateAuthUserBan(@Query("puid") String puid,
                                                          @Query("fpuid") String fpuid,
                                                          @Query("sign_ban") String signBan);

    @POST("apis/report/addReportNew")
    LiveData<Resource2<ResponseResult<String>>> addReport(@Body MultipartBody body);

    /**
     * Has the same path and query keys as getUserProfile; only the model the response is parsed
     * into differs.
     */
    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<UserAuth>>> getUserAuth(@Query("myPuid") String myPuid, @Query("puid") String puid, @Query("uid") String uid);
}
