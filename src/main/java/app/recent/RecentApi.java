/*
 * Declares the Retrofit endpoints for recent-use records and frequently used items. Each call
 * POSTs form-encoded fields to a path relative to BASE_URL and returns the raw ResponseBody, which
 * the caller must parse. cataid and key together pick out a record; topsign carries the pin flag.
 */
package app.recent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecentApi {

    /**
     * Root that the relative POST paths resolve against; the Retrofit instance built elsewhere
     * must use it for these paths to work.
     */
    String BASE_URL = "http://apps.example/";

    //添加最近记录
    @FormUrlEncoded
    @POST("apis/recent/addRecord.jspx")
    Call<ResponseBody> addRecord(@Field("cataid") String cataid, @Field("key") String key,
                                  @Field("topsign") int topsign, @Field("content") String content);

    //获取最近记录
    @FormUrlEncoded
    @POST("apis/recent/getRecord.jspx")
    Call<ResponseBody> getRecord(@Field("pageSize") int pageSize);

    //更新置顶功能
    @FormUrlEncoded
    @POST("apis/recent/updateTopRecord.jspx")
    Call<ResponseBody> updateTopRecord(@Field("cataid") String cataid, @Field("key") String key,
                                        @Field("topsign") int topsign,
                                        @Field("lastCataid") String lastCataid,
                                        @Field("lastKey") String lastKey);

    //删除最近使用
    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    Call<ResponseBody> delRecord(@Field("cataid") String cataid, @Field("key") String key);

    //增加常用功能
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    Call<ResponseBody> addCommonUse(@Field("cataid") String cataid, @Field("key") String key,
                                     @Field("content") String content);

    //同步记录
    @FormUrlEncoded
    @POST("apis/recent/syncRecord.jspx")
    Call<ResponseBody> syncRecord(@Field("channelList") String channelList);
}
