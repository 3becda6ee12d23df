/*
 * Retrofit form POST that sends an apk id and a puid as fields and returns the response body as a
 * String in Resource2 LiveData.
 */
package course.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApkApi {

    @FormUrlEncoded
    @POST("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfos(@Field("apkid") String apkId,
                                            @Field("puid") String puid);

}
