/*
 * Declares Retrofit endpoints for points, wallet balance, extended and basic user data, profile
 * updates, avatar upload, phone change and the face check. It also covers the fetch, restore,
 * remove and main-unit calls for stored login information. The constants supply the base hosts,
 * and the repository picks one for each call when it builds a client. Signed calls carry an enc
 * value that the repository computes.
 */
package account.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.fanzhou.to.TMsg;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Endpoint declarations for account and profile services. Methods that return LiveData of Resource2
 * go through the intercepted client. Methods that return Call are enqueued by hand in the
 * repository.
 */
public interface UserApi {
    String recUrl = "https://rec.service.example/";
    String userydUrl = "https://useryd.service.example/";
    String passportApiUrl = "https://passport2-api.service.example/";
    String moneyUrl = "https://money.service.example/";
    String moocApiUrl = "https://mooc1-api.service.example/";
    String learnUrl="https://learn.service.example/";
    String passportApiHttpUrl = "http://passport2-api.service.example/";
    String passport2Url = "https://passport2.service.example/";
    /**
     * Unlike the other constants, this is a full endpoint address rather than a base host. It does
     * not end in a slash, which Retrofit requires of a base URL, so it cannot serve as the base
     * for the relative paths below.
     */
    String userLoginUrl = "https://sso.service.example/apis/login/userLogin4Uname.do";

    @GET("api/setmainfid")
    LiveData<Resource2<ResponseResult>> setMainFid(@Query("id") long tid);

    @GET("api/recoverLoginInfo")
    LiveData<Resource2<ResponseResult>> recoverLoginInfo(@Query("recoverId") String recoverId, @Query("enc") String enc);

    @GET("api/points/info")
    Call<ResponseResult<Integral>> getPointsInfo();

    @GET("apis/money/getWalletBalance")
    Call<ResponseResult<String>> getWalletBalance(@Query("puid") String puid);

    @GET("api/extenduserinfo")
    Call<ResponseResult<UnitAccountData>> getExtendUserInfo(@Query("uid") String uid, @Query("enc") String enc, @Query("last") int last, @Query("original") int original);

    @GET("apis/user/getUser")
    Call<TMsg<UserProfile>> getUser(@Query("myPuid") String myPuid, @Query("puid") String puid, @Query("uid") String uid);

    /**
     * Form-encoded POST to an absolute or relative url. Each map entry becomes one form field, and
     * Retrofit rejects a null key or value. The String return type needs a converter on the client
     * that can produce a plain String.
     */
    @FormUrlEncoded
    @POST
    Call<String> postToUrl(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/user/updateUser")
    Call<ResponseResult> updateUser(@FieldMap Map<String, String> params);

    @POST("apis/user/uploadhead")
    Call<TMsg<String>> uploadHead(@Body MultipartBody body);

    @GET("api/getRecoverLoginInfo")
    LiveData<Resource2<String>> getRecoverLoginInfo(@Query("enc") String enc);

    @GET("visit/phone/isOpenFace")
    Call<ResponseResult> isOpenFace();

    @GET("api/xxtchangephone")
    Call<PhoneEditResult> changePhone(@Query("countrycode") String countrycode,@Query("phone") String phone,@Query("rcode") String rcode);

    @GET("api/removeLoginInfo")
    LiveData<Resource2<ResponseResult>> removeLoginInfo(@Query("fid") String fid, @Query("loginName") String loginName, @Query("enc") String enc);


    /**
     * The whole address comes from the url argument. The response is parsed into ReponseResult,
     * which is a different class from ResponseResult despite the similar name.
     */
    @GET
    Call<ReponseResult> fetchResponse(@Url String url);
}
