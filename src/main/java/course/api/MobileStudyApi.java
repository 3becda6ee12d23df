package course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.model.CourseResourceDataListResponse;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import java.util.Map;

import app.network.NetResource;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Mobile study endpoints called with full URLs (built by ApiUrls / MobileApiUrls); the base URL of
 * the builder only anchors the client. Bodies are read by the converter the caller sets.
 */
public interface MobileStudyApi {

    /** A page of a course's resource (data) list. */
    @GET
    LiveData<NetResource<CourseResourceDataListResponse>> fetchResourceDataList(@Url String url);

    /** Posts form parameters and reads a course base response (status + message). */
    @FormUrlEncoded
    @POST
    LiveData<NetResource<CourseBaseResponse>> postObjectsByUrl(@Url String url, @FieldMap Map<String, Object> params);

    @GET
    LiveData<NetResource<CourseBaseResponse>> fetchCourseBase(@Url String url);

    /** Information of a class activity. */
    @GET
    LiveData<NetResource<Result>> getActiveInfo(@Url String url);

    @GET
    LiveData<NetResource<Result>> fetchResultNotice(@Url String url);

    @FormUrlEncoded
    @POST
    LiveData<NetResource<Result>> postResultByUrl(@Url String url, @FieldMap Map<String, Object> params);

    /** Ends a class activity. */
    @GET
    LiveData<NetResource<Result>> endActive(@Url String url);

    /** Restarts an ended class activity. */
    @GET
    LiveData<NetResource<Result>> restartActive(@Url String url);

    @GET
    LiveData<app.network.Resource2<Result>> fetchResultPage(@Url String url);

    @GET
    LiveData<app.network.Resource2<Result>> fetchResultStatus(@Url String url);
}
