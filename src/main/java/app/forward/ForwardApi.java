/*
 * Declares the Retrofit endpoints for forwarding and pushing content. addForward posts form fields
 * and returns a raw Call. The other four methods return LiveData wrapping Resource2, which
 * requires a LiveData call adapter registered on the Retrofit instance that creates this service.
 * The base url constants are not referenced by any method here; a caller chooses one when building
 * Retrofit.
 */
package app.forward;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.Result;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import app.network.Resource2;

public interface ForwardApi {

    String losUrl = "http://los.library.example/";
    String libUrl = "http:lib.library.example/";
    String devLibUrl = "http://dev.lib.library.example/";
    String devLosUrl = "http://dev.los.library.example/";
    String groupUrl = "https://groupyd2.platform.example/";

    /**
     * Sends three form-encoded fields: the user puid, the serialized source info and the
     * destination chat id list.
     */
    @FormUrlEncoded
    @POST("/apis/forward/addForward")
    Call<ResponseBody> addForward(
            @Field("puid") String puid,
            @Field("sourceInfo") String resources,
            @Field("destination") String chatIdList
    );

    /**
     * Both push calls take a prebuilt JSON RequestBody, and the header declares it as UTF-8 JSON.
     */
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/plat/course/push")
    LiveData<Resource2<String>> pushCourse(@Body RequestBody body);

    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/api/plat/magazine/push")
    LiveData<Resource2<String>> pushMagazine(@Body RequestBody body);


    @GET("/ananas/status/{objectId}")
    LiveData<Resource2<Result>> getStatus(@Path("objectId") String objectId);

    @GET("/api/plat/device/bind/check")
    LiveData<Resource2<String>> checkDeviceBind(@Query("uid") String uid, @Query("puid") String puid);
}
