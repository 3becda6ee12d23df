/*
 * Loads course data over HTTP and returns the results as LiveData. Some methods return the request
 * builder's own Resource2 streams; others return a MediatorLiveData that is posted to from
 * Retrofit callbacks. Loading a course runs loadCourse, then an optional mirror cookie check, then
 * fetchCourseByPerson, then parseCourseInfo. Every failure on that path goes through
 * dispatchResult, which falls back to the copy of the course last cached in SharedPrefs. That
 * cache and the static FeatureFlags.isNotifyEnabled flag, stamped with a last_update_cookie time,
 * are the state shared across calls. Other methods fetch counts, class lists, QR codes,
 * permissions and media info, or post records without reading the reply.
 */
package app.course.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.lifecycle.AppManager;
import json.gson.GsonProvider;
import app.log.Logger;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.util2.SharedPrefs;
import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.api.ApiUrls2;
import app.api.DomainSwitcher;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import api.response.CourseResponseParser2;
import course.api.CourseApi;
import course.api.CourseUrls;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.resource.table.CourseResourceCache;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;
import app.net.http2.StringUtils3;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton whose only instance fields are the shared parser and the person-id
 * cache, so each call builds its own LiveData and Result objects.
 */
public class CourseRepository2 {

    /**
     * Appended to the account's puid to form the SharedPrefs group in which each course is cached
     * as JSON under its id. It is read by loadCachedCourseOrDispatch and written by parseClassList
     * and parseCourseInfo.
     */
    public static final String courseClassListKey = "course_class_list";
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile CourseRepository2 instance;
    /**
     * Shared by the converters in fetchClassQrCode, fetchClassDetail and fetchCourseList.
     */
    public final CourseResponseParser2 parser = new CourseResponseParser2();

    /**
     * Built together with the instance. Every method that needs the teacher person id for a course
     * asks it through getTeacherPersonId, passing the account uid and the course id.
     */
    public CourseResourceCache personIdBuilder = CourseResourceCache.getInstance(AppManager.getInstance().getApp());

