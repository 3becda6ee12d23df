/*
 * Declares form-encoded POST calls for syncing record order, deleting one or many records and
 * adding a record to common use, each returning LiveData of a Resource2 result.
 */
package home.recent.api;

import android.arch.lifecycle.LiveData;

import app.network.Resource2;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecordApi {
    /**
     * The relative paths below resolve against this base.
     */
    String BASE_URL = "http://apps.portal.example/";

    /**
     * 同步记录顺序
     */
    @POST("apis/recent/orderRecord.jspx")
    @FormUrlEncoded
    LiveData<Resource2<Boolean>> saveOrder(@Field("channelList") String channelList);

    @POST("apis/recent/delRecord.jspx")
    @FormUrlEncoded
    LiveData<Resource2<String>> deleteRecord(@Field("cataid") String cataid, @Field("key") String key);

    @POST("apis/recent/addCommonUse.jspx")
    @FormUrlEncoded
    LiveData<Resource2<String>> addCommonUse(@Field("cataid") String cataid,
                                             @Field("key") String key,
                                             @Field("content") String content);

    /**
     * delList takes the same JSON array of key and cataid objects that saveOrder's channelList
     * takes.
     */
    @POST("apis/recent/batchDelRecords.jspx")
    @FormUrlEncoded
    LiveData<Resource2<ResponseResult>> deleteRecords(@Field("delList") String delList
    );

}
