/*
 * Builds and issues the course-related HTTP requests, each through a fresh RequestBuilder chain:
 * choose a body converter, bind the shared default client and a base URL, create the API interface
 * and call one endpoint. Most loaders return LiveData of Resource2 and hand the body text to the
 * shared CourseResponseParser through a VerifyBodyParser that also carries the caller's
 * LifecycleOwner and VerifyCallback. postCourseInfo and requestWithRetry instead enqueue a
 * Retrofit Callback. Cookie checks are throttled by a timestamp kept in shared preferences, and
 * one process-wide instance is reached through getInstance.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.HomeworkInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataListOld;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.util2.SharedPrefs;
import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ConfigItem;
import app.course.chapter.data.ResponseParser;
import app.api.DomainSwitcher;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.course.api.ActivityApi;
import app.api.ApiUrls2;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import retrofit2.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

/**
 * Keeps no per-request state apart from the parser; every call builds its own request chain.
 */
public class CourseRepository {

    /**
     * CourseResponseParser declares no fields, so this single instance is reused by almost all the
     * anonymous converters below; loadCourseAuthority is the one that parses with another parser.
     */
    public CourseResponseParser parser = new CourseResponseParser();

    /**
     * Written only inside the synchronized block of getInstance; volatile is what makes the
     * unsynchronized first read there valid.
     */
    public static volatile CourseRepository instance;

