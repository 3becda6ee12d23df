/*
 * Declares the Retrofit endpoints used by the chapter code and by VersionChecker. Methods with a
 * bare @GET and an @Url parameter take a full address built by the caller, while the fixed paths
 * resolve against the client's base URL. Methods returning LiveData need a call adapter that wraps
 * results in Resource2. fetchVersion and fetchServerStatus return Call, so VersionChecker can
 * execute them synchronously on a background thread.
 */
package app.course.chapter.url;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TDataList;

import app.misavio.settings.ConfigItem;
import app.network.Resource2;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CourseService {

    @GET
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@Url String url);

    @GET("gas/coursesetting")
    LiveData<Resource2<List<CourseAuthority>>> getCourseAuthorityByMap(@QueryMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("job/myjobsnodesmap")
    LiveData<Resource2<List<Knowledge2>>> getKnowledgeNodes(@FieldMap Map<String, String> params);

    @GET()
    Call<String> fetchVersion(@Url String url);

    @GET()
    Call<ConfigItem> fetchServerStatus(@Url String url);

    @GET()
    LiveData<Resource2<List<CourseAuthority>>> getCourseAuthorities(@Url String url);

    @GET()
    LiveData<Resource2<Boolean>> checkPermission(@Url String url);

    @GET()
    LiveData<Resource2<Boolean>> checkEnabled(@Url String url);

    @GET()
    LiveData<Resource2<SimpleData>> getSimpleData(@Url String url);

    @GET()
    LiveData<Resource2<Course2>> getCourse(@Url String url);

    @GET()
    LiveData<Resource2<Boolean>> checkFinished(@Url String url);

    @GET()
    LiveData<Resource2<String>> getStringResult(@Url String url);

    @GET()
    LiveData<Resource2<Knowledge2>> getKnowledge(@Url String url);


    /** A course's teaching units (the unit list page's data, in the given view). */
    @GET()
    LiveData<Resource2<TDataList<CourseUnit>>> loadUnits(@Url String url, @Query("view") String view);

    /** A course with its classes (parsed by the caller's converter). */
    @GET()
    LiveData<Resource2<Data<Course>>> loadCourse(@Url String url);
}
