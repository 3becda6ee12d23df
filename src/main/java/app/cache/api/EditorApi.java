/*
 * Declares Retrofit endpoints that each return a LiveData of a Resource2 wrapper. Two of them are
 * identical GET queries on the plugin path, with type fixed to 1 and the plugin version sent as a
 * query parameter. The third is a form-encoded POST that sends a field map.
 */
package app.cache.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.api.Data;

import app.network.Resource2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EditorApi {

    @GET("apis/plugin/getPlugin?type=1")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getPluginUpdate(@Query("pluginVersion") String version);

    /** The same request as getPluginUpdate. */
    @GET("apis/plugin/getPlugin?type=1")
    LiveData<Resource2<Data<EditorUpdateResponse>>> checkUpdate(@Query("pluginVersion") String version);

    /**
     * Each map entry is sent as one form field, and Retrofit requires FormUrlEncoded on any method
     * that uses FieldMap.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<CreatePptActiveResponse>> createPpt(@FieldMap Map<String, String> fieldMap);

}