    /**
     * Double-checked lazy creation; the field is volatile, so a second thread sees the instance
     * only once it is fully built.
     */
    public static CourseRepository getInstance() {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                if (instance == null) {
                    instance = new CourseRepository();
                }
            }
        }
        return instance;
    }

    // 课程基本信息
    public LiveData<Resource2<Course>> loadCourse(String classId, String courseId, LifecycleOwner owner, VerifyCallback verifyCallback) {
        // ApiUrls2 turns the two ids into the whole request URL, which getCourse receives as it
        // is.
        String url = ApiUrls2.getCourseUrl(classId, courseId);
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Course>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Course parseText(String text) throws IOException {
                        return parser.parseCourse(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getCourse(url);
    }

    /**
     * Same request shape as loadCourse, ending in parseClazz, which also copies isstart,
     * information and discuss from the first data entry and defaults them to true, 1 and 1 when
     * absent.
     */
    public LiveData<Resource2<Clazz>> loadClazz(String classId, String courseId, LifecycleOwner owner, VerifyCallback verifyCallback) {
        String url = ApiUrls2.getClazzUrl(classId, courseId);
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Clazz>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Clazz parseText(String text) throws IOException {
                        return parser.parseClazz(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getClazz(url);
    }

    /**
     * Unlike the id-based loaders, the caller passes the complete URL; an empty body parses to an
     * empty TDataListOld rather than null.
     */
    public LiveData<Resource2<TDataListOld<HomeworkInfo>>> loadHomeworkList(String url, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<TDataListOld<HomeworkInfo>>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public TDataListOld<HomeworkInfo> parseText(String text) throws IOException {
                        return parser.parseHomeworkList(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getHomeworkList(url);
    }

    public LiveData<Resource2<StudentInClazzResult>> loadStudentInClazz(String classId, String courseId, String cpi, LifecycleOwner owner, VerifyCallback verifyCallback) {
        // The signed-in account's puid becomes part of the URL, and getAccount() is dereferenced
        // directly, so an account must be present when this is called.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls2.getStudentInClazzUrl(classId, courseId, puid, cpi);
        return new RequestBuilder()
                .converter(new VerifyBodyParser<StudentInClazzResult>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public StudentInClazzResult parseText(String text) throws IOException {
                        // classId goes to the parser so that an empty body can still be reported
                        // as code 1 for that class, or code 0 when classId is empty as well.
                        return parser.parseStudentInClazz(text, classId);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getStudentInClazz(url);
    }

    /**
     * parseStatusResult gives status 1 only when the body's boolean "status" is true; an empty or
     * unparsable body gives 0.
     */
    public LiveData<Resource2<Result>> loadStatusCheck(String msg, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return parser.parseStatusResult(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getNoticeStatus(msg);
    }

    /**
     * The trailing "json" is a fixed argument passed next to the ids. parseCourseDetailList
     * flattens each detail into a label row followed by its subtitle rows.
     */
    public LiveData<Resource2<Result>> loadCourseDetails(LifecycleOwner owner, String personId, String clazId, String courseId, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return parser.parseCourseDetailList(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getCourseDetails(personId, clazId, courseId, "json");
    }

    /**
     * Sends a query map through addUnitForStudent on the mobileLearnUrl base and passes the raw
     * body string to cb; no verification step is involved. The uid argument is sent under the
     * courseId key, while the uid key carries the account's puid.
     */
    public void postCourseInfo(String uid, String clazId, String fid, int isIos, Callback<String> cb) {
        Account account = AccountManager.getInstance().getAccount();
        // A blank fid falls back to the account's fid before it is used both as a query value and
        // for the mirror lookup.
        if (StringUtils3.isBlank(fid)) fid = account.getFid();
        Map<String, String> qs = new HashMap<>();
        qs.put("fid", fid);
        qs.put("courseId", uid);
        qs.put("uid", account.getPuid());
        // "true" exactly when DomainSwitcher finds a unit mirror for the fid, "false" otherwise.
        qs.put("isfidios", DomainSwitcher.findUnitMirror(fid) == null ? "false" : "true");
        // Concatenation turns the int into text, e.g. 1 becomes "1".
        qs.put("iscourseIos", "" + isIos);
        // A blank class id leaves the clazzIds key out entirely instead of sending it empty.
        if (!StringUtils3.isBlank(clazId)) qs.put("clazzIds", clazId);
        new RequestBuilder()
                .converter(new ResponseConverter<String>() {
                    @Override
                    public String convert(ResponseBody resp) throws IOException {
                        // string() reads the whole body in one go, and an OkHttp body can be
                        // consumed only once.
                        return resp.string();
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mobileLearnUrl)
                .create(ActivityApi.class)
                .addUnitForStudent(qs).enqueue(cb);
    }

    /**
     * Fetches a URL assembled by ApiUrls2 from the four parts, against extraApiUrl, and hands the
     * body text unparsed to callback. Its VerifyCallback calls this method again with the same
     * arguments, so every completed verification issues one more request with a new converter and
     * callback chain.
     */
    public void requestWithRetry(String urlParam1, String urlParam2, String urlParam3, String urlParam4, Callback<String> callback, LifecycleOwner owner) {
        String url = ApiUrls2.buildUrl(urlParam1, urlParam2, urlParam3, urlParam4);
        new RequestBuilder()
                .converter(new VerifyBodyParser<String>(AppManager.getInstance().getApp(), owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        // repeat the same request once verification is done
                        CourseRepository.this.requestWithRetry(urlParam1, urlParam2, urlParam3, urlParam4, callback, owner);
                    }
                }) {
                    @Override
                    public String parseText(String text) throws IOException {
                        // No parsing happens here; the callback receives the body text exactly as
                        // received.
                        return text;
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.extraApiUrl)
                .create(ActivityApi.class)
                .getByUrl(url).enqueue(callback);
    }

    /**
     * parseUnfinishedCount reads the count from the "status" field of the first data entry; status
     * 1 means such an entry existed, 0 that none did.
     */
    public LiveData<Resource2<Result<Integer>>> loadUnfinishedCount(String param, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result<Integer>>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Result<Integer> parseText(String text) throws IOException {
                        return parser.parseUnfinishedCount(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getCount(param);
    }

    /**
     * Shares parseStatusResult with loadStatusCheck, so the same 1 or 0 rule applies to the
     * "status" boolean.
     */
    public LiveData<Resource2<Result>> loadStatus(String cpi, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return parser.parseStatusResult(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getActiveStatus(cpi);
    }

    /**
     * Fetches job statistics for all the given knowledge nodes in one request and writes them back
     * into those same Knowledge objects.
     */
    public LiveData<Resource2<List<Knowledge>>> loadKnowledgeStats(String courseId, String classId, String cpi, List<Knowledge> knowledgeList, LifecycleOwner owner, VerifyCallback verifyCallback) {
        // The flag is read at call time, so changing it affects only requests made afterwards.
        String baseUrl = FeatureFlags.useQueryJobNodesApi
                ? ServerUrls.mooc1ApiUrl : ServerUrls.moocUrl;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid is sent as an empty userid rather than null.
        puid = StringUtils3.isBlank(puid) ? "" : puid;
        StringBuilder sb = new StringBuilder();
        for (Knowledge knowledge : knowledgeList) {
            // Null entries add neither an id nor a comma.
            if (knowledge == null) continue;
            sb.append(knowledge.id).append(",");
        }
        // Drops the trailing comma: ids 11, 12 and 13 give "11,12,13"; a list with no non-null
        // entries gives an empty nodes value.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        Map<String, String> param = new HashMap<>();
        param.put("userid", puid);
        if (!StringUtils3.isBlank(cpi)) param.put("cpi", cpi);
        param.put("courseid", courseId);
        param.put("clazzid", classId);
        // A millisecond timestamp makes each query string differ from the previous one.
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("nodes", sb.toString()); // 所有知识节点id集合，以逗号分隔
        param.put("view", "json");
        return new RequestBuilder()
                .converter(new VerifyBodyParser<List<Knowledge>>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public List<Knowledge> parseText(String text) throws IOException {
                        // The parser fills the passed Knowledge objects in place and returns
                        // knowledgeList, or null when the body is empty, contains a msg key or
                        // fails to parse.
                        return parser.parseKnowledgeStats(text, knowledgeList);
                    }
                })
                .client(ApiClients.Holder.defaultClient, baseUrl)
                .create(ActivityApi.class)
                .getJobNodesMap(param);
    }

    /**
     * Uses its own client built with a TokenInterceptor instead of the shared default client, with
     * no owner or verification callback; the account puid and ref identify the media.
     */
    public LiveData<Resource2<CloudMediaResponse>> loadCloudMedia(String ref) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody resp) throws IOException {
                        String json = resp.string();
                        // Decoded with the same shared Gson instance the parser class uses.
                        return JsonParser.getInstance().fromJson(json, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://pan.example/")
                .create(DalneTiaApi.class)
                .getMediaInfoLive(puid, "", ref);
    }

    /**
     * Calls checkResult with the class id; parseClassStudents copies the server's "result" into
     * status and, for 1, always attaches non-null ClassStudentListData.
     */
    public LiveData<Resource2<Result>> loadClassStudents(String classId, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return parser.parseClassStudents(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .checkResult(classId);
    }

    /**
     * Builds exactly the same request and converter as loadClassStudents.
     */
    public LiveData<Resource2<Result>> loadClassStudentsPaged(String classId, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return parser.parseClassStudents(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .checkResult(classId);
    }

    /**
     * Returns a live validation request when the stored check time is too old, otherwise an
     * already-completed success with status 1 and no network call.
     */
    public LiveData<Resource2<Result>> loadCookieIfStale(int type, String param) {

        // 距离上次验证是否超过半个小时
        long lastUpdateCookie = SharedPrefs.getLong2(AppManager.getInstance().getApp(),
                "course", "last_update_cookie", 0L);
        // 30 * 60 * 1000 is 1,800,000 ms; a stored value of 0, the default when the key was never
        // written, always exceeds it, so the first call validates.
        boolean needValidateCookie = System.currentTimeMillis() - lastUpdateCookie > 30 * 60 * 1000;
        if (needValidateCookie) {
            // The notify flag is cleared before either validation request is sent; this method
            // never sets it back.
            FeatureFlags.isNotifyEnabled = false;
            // 验证cookie有效性
            if (type == 1) {
                // Only type 1 selects the image-cookie check and uses param; every other type
                // ignores param.
                return loadImageCookieValidation(param);
            } else {
                return loadCookieValidation();
            }
        }

        // 假设cookie还是有效的
        MutableLiveData<Resource2<Result>> liveData = new MutableLiveData<>();
        Result result = new Result();
        result.setStatus(1);
        // setValue must run on the main thread, so this branch must be reached from it.
        liveData.setValue(Resource2.success(result));
        return liveData;
    }

    /**
     * Asks getTaskStatus, on its own fixed base URL, with a path from ApiUrls2; a plain
     * ResponseConverter is used, so no verification flow runs, and status is 1 only when the JSON
     * "result" is true.
     */
    public LiveData<Resource2<Result>> loadCookieValidation() {
        String param = ApiUrls2.getCookieUrl();
        return new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody resp) throws IOException {
                        String text = resp.string();
                        return parser.validateCookie(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, "https://passport.example/")
                .create(ActivityApi.class)
                .getTaskStatus(param);
    }

    /**
     * Counterpart of loadCookieValidation for the image cookie: status is 1 only when the JSON
     * "status" equals the string "0".
     */
    public LiveData<Resource2<Result>> loadImageCookieValidation(String param) {
        String params = ApiUrls2.getImageCookieUrl(param);
        return new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody resp) throws IOException {
                        String text = resp.string();
                        return parser.validateImageCookie(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, "https://passport.example/")
                .create(ActivityApi.class)
                .getQuizStatus(params);
    }

    /**
     * parseVerifyResult maps status to isEnabled, pass to isSelected and msg to key; a blank body
     * gives a default ConfigItem.
     */
    public LiveData<Resource2<ConfigItem>> loadVerification(String param, LifecycleOwner owner, VerifyCallback verifyCallback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<ConfigItem>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public ConfigItem parseText(String text) throws IOException {
                        return parser.parseVerifyResult(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getAnalysisDetail(param);
    }

    /**
     * Requests the course settings restricted to the discuss field for one person and course.
     */
    public LiveData<Resource2<List<CourseAuthority>>> loadCourseAuthority(String personId, String courseId, LifecycleOwner owner, VerifyCallback verifyCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("personId", personId);
        params.put("fields", "discuss");
        return new RequestBuilder()
                .converter(new VerifyBodyParser<List<CourseAuthority>>(AppManager.getInstance().getApp(), owner, verifyCallback) {
                    @Override
                    public List<CourseAuthority> parseText(String text) throws IOException {
                        // A new ResponseParser is created on every parse here instead of using the
                        // shared parser field.
                        return new ResponseParser().parseAuthorities(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getCourseSettings(params);
    }
}
