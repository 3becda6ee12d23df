/*
 * Retrofit service for a resource's barrage data: one GET fetches the RoomData of a resource, and
 * one form POST creates a chat room for it. Both send the user's puid and put the resource id
 * under the objectid key. Results come back as LiveData of Resource2.
 */
package app.player.media;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.player.danmu.model.RoomData;

import app.network.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BarrageApi {

    String baseUrl = "http://test.files.example/";

    /**
     * 获取资源弹幕
     *
     * @param puid       用户id
     * @param objectId   资源id
     */
    @GET("api/resourceBarrage")
    LiveData<Resource2<RoomData>> getBarrage(@Query("puid") String puid,
                                             @Query("objectid") String objectId);

    /**
     * 创建资源聊天室
     *
     * @param puid        用户id
     * @param resourceId  资源id
     */
    @FormUrlEncoded
    @POST("api/createChatRoom")
    LiveData<Resource2<String>> createChatRoom(@Field("puid") String puid,
                                               @Field("objectid") String resourceId);

}
