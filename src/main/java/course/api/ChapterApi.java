/*
 * Retrofit form POST that adds chapter activity for a course and class, returning the result as
 * Resource2 LiveData.
 */
package course.api;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.Result;

import app.network.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ChapterApi {

    String STUDY_API_BASE_URL = "https://study-api.coursehub.example/";

    /**
     * chapterData is sent as one form field, exactly as the caller built it.
     */
    @FormUrlEncoded
    @POST("apis/active/chapter/newChapterActive")
    LiveData<Resource2<Result>> addChapterActive(@Field("courseId") String courseId,
                                                       @Field("classId") String classId,
                                                       @Field("chapterData") String chapterData);

}
