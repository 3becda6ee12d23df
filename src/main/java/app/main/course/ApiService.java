/*
 * Retrofit interface: each method describes one HTTP request, and the Retrofit instance that
 * creates it turns each call into that request. The first three take a full URL and give the raw
 * body through a Call, to be executed or enqueued. The course and class lookups return LiveData of
 * Resource2, which needs a call adapter for that type on the Retrofit instance.
 */
package app.main.course;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;

import java.util.Map;

import app.network.Resource2;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Requests by full URL (plain GET, form POST, multipart upload) and the course and class lookups.
 */
public interface ApiService {

    @GET
    Call<ResponseBody> get(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<ResponseBody> upload(@Url String url, @Body MultipartBody body);

    @GET
    LiveData<Resource2<Course>> getCourseByUrl(@Url String url);

    @GET
    LiveData<Resource2<Clazz>> getClazzByUrl(@Url String url);

    @GET("gas/clazz")
    LiveData<Resource2<Clazz>> getClazz(@Query("id") String id, @Query("fields") String fields, @Query("view") String view);
}
