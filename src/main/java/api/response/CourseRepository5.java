/*
 * Wraps course-setting requests as LiveData of Resource2<Result>, so callers get the parsed
 * outcome of each call. Six of the seven methods build a URL from the course id, then attach a
 * VerifyBodyParser whose parseText puts the raw text into a new Result and passes it to one method
 * of the shared CourseResponseParser3. fetchManageInfo instead uses a plain converter that maps
 * the body to TeacherCourseManageResponse and calls CourseApi.getTeacher. Every request goes
 * through RequestBuilder with the default client, ServerUrls.mooc1ApiUrl as base and CourseApi as
 * the service interface. One repository is shared through getInstance.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.api.ApiUrls2;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 课程仓库
 */

public class CourseRepository5 {

    /**
     * Holds the shared repository once getInstance has created it; it stays null until the first
     * call.
     */
    public static CourseRepository5 instance;
    /**
     * One parser serves every converter this repository creates; each parseText override calls one
     * of its methods on a Result it has just filled.
     */
    public final CourseResponseParser3 parser;

    public CourseRepository5() {
        parser = new CourseResponseParser3();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made under
     * the class lock, stops two threads that both saw null from each building their own
     * repository.
     */
    public static CourseRepository5 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository5.class) {
                if (instance == null) {
                    instance = new CourseRepository5();
                }
            }
        }

        return instance;
    }

    /**
     * aBoolean goes to synActiveEnableUrl as 1 for true and 0 for false, and the reply is read by
     * parseSimpleResult, so the Result ends with status 1 or 0 and the server's message.
     */
    public LiveData<Resource2<Result>> fetchCourseAuthority(LifecycleOwner lifecycleOwner, Course course, boolean aBoolean) {
        String updateUrl = ApiUrls.synActiveEnableUrl(course.id, aBoolean ? 1 : 0);

        RequestBuilder<Result> builder = new RequestBuilder();
        // VerifyBodyParser gets the lifecycle owner and a callback that calls this same method
        // again with the same course and flag.
        ResponseConverter<Result> converter = new VerifyBodyParser<Result>(lifecycleOwner, () ->
                fetchCourseAuthority(lifecycleOwner, course, aBoolean)) {
            @Override
            public Result parseText(String rawData) throws IOException {
                // The raw text is stored on the Result before the parser runs, because the parser
                // reads its input back from the Result rather than taking a string.
                Result result = new Result();
                result.setRawData(rawData);
                parser.parseSimpleResult(result);
                return result;
            }
        };
        // The chain continues from the builder that withConverter returns, so the converter
        // travels with the request.
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResultNotice(updateUrl);
    }

    /**
     * Uses the course-offered URL and parseActivityTranMode, so on result code 1 the Result data
     * is the activityTranMode integer.
     */
    public LiveData<Resource2<Result>> fetchCourseDetail(LifecycleOwner lifecycleOwner, Course course) {
        String delUrl = ApiUrls.getCourseOfferedUrl(course.id);
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new VerifyBodyParser<Result>(lifecycleOwner, () ->
                fetchCourseDetail(lifecycleOwner, course)) {
            @Override
            public Result parseText(String rawData) throws IOException {
                Result result = new Result();
                result.setRawData(rawData);
                parser.parseActivityTranMode(result);
                return result;
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResultNotice(delUrl);
    }

    /**
     * Calls the same endpoint as fetchCourseAuthority but passes -1 instead of 1 or 0. The reply
     * goes through parseIntData, so the Result data is the integer "data" field.
     */
    public LiveData<Resource2<Result>> fetchCourseStatus(LifecycleOwner lifecycleOwner, Course course) {
        String updateUrl = ApiUrls.synActiveEnableUrl(course.id, -1);
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new VerifyBodyParser<Result>(lifecycleOwner, () ->
                fetchCourseStatus(lifecycleOwner, course)) {
            @Override
            public Result parseText(String rawData) throws IOException {
                Result result = new Result();
                result.setRawData(rawData);
                parser.parseIntData(result);
                return result;
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResultNotice(updateUrl);
    }

    /**
     * The flag is inverted for the URL: isHide true sends 0 and false sends 1. The reply is read
     * by parseBooleanStatus from a boolean "status" field.
     */
    public LiveData<Resource2<Result>> fetchCourseToggle(LifecycleOwner lifecycleOwner, Course course, boolean isHide) {
        String updateUrl = ApiUrls.updateHidCourseCoverUrl(course.id, isHide ? 0 : 1);
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new VerifyBodyParser<Result>(lifecycleOwner, () ->
                fetchCourseToggle(lifecycleOwner, course, isHide)) {
            @Override
            public Result parseText(String rawData) throws IOException {
                Result result = new Result();
                result.setRawData(rawData);
                parser.parseBooleanStatus(result);
                return result;
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResultNotice(updateUrl);
    }

    // 获取 管理信息
    public LiveData<Resource2<TeacherCourseManageResponse>> fetchManageInfo(Course course) {

        // This call takes no lifecycle owner and has no verify callback. The request is chosen by
        // CourseApi.getTeacher with the course id rather than by a built URL.
        RequestBuilder<TeacherCourseManageResponse> builder = new RequestBuilder();
        ResponseConverter<TeacherCourseManageResponse> converter = new ResponseConverter<TeacherCourseManageResponse>() {
            @Override
            public TeacherCourseManageResponse convert(ResponseBody responseBody) throws IOException {
                // string() reads the whole body once, and the JSON is mapped straight to the
                // response type without passing through a Result.
                return JsonParser.get().fromJson(responseBody.string(), TeacherCourseManageResponse.class);
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).getTeacher(course.id);
    }

    /**
     * The URL comes from ApiUrls2.leftSlipUrl with the course id and fixed values for its other
     * arguments. The reply is read with parseSimpleResult.
     */
    public LiveData<Resource2<Result>> fetchCourseInfo(LifecycleOwner lifecycleOwner, Course course) {
        String token = "";
        String infoUrl = ApiUrls2.leftSlipUrl(course.id, "", 0L, 0, token);
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new VerifyBodyParser<Result>(lifecycleOwner, () ->
                fetchCourseInfo(lifecycleOwner, course)) {
            @Override
            public Result parseText(String rawData) throws IOException {
                Result result = new Result();
                result.setRawData(rawData);
                parser.parseSimpleResult(result);
                return result;
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResultNotice(infoUrl);
    }

    /**
     * oldMode goes unchanged into updateCourseOfferedUrl. As with fetchCourseDetail, the reply is
     * read by parseActivityTranMode.
     */
    public LiveData<Resource2<Result>> fetchCourseMode(LifecycleOwner lifecycleOwner, Course course, int oldMode) {
        String updateClassModeUrl = ApiUrls.updateCourseOfferedUrl(course.id, oldMode);

        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new VerifyBodyParser<Result>(lifecycleOwner, () ->
                fetchCourseMode(lifecycleOwner, course, oldMode)) {
            @Override
            public Result parseText(String rawData) throws IOException {
                Result result = new Result();
                result.setRawData(rawData);
                parser.parseActivityTranMode(result);
                return result;
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResultNotice(updateClassModeUrl);
    }
}
