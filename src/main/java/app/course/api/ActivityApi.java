/*
 * Declares Retrofit endpoints for a course's activities, tasks, class and course lookups and
 * status checks. Methods with a path resolve it against the Retrofit base URL, while @Url methods
 * take the whole address from the caller, and an absolute one replaces the base. LiveData results
 * rely on a call adapter registered on the Retrofit instance that wraps each response in
 * Resource2. Call results come back unstarted and must be executed or enqueued by the caller.
 */
package app.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.HomeworkInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataListOld;

import app.misavio.settings.ConfigItem;
import app.network.Resource2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.QueryMap;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.http.POST;

public interface ActivityApi {
    /**
     * The caller builds the whole address; no query parameters are added here, so any the server
     * needs must already be in the string.
     */
    @GET
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@Url String url);

    @GET("ppt/taskAPI/updateIsLook")
    LiveData<Resource2<Result>> markActiveLooked(@Query("activeId") String activeId, @Query("uid") String uid);

    @GET("phone/moocAnalysis/coursedetails-std-client")
    LiveData<Resource2<Result>> getCourseDetails(@Query("courseId") String courseId, @Query("classId") String classId, @Query("cpi") String cpi, @Query("view") String view);

    /**
     * The four named parameters are always sent and every entry of param is appended after them,
     * so a key already named here is sent twice rather than replaced; Retrofit rejects a null key
     * or value in the map.
     */
    @GET("ppt/activeAPI/taskactivelist")
    LiveData<Resource2<Result>> getTaskActiveList(@Query("courseId") String courseId, @Query("classId") String classId, @Query("uid") String uid, @Query("cpi") String cpi, @QueryMap HashMap<String, String> param);

    @GET("gas/coursesetting")
    LiveData<Resource2<List<CourseAuthority>>> getCourseSettings(@QueryMap HashMap<String, String> param);

    /**
     * Form-encoded POST whose body fields are exactly the map entries; the answer arrives as
     * unparsed text in a plain Call rather than in LiveData.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/addIosUnintForStu")
    Call<String> addUnitForStudent(@FieldMap Map<String, String> param);

    @GET
    LiveData<Resource2<Result>> checkResult(@Url String url);

    /** Any GET whose body the caller reads as text. */
    @GET
    Call<String> getByUrl(@Url String url);

    @GET("ppt/beginsAPI/isupCrouse")
    LiveData<Resource2<Result>> isCourseUp(@Query("tpid") String tpid, @Query("chartId") String chartId);

    @FormUrlEncoded
    @POST("job/myjobsnodesmap")
    LiveData<Resource2<List<Knowledge>>> getJobNodesMap(@FieldMap Map<String, String> param);

    @GET
    LiveData<Resource2<ConfigItem>> getAnalysisDetail(@Url String url);

    @GET
    LiveData<Resource2<Clazz>> getClazz(@Url String url);

    @GET
    LiveData<Resource2<Course>> getCourse(@Url String url);

    @GET
    LiveData<Resource2<Result>> getActiveStatus(@Url String url);

    @GET
    LiveData<Resource2<Result>> getPlanStatus(@Url String url);

    @GET
    LiveData<Resource2<Result>> getTaskStatus(@Url String url);

    @GET
    LiveData<Resource2<TDataListOld<HomeworkInfo>>> getHomeworkList(@Url String url);

    @GET
    LiveData<Resource2<Result>> getLessonStatus(@Url String url);

    /**
     * Same request shape as getByUrl: a raw Call with the body as text, left for the caller to
     * run.
     */
    @GET
    retrofit2.Call<String> fetchRawString(@Url String url);

    @GET
    LiveData<Resource2<String>> getRawString(@Url String url);

    @GET
    LiveData<Resource2<Result>> getQuizStatus(@Url String url);

    @GET
    LiveData<Resource2<Result>> getExamStatus(@Url String url);

    /**
     * The Result here is declared with an Integer payload, unlike the untyped Result returned by
     * the other status calls.
     */
    @GET
    LiveData<Resource2<Result<Integer>>> getCount(@Url String url);

    @GET
    LiveData<Resource2<Result>> getNoticeStatus(@Url String url);

    /** Whether the live chat of a class (classId = its chat id) is running; body {"status":n}. */
    @GET("ppt/activeAPI/getChatStatus")
    LiveData<Resource2<Result>> getStatus(@Query("courseId") String courseId, @Query("classId") String classId);

    /** The latest topics of a class's group (circle). */
    @GET
    LiveData<Resource2<Result>> getRecentGroup(@Url String url);

    /** Status of a class live stream. */
    @GET
    LiveData<Resource2<Result>> getLiveStatus(@Url String url);
}
