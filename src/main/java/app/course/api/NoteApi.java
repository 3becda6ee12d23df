/*
 * Declares Retrofit requests for the course server's subject data; each call returns LiveData
 * wrapping a Resource2 of the parsed reply, with paths relative to the client's base url unless
 * @Url supplies the address.
 */
package app.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;

import app.network.Resource2;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The course server's subject (special) requests: creating and saving a subject and its units,
 * uploading a subject's resource, and reading a course's subjects (SubjectApiRepository).
 */
public interface NoteApi {

    /**
     * The multipart posts take a body the caller builds; they differ in path and in the reply
     * type, and the String ones keep the reply as raw text.
     */
    @POST("api/subject/create")
    LiveData<Resource2<SubjectResponse>> submitYz(@Body MultipartBody body);

    @POST("gas/subject/save")
    LiveData<Resource2<SubjectResponse2>> submitV2(@Body MultipartBody body);

    @POST("gas/subject/list")
    LiveData<Resource2<SubjectResponse2>> submitV2Plain(@Body MultipartBody body);

    @POST("gas/subject/raw")
    LiveData<Resource2<String>> submitRaw(@Body MultipartBody body);

    @POST("gas/subject/create")
    LiveData<Resource2<SubjectResponse>> submitV1(@Body MultipartBody body);

    @POST("gas/subject/units")
    LiveData<Resource2<String>> submitText(@Body MultipartBody body);

    @POST("gas/subject/uploadResource")
    LiveData<Resource2<SubjectResponse<Resource>>> uploadResource(@Body MultipartBody body);

    @GET("api/mooc/query")
    LiveData<Resource2<String>> queryMooc(@Query("key") String key, @Query("url") String url,
                                          @Query("param") String param);

    /**
     * The whole request address comes from the caller's url.
     */
    @GET
    LiveData<Resource2<SubjectList>> courseSubjects(@Url String url);

    @GET("gas/subject/detail")
    LiveData<Resource2<SubjectResponse>> subjectResponse(@Query("classId") String classId,
                                                         @Query("courseId") String courseId);

    /**
     * The Java names differ from the query keys: subjectId is sent as courseId and chapterId as
     * knowledgeId.
     */
    @GET("gas/knowledge/delete")
    LiveData<Resource2<SubjectResponse>> deleteChapter(@Query("courseId") String subjectId,
                                                       @Query("knowledgeId") String chapterId);
}