    /**
     * Checks once without the lock for the common case, then again inside it, so two threads
     * racing on first use still create only one instance.
     */
    public static CourseRepository2 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository2.class) {
                if (instance == null) {
                    instance = new CourseRepository2();
                }
            }
        }
        return instance;
    }

    // 解析状态的响应
    private Result parseStatus(String responseBody) {
        // Wraps the body in a Result and passes it, with the app context, to
        // DataParser.parseResultStatus, which fills in the status.
        Result statusResult = new Result();
        statusResult.setRawData(responseBody);
        DataParser.parseResultStatus(AppManager.getInstance().getApp(), statusResult);
        return statusResult;
    }

    private Result parseAllCount(String responseBody) {
        Result result = new Result();
        result.setRawData(responseBody);
        try {
            // getJSONObject and getInt throw when a key is missing, so a body without
            // data.allCount lands in the catch and comes back with only raw data set. Because
            // allCount is read before the state check, both fields must be present even when
            // result is not 1. Example: {"result":1,"data":{"allCount":7}} gives data 7 and status
            // 1.
            JSONObject jsonObject = new JSONObject(responseBody);
            int state = jsonObject.getInt("result");
            int allCount = jsonObject.getJSONObject("data").getInt("allCount");
            if (state == 1) {
                result.setData(allCount);
                result.setStatus(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private Result parseDataCount(String responseBody) {
        Result result = new Result();
        result.setRawData(responseBody);
        // A blank body returns early with only raw data. Otherwise optInt yields 0 for missing
        // keys, so result must equal 1 for the count to be stored, and this method never sets a
        // status. Example: {"result":1,"data":3} gives data 3.
        if (StringUtils3.isBlank(responseBody)) return result;
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int state = jsonObject.optInt("result");
            if (state == 1) {
                int count = jsonObject.optInt("data");
                result.setData(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void dispatchResult(Course course, MediatorLiveData<Result<Course>> liveCourse, Result statusResult) {
        // Status 0 means the network path failed, so the cached copy is tried instead. Any other
        // status, including 1 with null data, is posted as it is.
        if (statusResult.getStatus() == 0) {
            loadCachedCourseOrDispatch(course, liveCourse);
        } else {
            liveCourse.postValue(statusResult);
        }
    }

    private void loadCachedCourseOrDispatch(Course course,
                                            MediatorLiveData<Result<Course>> liveCourse) {
        // Starts as a failure result so that every path below posts exactly one value. This covers
        // a missing cache entry, unreadable JSON and an exception from the account lookup.
        Result<Course> result = new Result<>();
        result.setStatus(0);
        result.setMessage("获取班级信息出错了");

        try {
            // Reads the JSON that parseCourseInfo or parseClassList stored for this account and
            // course id. When nothing was cached, the blank default takes the else branch.
            String response = SharedPrefs.getString2(AppManager.getInstance().getApp(), AccountManager.getInstance().getAccountInfo().getPuid() + courseClassListKey, course.id, "");
            if (!StringUtils3.isBlank(response)) {
                try {
                    // On success the cached course is posted with status 1 and the cached JSON as
                    // its raw data.
                    Course cachedCourse = JsonParser.getInstance().fromJson(response, Course.class);
                    result.setRawData(response);
                    result.setStatus(1);
                    result.setData(cachedCourse);
                    liveCourse.postValue(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    liveCourse.postValue(result);
                }
            } else {
                liveCourse.postValue(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            liveCourse.postValue(result);
        }
    }

    // 解析班级列表
    private void parseClassList(Course course, String responseBody, MediatorLiveData<Result<Course>> liveCourse) {
        // Defaults to status 0. A missing data array, an empty array or an unparsable class list
        // therefore all end in dispatchResult's cache fallback.
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("获取班级信息出错了");
        result.setRawData(responseBody);
        try {
            JSONObject all = new JSONObject(responseBody);
            JSONArray array = all.optJSONArray("data");
            if (array != null && array.length() > 0) {
                // Only the first element of data is read. If it has no clazz object, optJSONObject
                // returns null and the next call throws; the catch turns that into the same
                // failure dispatch.
                JSONObject jsonObject = (JSONObject) array.get(0);
                if (jsonObject != null) {
                    JSONObject clazz = jsonObject.optJSONObject("clazz");
                    List<Clazz> clazzList = JsonParser.getInstance().fromJson(clazz.optString("data"), new TypeToken<List<Clazz>>() {
                    }.getType());
                    if (clazzList != null) {
                        // Replaces any earlier class list on the course instead of appending to
                        // it. The whole course is then cached so that a later failure can be
                        // served from it.
                        course.clazzList = new ArrayList<>();
                        result.setData(course);
                        result.setStatus(1);
                        result.setRawData(responseBody);
                        if (clazzList != null) {
                            course.clazzList.addAll(clazzList);
                        }
                        // The old entry is removed before the new JSON is written under the same
                        // group and course-id key.
                        SharedPrefs.removeKey(AppManager.getInstance().getApp(), AccountManager.getInstance().getAccountInfo().getPuid() + courseClassListKey, course.id);
                        SharedPrefs.putString(AppManager.getInstance().getApp(), AccountManager.getInstance().getAccountInfo().getPuid() + courseClassListKey, course.id, JsonParser.getInstance().toJson(course));
                    }
                }
            }
            // Also reached when nothing matched, in which case the status is still 0 and the cache
            // is tried.
            dispatchResult(course, liveCourse, result);
        } catch (Exception e) {
            e.printStackTrace();
            dispatchResult(course, liveCourse, result);
        }
    }

    /**
     * 验证镜像域名cookie
     */
    public void verifyMirrorCookie(Course course, MediatorLiveData<Result<Course>> liveCourse, LifecycleOwner owner) {
        // The cookie-check URL is built from the course's unit fid.
        final String url = ApiUrls.cookiesUrl(course.fid);

        final Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie出错");

        // When the verify parser reports that verification passed, the whole cookie check runs
        // again with the same arguments and the same liveCourse.
        new RequestBuilder().setConverter(new VerifyBodyParser<String>(AppManager.getInstance().getApp(), owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                verifyMirrorCookie(course, liveCourse, owner);
            }
        }) {
            @Override
            public String parseText(String text) throws IOException {
                return text;
            }
        })
                .withClient(ApiClients.ClientHolder.defaultClient, "https://passport.example/")
                .create(CourseApi.class)
                .fetchText(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() == 200) {
                            if (!StringUtils3.isBlank(response.body())) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    // Only a JSON body whose result field is true counts as
                                    // success. Course loading then continues with
                                    // fetchCourseByPerson, which posts into the same liveCourse.
                                    if (jsonObject.optBoolean("result")) {
                                        result.setStatus(1);
                                        // The flag and the timestamp are written only on the first
                                        // success after a reset. last_update_cookie therefore
                                        // records when the check last passed while the flag was
                                        // off, and loadCourse uses it to clear the flag after 30
                                        // minutes.
                                        if (!FeatureFlags.isNotifyEnabled) {
                                            FeatureFlags.isNotifyEnabled = true;
                                            SharedPrefs.putLong(AppManager.getInstance().getApp(), "course", "last_update_cookie", System.currentTimeMillis());
                                        }
                                        fetchCourseByPerson(course, liveCourse, owner);
                                    } else {
                                        dispatchResult(course, liveCourse, result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dispatchResult(course, liveCourse, result);
                                }
                            } else {
                                // The blank body is kept as raw data. Status stays 0, so
                                // dispatchResult goes to the cache.
                                result.setRawData(response.body());
                                dispatchResult(course, liveCourse, result);
                            }
                        } else {
                            dispatchResult(course, liveCourse, result);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network errors keep status 0 and replace the message with the
                        // throwable's message before falling back.
                        result.setMessage(t.getMessage());
                        dispatchResult(course, liveCourse, result);
                    }
                });
    }

    /**
     * Same flow as verifyMirrorCookie, but against a cookie URL that takes no unit, and any
     * successful HTTP code is accepted rather than only 200.
     */
    public void verifyPublicCookie(Course course, MediatorLiveData<Result<Course>> liveCourse, LifecycleOwner owner) {
        final String url = ApiUrls.cookieUrl();
        final Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证公网cookie出错");

        new RequestBuilder().setConverter(new VerifyBodyParser<String>(AppManager.getInstance().getApp(), owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                // On passed verification, the public cookie check is repeated with the same
                // arguments.
                verifyPublicCookie(course, liveCourse, owner);
            }
        }) {
            @Override
            public String parseText(String text) throws IOException {
                return text;
            }
        })
                .withClient(ApiClients.ClientHolder.defaultClient,
                        "https://passport.example/")
                .create(CourseApi.class)
                .fetchText(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (!StringUtils3.isBlank(response.body())) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    if (jsonObject.optBoolean("result")) {
                                        // Same flag-and-timestamp rule as the mirror check: both
                                        // are written only when the flag was off.
                                        if (!FeatureFlags.isNotifyEnabled) {
                                            FeatureFlags.isNotifyEnabled = true;
                                            SharedPrefs.putLong(AppManager.getInstance().getApp(), "course", "last_update_cookie", System.currentTimeMillis());
                                        }
                                        fetchCourseByPerson(course, liveCourse, owner);
                                    } else {
                                        dispatchResult(course, liveCourse, result);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dispatchResult(course, liveCourse, result);
                                }
                            } else {
                                result.setRawData(response.body());
                                dispatchResult(course, liveCourse, result);
                            }
                        } else {
                            dispatchResult(course, liveCourse, result);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        result.setMessage(t.getMessage());
                        dispatchResult(course, liveCourse, result);
                    }
                });
    }

    /**
     * 加载课程
     */
    public LiveData<Result<Course>> loadCourse(Course course, LifecycleOwner owner) {
        // A new MediatorLiveData is created per call and the async chain posts into it, so the
        // caller must observe the returned object.
        MediatorLiveData<Result<Course>> data = new MediatorLiveData<>();

        // The default of 0 means a cookie that was never stamped always counts as stale. Example:
        // stamped at 10:00 and checked at 10:31, the 31 minutes exceed 30 × 60 × 1000 = 1,800,000
        // ms, so the flag is cleared and a mirror course is verified again.
        long lastUpdateCookie = SharedPrefs.getLong2(AppManager.getInstance().getApp(), "course", "last_update_cookie", 0L);
        if (System.currentTimeMillis() - lastUpdateCookie > (30 * 60 * 1000)) {
            FeatureFlags.isNotifyEnabled = false;
        }

        // Only mirror courses (isMirror == 1) need the cookie check, and only while the flag is
        // off. All other courses go straight to the course request.
        if (course.isMirror == 1) {
            if (!FeatureFlags.isNotifyEnabled) {
                verifyMirrorCookie(course, data, owner);
            } else {
                fetchCourseByPerson(course, data, owner);
            }
        } else {
            fetchCourseByPerson(course, data, owner);
        }
        return data;
    }

    private void fetchCourseByPerson(Course course, MediatorLiveData<Result<Course>> liveCourse, LifecycleOwner owner) {

        // The person id comes from the local cache and is written onto course.personid before the
        // request, so it is set even if the request fails.
        String personId = personIdBuilder.getTeacherPersonId(AccountManager.getInstance().getAccountInfo().getUid(), course.id);
        course.personid = personId;
        final String url = CourseUrls.courseFullUrl(course.id, AccountManager.getInstance().getAccountInfo().getPuid(), personId);

        final Result result = new Result();
        result.setStatus(0);
        result.setMessage("获取课程信息出错");

        // On passed verification, the course request is repeated with the same arguments.
        new RequestBuilder().setConverter(new VerifyBodyParser<String>(AppManager.getInstance().getApp(), owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                fetchCourseByPerson(course, liveCourse, owner);
            }
        }) {
            @Override
            public String parseText(String text) throws IOException {
                return text;
            }
        })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchText(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only an exact 200 with a non-blank body is parsed, and parseCourseInfo
                        // then does its own dispatch. Anything else falls back to the cache.
                        if (response.code() == 200) {
                            if (!StringUtils3.isBlank(response.body())) {
                                parseCourseInfo(course, response.body(), liveCourse);
                            } else {
                                result.setRawData(response.body());
                                dispatchResult(course, liveCourse, result);
                            }
                        } else {
                            dispatchResult(course, liveCourse, result);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Status is forced to 0 so a network failure always tries the cached
                        // course.
                        result.setStatus(0);
                        result.setMessage(t.getMessage());
                        dispatchResult(course, liveCourse, result);
                    }
                });
    }

    /**
     * Unlike the course path, verification is reported to the caller's callback instead of being
     * retried here. The class-list URL uses the cached person id without storing it on the course.
     */
    public LiveData<Result<Course>> fetchCourseClasses(Course course, LifecycleOwner owner, VerifyCallback callback) {
        final Result result = new Result();
        result.setStatus(0);
        result.setMessage("获取班级信息出错");
        MediatorLiveData<Result<Course>> liveCourse = new MediatorLiveData<>();
        String personId = personIdBuilder.getTeacherPersonId(AccountManager.getInstance().getAccountInfo().getUid(), course.id);
        final String url = CourseUrls.courseClassUrl(course.id, AccountManager.getInstance().getAccountInfo().getPuid(), personId);

        new RequestBuilder().setConverter(new VerifyBodyParser<String>(AppManager.getInstance().getApp(), owner, callback) {
            @Override
            public String parseText(String text) throws IOException {
                return text;
            }
        })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchText(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (!StringUtils3.isBlank(response.body())) {
                                // A successful non-blank body goes to parseClassList, which caches
                                // and dispatches by itself.
                                parseClassList(course, response.body(), liveCourse);
                            } else {
                                result.setRawData(response.body());
                                dispatchResult(course, liveCourse, result);
                            }
                        } else {
                            dispatchResult(course, liveCourse, result);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A failure keeps status 0 and the default message, so the caller receives
                        // the cached course when one exists.
                        dispatchResult(course, liveCourse, result);
                    }
                });
        return liveCourse;
    }

    public LiveData<Resource2<Result>> fetchStatus(String courseId,
                                                   LifecycleOwner owner,
                                                   VerifyCallback callback) {
        final String url = ApiUrls.createGroupUrl(courseId);
        // Returns the builder's LiveData directly. Each body is turned into a Result by
        // parseStatus, and verification is left to the caller's callback.
        LiveData<Resource2<Result>> data =
                new RequestBuilder().setConverter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return parseStatus(text);
                    }
                }).withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                        .create(CourseApi.class)
                        .fetchResultLiveUrl(url);
        return data;
    }

    /*
      获取“通知”的数量
     */
    public LiveData<Resource2<Result>> fetchNotices(Course course) {
        // The field name is prefixed to the id. A mirror course with id 42 sends fyjxcourseId42,
        // and any other course sends courseId42.
        String fieldType = course.isMirror == 1 ? "fyjxcourseId" : "courseId";
        final String url = ApiUrls2.getMyNoticesUrl(AppManager.getInstance().getApp(),
                "1",
                10,
                "",
                fieldType + course.id,
                1, 10);

        // Uses a plain ResponseConverter and the intercepted client, so no verification step
        // applies. The body is reduced to data.allCount by parseAllCount.
        LiveData<Resource2<Result>> data =
                new RequestBuilder()
                        .setConverter(new ResponseConverter<Result>() {
                            @Override
                            public Result convert(ResponseBody responseBody) throws IOException {
                                return parseAllCount(responseBody.string());
                            }
                        }).withClient(ApiClients.ClientHolder.interceptedClient, "https://notice.example/")
                        .create(CourseApi.class)
                        .fetchResultJson(url);

        return data;
    }

    /*
    根据关键字获取符合要求的班级列表
     */
    public LiveData<List<Clazz>> filterClasses(Course course, String filter) {
        // Expects filter and course.clazzList to be non-null. The returned LiveData receives one
        // list per call.
        MediatorLiveData<List<Clazz>> liveClasses = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<Clazz>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Clazz>> emitter) throws Exception {
                // Matching is a case-insensitive substring search, because both the keyword and
                // each name are upper-cased. Example: filter a1 matches the class Class A1, since
                // CLASS A1 contains A1. An empty filter matches every named class, because indexOf
                // of an empty string is 0.
                String keyword = filter.toUpperCase();
                List<Clazz> classList = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                List<Clazz> clazzList = course.clazzList;
                for (Clazz clazz : clazzList) {
                    String name = clazz.name;
                    // The single StringBuilder is reused for every class, so it is cleared first.
                    builder.delete(0, builder.length());
                    if (!StringUtils3.isEmpty(name)) {
                        builder.append(name);
                    }
                    builder.replace(0, builder.length(), builder.toString().toUpperCase());
                    // A class with an empty name leaves the builder empty and is never matched.
                    if (builder.length() > 0 && builder.indexOf(keyword) != -1) {
                        classList.add(clazz);
                    }
                }
                emitter.onNext(classList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Clazz>>() {
            @Override
            public void accept(List<Clazz> classes) throws Exception {
                liveClasses.postValue(classes);
            }
        });
        return liveClasses;
    }

    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(Course course,
                                                                   String setting,
                                                                   int visible,
                                                                   LifecycleOwner owner,
                                                                   VerifyCallback callback) {
        // Sends the setting name and the visibility (as decimal text) for the course, and parses
        // the reply straight into CourseBaseResponse with JsonParser.
        LiveData<Resource2<CourseBaseResponse>> data =
                new RequestBuilder()
                        .setConverter(new VerifyBodyParser<CourseBaseResponse>(AppManager.getInstance().getApp(), owner, callback) {
                            @Override
                            public CourseBaseResponse parseText(String text) throws IOException {
                                return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
                            }
                        })
                        .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                        .create(CourseApi.class)
                        .updateClassFiled(course.id, setting, visible + "");
        return data;
    }

    public LiveData<Resource2<Result>> fetchTasksByStatus(boolean justCount,
                                                          int status,
                                                          LifecycleOwner owner,
                                                          VerifyCallback callback) {
        final String url;
        // With justCount set, the base URL is used without a status parameter. Otherwise the
        // requested status is flipped: status 1 queries status=0, and any other value, such as 0
        // or 2, queries status=1. The parameter text is appended directly to whatever
        // toScreenSwitchStatusUrl returns.
        if (justCount) {
            url = ApiUrls.toScreenSwitchStatusUrl();
        } else {
            if (status == 1) {
                url = String.format(ApiUrls.toScreenSwitchStatusUrl() + "status=%s", 0);
            } else {
                url = String.format(ApiUrls.toScreenSwitchStatusUrl() + "status=%s", 1);
            }
        }
        // Each body is reduced by parseDataCount to the integer data field, which is stored only
        // when result is 1.
        LiveData<Resource2<Result>> data =
                new RequestBuilder()
                        .setConverter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, callback) {
                            @Override
                            public Result parseText(String text) throws IOException {
                                return parseDataCount(text);
                            }
                        }).withClient(ApiClients.ClientHolder.defaultClient, "https://mobilelearn.example/")
                        .create(CourseApi.class)
                        .fetchResult(url);
        return data;
    }

    public void submitRecord(String courseId, String clazzId, String watchedTime) {
        // Runs asynchronously; both callbacks are empty, so success and failure alike are ignored.
        ApiClients.builder()
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.ucUrl)
                .create(CourseApi.class)
                .addSyncClass(courseId, clazzId, watchedTime)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }
                });
    }

    public LiveData<Resource2<CourseQrCode>> fetchClassQrCode(Clazz clazz, LifecycleOwner owner, VerifyCallback callback) {
        // The QR code URL is built from the class id, and the body is decoded by the shared
        // parser.
        final String url = ApiUrls2.clsInviteCodeUrl(clazz.id);
        LiveData<Resource2<CourseQrCode>> data = new RequestBuilder()
                .setConverter(new VerifyBodyParser<CourseQrCode>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public CourseQrCode parseText(String text) throws IOException {
                        return parser.parseCourseQrCode(text);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchQrCodeLive(url);
        return data;
    }

    public LiveData<Resource2<Result>> fetchClassDetail(String courseId, String clazzId, String imei) {
        // The person id is read from the same local cache as in the course requests.
        String personId = personIdBuilder.getTeacherPersonId(AccountManager.getInstance().getAccountInfo().getUid(), courseId);

        // No VerifyBodyParser is used here. The body goes straight to parser.parseClazzId, and the
        // cached person id and the caller's imei are sent along.
        LiveData<Resource2<Result>> data = ApiClients.builder()
                .setConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        return parser.parseClazzId(responseBody.string());
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .createClazzChatId(courseId, clazzId, personId, imei);
        return data;
    }

    public LiveData<Resource2<Result<List<CourseData>>>> fetchCourseList(String uid) {
        // The body is decoded by parser.parseCourseList into a Result that holds the course list
        // for the given uid.
        LiveData<Resource2<Result<List<CourseData>>>> data = ApiClients.builder()
                .setConverter(new ResponseConverter<Result<List<CourseData>>>() {
                    @Override
                    public Result<List<CourseData>> convert(ResponseBody responseBody) throws IOException {
                        return parser.parseCourseList(responseBody.string());
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.v0Url)
                .create(CourseApi.class)
                .getSyncClass(uid);
        return data;
    }

    public void submitAttendance(String activeId, int courseType, String fid, String location) {
        // An empty fid falls back to the account's own unit.
        String unitCode = fid;
        if (StringUtils3.isEmpty(unitCode)) {
            unitCode = AccountManager.getInstance().getAccountInfo().getFid();
        }
        String puid = AccountManager.getInstance().getAccountInfo().getPuid();
        // The unit counts as mirrored when DomainSwitcher finds a mirror entry for it, and this is
        // sent as the text true or false.
        boolean isMirror = DomainSwitcher.findUnitMirror(unitCode) != null;
        ApiClients.createRequest("https://mobilelearn.example/")
                .create(CourseApi.class)
                .addIosUnit(unitCode,
                        activeId,
                        puid,
                        "" + isMirror,
                        courseType,
                        location)
                .enqueue(new Callback<Result>() {
                    // The reply is only logged; nothing is returned to the caller.
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        Logger.debug("", "");
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        Logger.debug("", t.getMessage());
                    }
                });
    }

    public LiveData<CloudMediaResponse> fetchCloudMedia(String resId) {
        MediatorLiveData<CloudMediaResponse> liveData = new MediatorLiveData<>();
        // Adds a TokenInterceptor to this request, and the body is parsed into CloudMediaResponse
        // with JsonParser.
        ApiClients.builder()
                .setInterceptors(new Interceptor[]{
                        new TokenInterceptor()
                })
                .setConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody responseBody) throws IOException {
                        String body = responseBody.string();
                        return JsonParser.getInstance().fromJson(body, CloudMediaResponse.class);
                    }
                })
                .withBaseUrl("https://pan.example/")
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccountInfo().getPuid(), "", resId)
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // Only a successful response posts a value. An unsuccessful response or a
                        // failed call posts nothing, so observers see no emission.
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {
                    }
                });
        return liveData;
    }

    public LiveData<CourseAuthority> fetchAuthority(String courseId, LifecycleOwner owner,
                                                    VerifyCallback callback) {
        // Once the request ends, observers always get a CourseAuthority, never an error. The
        // request passes the puid, the cached person id and the course id.
        MediatorLiveData<CourseAuthority> liveData = new MediatorLiveData();
        String puid = AccountManager.getInstance().getAccountInfo().getPuid();
        String personId = personIdBuilder.getTeacherPersonId(AccountManager.getInstance().getAccountInfo().getUid(), courseId);
        LiveData<Resource2<CourseAuthority>> authorityLiveData = new MediatorLiveData<>();
        LiveData<Resource2<CourseAuthority>> data =
                new RequestBuilder()
                        .setConverter(new VerifyBodyParser<CourseAuthority>(AppManager.getInstance().getApp(), owner, callback) {
                            @Override
                            public CourseAuthority parseText(String text) throws IOException {
                                return parseAuthority(text);
                            }
                        }).withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                        .create(CourseApi.class)
                        .getCoursePermissionSettings(courseId, personId, puid, "true", "json");

        // Nothing is posted while the request is loading. An error, or a success without data,
        // yields defaultAuthority.
        liveData.addSource(data, new Observer<Resource2<CourseAuthority>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseAuthority> authorityResource) {
                if (authorityResource.isError()) {
                    // just set the default authority and ignored it.
                    liveData.postValue(defaultAuthority());
                } else if (!authorityResource.isLoading() && authorityResource.isSuccess()) {
                    CourseAuthority authority = authorityResource.data;
                    if (authority != null) {
                        liveData.postValue(authority);
                    } else {
                        liveData.postValue(defaultAuthority());
                    }
                }
            }
        });
        return liveData;
    }

    private CourseAuthority parseAuthority(String responseBody) {
        // An empty body, a status field that is not true, invalid JSON or a null Gson result all
        // map to defaultAuthority. Only status true returns the object parsed from the whole body.
        if (StringUtils3.isEmpty(responseBody)) {
            return defaultAuthority();
        }

        try {
            JSONObject rootJson = new JSONObject(responseBody);
            boolean status = rootJson.optBoolean("status");
            if (status) {
                CourseAuthority authority = GsonProvider.fromJson(responseBody, CourseAuthority.class);
                if (authority == null) {
                    authority = defaultAuthority();
                }
                return authority;
            }
            return defaultAuthority();

        } catch (JSONException e) {
            e.printStackTrace();
            return defaultAuthority();
        }
    }

    /**
     * Returns a new object on each call, with each listed permission flag set to 1. It is used
     * wherever the permission reply is missing or unusable.
     */
    private CourseAuthority defaultAuthority() {
        CourseAuthority authority = new CourseAuthority();
        authority.setPaperlibrary(1);
        authority.setActivity(1);
        authority.setEditexam(1);
        authority.setCourseData(1);

        authority.setQbank(1);
        authority.setPiyueexam(1);
        authority.setFetchQbankQuestion(1);
        authority.setPiyuework(1);
        authority.setEditchapter(1);
        authority.setEditCoursedata(1);
        authority.setEditwork(1);
        authority.setEditExamRelation(1);

        authority.setNotice(1);
        authority.setDownloadCoursedata(1);
        authority.setHomework(1);
        authority.setEditQbankQuestion(1);
        authority.setEditWorkRelation(1);
        authority.setCoursereuse(1);
        authority.setWorklibrary(1);
        authority.setEditexam(1);
        authority.setCourseset(1);
        authority.setInformation(1);
        authority.setStatistics(1);
        authority.setEditExamRelation(1);
        authority.setDiscuss(1);

        authority.setAllowedExportQuestion(1);
        authority.setAllowedUsePpt(1);
        return authority;
    }

    /*
    解析获取课程相关信息的jsonData
     */
    private void parseCourseInfo(Course course, String responseBody, MediatorLiveData<Result<Course>> liveCourse) {
        Result result = new Result();
        result.setRawData(responseBody);
        result.setStatus(0);
        result.setMessage("获取课程信息出错");
        // Starts as status 0, so a blank body or invalid JSON ends in dispatchResult's cache
        // fallback.
        if (!StringUtils3.isBlank(responseBody)) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray array = jsonObject.optJSONArray("data");
                // A non-empty data array updates the passed course in place from its first
                // element. Absent fields overwrite the course's earlier values with the optString
                // or optInt defaults.
                if (array != null && array.length() > 0) {
                    try {
                        if (array != null && array.length() > 0) {
                            JSONObject object = (JSONObject) array.get(0);
                            // course.id is replaced with the server's id before the cache write
                            // below, so the cache key is whatever the response contains.
                            course.id = object.optString("id");
                            course.role = object.optInt("role");
                            course.bbsid = object.optString("bbsid");
                            course.name = object.optString("name");
                            course.description = object.optString("description");
                            course.imageurl = object.optString("imageurl");
                            course.infocontent = object.optString("infocontent");
                            course.teacherfactor = object.optString("teacherfactor");
                            course.mappingcourseid = object.optInt("mappingcourseid");
                            course.objectid = object.optString("objectid");
                            // coursesetting arrives as JSON text and is parsed separately by
                            // GsonProvider.
                            course.coursesetting = GsonProvider.fromJson(object.optString("coursesetting"), CourseSetting.class);
                            JSONObject clazz = object.optJSONObject("clazz");
                            // Without a clazz object, the previous class list is kept. With one, a
                            // null parse becomes an empty list, so clazzList is not left null.
                            if (clazz != null) {
                                List<Clazz> clazzList = JsonParser.getInstance()
                                        .fromJson(clazz.optString("data"), new TypeToken<List<Clazz>>() {
                                        }.getType());
                                if (clazzList == null) clazzList = new ArrayList<>();
                                course.clazzList = new ArrayList<>();
                                course.clazzList.addAll(clazzList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The old entry is removed and the updated course is written under the
                    // puid-prefixed group, keyed by course id, for loadCachedCourseOrDispatch to
                    // read later.
                    SharedPrefs.removeKey(AppManager.getInstance().getApp(), AccountManager.getInstance().getAccountInfo().getPuid() + courseClassListKey, course.id);
                    SharedPrefs.putString(AppManager.getInstance().getApp(), AccountManager.getInstance().getAccountInfo().getPuid() + courseClassListKey, course.id, JsonParser.getInstance().toJson(course));
                    result.setRawData(responseBody);
                    result.setData(course);
                    result.setStatus(1);
                } else {
                    result.setRawData(responseBody);
                    result.setData(null);
                    result.setStatus(1);
                    result.setMessage("获取课程信息出错");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setRawData(responseBody);
                result.setStatus(0);
                result.setMessage("获取课程信息出错");
            }
        } else {
            result.setRawData(responseBody);
            result.setStatus(0);
            result.setMessage("获取课程信息出错");
        }
        // Every branch above ends here, so exactly one value is posted per parsed response.
        dispatchResult(course, liveCourse, result);
    }
}
