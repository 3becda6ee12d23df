/*
 * Retrofit declarations for the schedule service at BASE_URL, each returning LiveData of a
 * Resource2 wrapper. One asks for the schedule plugin relative to a user and a version; the other
 * fetches lesson schedule data from a full URL supplied at call time.
 */
package app.schedule;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.fanzhou.to.TData;
import com.elnoren.mobile.study.api.Data;

import app.network.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ScheduleApi {
    String BASE_URL = "https://kb.example/";

    @GET("apis/curriculum/getSchedulePlugin")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getSchedulePlugin(@Query("puid") String puid, @Query("pluginVersion") String pluginVersion);

    /**
     * 获取课程课表数据
     */
    @GET
    LiveData<Resource2<TData<String>>> getLessonSchedule(@Url String url, @Query("puid") String puid,
                                                         @Query("curriculumCode") String curriculumCode,
                                                         @Query("lessonCode") String lessonCode,
                                                         @Query("queryType") String queryType);
}
