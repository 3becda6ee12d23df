/*
 * Declares the Retrofit endpoints for summaries. Delete and recall take puid, uuid and cid as
 * query parameters, while send and update post a form-encoded field map. Every method returns
 * LiveData wrapping a Resource2 around a TData envelope, so callers observe the result instead of
 * executing a call.
 */
package app.contacts.select2;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.network.Resource2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SummaryApi {

    String SUMMARY_BASE_URL = "https://apps.example/";

    @GET("apis/summary/deleteSummary")
    LiveData<Resource2<TData<String>>> deleteSummary(@Query("puid") String puid, @Query("uuid") String uuid, @Query("cid") String cid);

    @FormUrlEncoded
    @POST("apis/summary/sendSummary")
    LiveData<Resource2<TData<String>>> sendSummary(@FieldMap Map<String, String> map);

    @GET("apis/summary/recallSummary")
    LiveData<Resource2<TData<String>>> recallSummary(@Query("puid") String puid, @Query("uuid") String uuid, @Query("cid") String cid);

    @FormUrlEncoded
    @POST("apis/summary/updateSummary")
    LiveData<Resource2<TData<String>>> updateSummary(@FieldMap Map<String, String> map);
}
