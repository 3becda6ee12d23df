/*
 * Loads a course's details and class list from the server and publishes the outcome through a
 * LiveData of Result. getCourse chooses the path: a mirror course whose cookie check is stale
 * first goes through refreshMirrorCookie, and the course request runs only after that succeeds;
 * other courses go straight to fetchCourse. Responses are parsed by parseCourseInfo, and every
 * outcome passes through postResult, which replaces a status 0 result with the course JSON cached
 * in shared preferences. The static FeatureFlags.isNotifyEnabled flag and the "last_update_cookie"
 * timestamp in the "course" preferences are shared state recording when a cookie was last
 * confirmed.
 */
package api.response;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.lifecycle.AppManager;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.resource.table.CourseResourceCache;
import app.util2.SharedPrefs;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.verify.api.TextApi;
import json.JsonParser;

import app.network.request.RequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseInfoLoader {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object.
     */
    public static volatile CourseInfoLoader instance;
    /**
     * Passed with the course id to SharedPrefs.getString2 when loadCachedClassList reads the
     * cached course JSON.
     */
    public static final String CLASS_LIST_KEY = "course_class_list";

    /**
     * Holds the Application passed to the constructor, not an Activity context.
     */
    public Context context;
    /**
     * Supplies the teacher person id that fetchCourse puts into the request URL.
     */
    public CourseResourceCache cache;

    public CourseInfoLoader(Application app) {
        context = app;
        cache = CourseResourceCache.getInstance(context);
    }

    /**
     * Only the first call's Application is used; once the instance exists, later arguments are
     * ignored.
     */
    public static CourseInfoLoader getInstance(Application app) {
        if (instance == null) {
            synchronized (CourseInfoLoader.class) {
                if (instance == null) {
                    instance = new CourseInfoLoader(app);
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once with an empty MediatorLiveData; the value is posted later from a network
     * callback or from the cache fallback, so observers must not expect a synchronous result. The
     * owner is handed on to the verification parser used by the requests.
     */
    public LiveData<Result<Course>> getCourse(final Course course, final LifecycleOwner owner) {
        MediatorLiveData<Result<Course>> result = new MediatorLiveData<>();
        SharedPreferences preferences = context.getSharedPreferences("course", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been stored, so on a first run the age test below always
        // counts as stale.
        long lastUpdate = preferences.getLong("last_update_cookie", 0L);
        // A verified cookie is trusted for 30 minutes.
        if (System.currentTimeMillis() - lastUpdate > 1800000L) {
            // Clearing the global flag sends the next mirror course through the cookie check; e.g.
            // a last update 40 minutes ago gives 2,400,000 ms, which exceeds 1,800,000 ms, so the
            // flag drops.
            FeatureFlags.isNotifyEnabled = false;
        }
        // Non-mirror courses skip the cookie check whatever the flag holds.
        if (course.isMirror == 1) {
            if (!FeatureFlags.isNotifyEnabled) {
                // The course itself is requested only after the cookie endpoint answers with
                // result true; any other outcome goes to the cache fallback.
                refreshMirrorCookie(course, result, owner);
            } else {
                fetchCourse(course, result, owner);
            }
        } else {
            fetchCourse(course, result, owner);
        }
        return result;
    }

    // On failure falls back to the cached course data.
    private void postResult(final Course course, MediatorLiveData<Result<Course>> result, Result<Course> apiResult) {
        // Status 0 marks failure in every Result built in this class; a status 1 result is posted
        // unchanged, even when its data is null.
        if (apiResult.getStatus() == 0) {
            loadCachedClassList(course, result);
        } else {
            result.postValue(apiResult);
        }
    }

    /**
     * Builds a new Course from the first element of the "data" array; the incoming course is used
     * only for the cache lookup in postResult.
     */
    private void parseCourseInfo(final Course course, String raw, MediatorLiveData<Result<Course>> result) {
        // Starts as a failure, so any path that does not reach a successful parse ends in the
        // cache fallback.
        Result<Course> apiResult = new Result<>();
        apiResult.setRawData(raw);
        apiResult.setStatus(0);
        apiResult.setMessage("获取课程信息出错");
        if (!StringUtils3.isEmpty(raw)) {
            try {
                JSONObject jObj = new JSONObject(raw);
                JSONArray dataArr = jObj.optJSONArray("data");
                Course act = course;
                if (dataArr != null && dataArr.length() > 0) {
                    // Only the first entry is read and any further entries are ignored; missing
                    // keys come back as empty strings or 0 from the opt getters.
                    JSONObject jd = (JSONObject) dataArr.get(0);
                    act = new Course();
                    act.id = jd.optString("id");
                    act.role = jd.optInt("role");
                    act.bbsid = jd.optString("bbsid");
                    act.name = jd.optString("name");
                    act.description = jd.optString("description");
                    act.imageurl = jd.optString("imageurl");
                    act.infocontent = jd.optString("infocontent");
                    act.teacherfactor = jd.optString("teacherfactor");
                    JSONObject clazzObj = jd.optJSONObject("clazz");
                    if (clazzObj != null) {
                        // The anonymous subclass captures the generic type List<Clazz> so Gson can
                        // build typed Clazz items from the nested "data" string.
                        com.google.gson.reflect.TypeToken<List<Clazz>> tt = new com.google.gson.reflect.TypeToken<List<Clazz>>() {
                        };
                        List<Clazz> clazzeList = (List<Clazz>) JsonParser.getGson().fromJson(clazzObj.optString("data"), tt.getType());
                        // optString returns an empty string when "data" is missing, and Gson
                        // returns null for that, so this keeps clazzList a non-null list whenever
                        // a clazz object is present.
                        if (clazzeList == null) {
                            clazzeList = new ArrayList<>();
                        }
                        act.clazzList = new ArrayList<>();
                        act.clazzList.addAll(clazzeList);
                    }
                    apiResult.setRawData(raw);
                    apiResult.setData(act);
                    apiResult.setStatus(1);
                } else {
                    apiResult.setRawData(raw);
                    apiResult.setData(null);
                    apiResult.setStatus(1);
                    apiResult.setMessage("获取课程信息出错");
                }
            } catch (JSONException e) {
                // Malformed JSON leaves status 0, which sends the caller to the cached copy.
                e.printStackTrace();

                apiResult.setRawData(raw);
                apiResult.setStatus(0);
                apiResult.setMessage("获取课程信息出错");
            }
        } else {
            apiResult.setRawData(raw);
            apiResult.setStatus(0);
            apiResult.setMessage("获取课程信息出错");
        }

        postResult(course, result, apiResult);
    }

    /**
     * Reads the course JSON saved for course.id and posts it as a status 1 result; an empty entry
     * or a Gson failure posts the preset failure result instead.
     */
    private void loadCachedClassList(final Course course, MediatorLiveData<Result<Course>> result) {
        Result<Course> apiResult = new Result<>();
        apiResult.setStatus(0);
        apiResult.setMessage("获取班级信息出错了");
        try {
            String cachedClassList = SharedPrefs.getString2(context,
                    CLASS_LIST_KEY, course.id, "");
            if (StringUtils3.isEmpty(cachedClassList)) {
                result.postValue(apiResult);
            } else {
                try {
                    // The cached text is parsed as a whole Course, not as a list of classes.
                    Course act = JsonParser.getGson().fromJson(cachedClassList, Course.class);
                    apiResult.setRawData(cachedClassList);
                    apiResult.setStatus(1);
                    apiResult.setData(act);
                    result.postValue(apiResult);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result.postValue(apiResult);
                }
            }
            result.postValue(apiResult);
        } catch (Exception e) {
            e.printStackTrace();
            result.postValue(apiResult);
        }
    }

    private void fetchCourse(final Course course, MediatorLiveData<Result<Course>> result, LifecycleOwner owner) {
        // Person id comes from the cache by account uid and course id.
        String personid = cache.getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        // The placeholders are filled in order: course id, account puid, teacher person id. The
        // fields list selects which course, coursesetting and clazz attributes the server returns,
        // and view=json asks for a JSON body.
        String url = String.format(ServerUrls.mooc1ApiUrl + "gas/course?id=%s&userid=%s&personid=%s" +
                        "&fields=id,role,bulletformat,mappingcourseid,infocontent,createrid,isfiled," +
                        "name,objectid,bbsid,classscore,imageurl,teacherfactor" +
                        ",coursesetting.fields(id,courseid,hiddencoursecover)" +
                        ",clazz.fields(id,name,chatid,bbsid,studentcount,invitecode)" +
                        ".rankid(2)" +
                        "&view=json",
                course.id, AccountManager.getInstance().getAccount().getPuid(), personid);
        // Shared by both callbacks as the failure result; it is posted only when no usable body
        // arrives.
        final Result<Course> apiResult = new Result<>();
        apiResult.setStatus(0);
        apiResult.setMessage("获取课程信息出错");
        // The parser gets a callback that reruns this same request after verification with the
        // same course, result and owner, so the LiveData returned by getCourse still receives the
        // outcome.
        new RequestBuilder<String>().converter(new VerifyBodyParser<String>(context, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                fetchCourse(course, result, owner);
            }
        }) {
            @Override
            public String parseText(String text) throws IOException {
                // The body is passed through as plain text; parsing happens in parseCourseInfo.
                return text;
            }
        })
                .build(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(TextApi.class)
                .getText(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A status other than 200, or a 200 with an empty body, goes to postResult
                        // with the failure result and so to the cache.
                        if (response.code() == 200) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                parseCourseInfo(course, response.body(), result);
                            } else {
                                apiResult.setRawData(response.body());
                                postResult(course, result, apiResult);
                            }
                        } else {
                            postResult(course, result, apiResult);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Uses the throwable's message as the failure text; status stays 0, so the
                        // cache fallback runs.
                        apiResult.setStatus(0);
                        apiResult.setMessage(t.getMessage());
                        postResult(course, result, apiResult);
                    }
                });
    }


    /**
     * Asks the cookie endpoint for the course's fid whether the mirror cookie is valid. On a JSON
     * "result" of true it fetches the course and records the check time; otherwise the course
     * falls back to cached data.
     */
    public void refreshMirrorCookie(final Course course, final MediatorLiveData<Result<Course>> result,
                                    final LifecycleOwner owner) {
        String url = ApiUrls.cookiesUrl(course.fid);

        Result<Course> cookieResult = new Result<>();
        cookieResult.setStatus(0);
        cookieResult.setMessage("验证镜像cookie出错");
        // Uses the same rerun-after-verification pattern as fetchCourse.
        new RequestBuilder<String>().converter(new VerifyBodyParser<String>(context, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        refreshMirrorCookie(course, result, owner);
                    }
                }) {
                    @Override
                    public String parseText(String text) throws IOException {
                        return text;
                    }
                })
                .build(ApiClients.ClientHolder.defaultClient, "https://passport2.studyapp.example/")
                .create(TextApi.class)
                .getText(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() == 200) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                try {
                                    JSONObject jObj = new JSONObject(response.body());
                                    // optBoolean yields false when "result" is missing or not a
                                    // boolean, and that is handled as an invalid cookie.
                                    boolean cookie = jObj.optBoolean("result");
                                    if (cookie) {
                                        cookieResult.setStatus(1);
                                        fetchCourse(course, result, owner);
                                        // Setting the flag and timestamp lets getCourse skip the
                                        // cookie check for the next 30 minutes; commit writes the
                                        // preference synchronously.
                                        FeatureFlags.isNotifyEnabled = true;
                                        AppManager.getInstance().getApp()
                                                .getSharedPreferences("course", Context.MODE_PRIVATE)
                                                .edit()
                                                .putLong("last_update_cookie", System.currentTimeMillis())
                                                .commit();
                                    } else {
                                        // A refused cookie reaches postResult with status 0, so
                                        // the cached course is delivered instead.
                                        postResult(course, result, cookieResult);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    postResult(course, result, cookieResult);
                                }
                            } else {
                                cookieResult.setRawData(response.body());
                                postResult(course, result, cookieResult);
                            }
                        } else {
                            postResult(course, result, cookieResult);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        cookieResult.setMessage(t.getMessage());
                        postResult(course, result, cookieResult);
                    }
                });
    }

    /**
     * Counterpart of refreshMirrorCookie for the general cookie URL. On success it sets the flag
     * and timestamp, if not already set, and then fetches the course; failures fall back to cached
     * data.
     */
    public void refreshPublicCookie(final Course course, MediatorLiveData<Result<Course>> result, final LifecycleOwner owner) {
        String urlStr = ApiUrls.cookieUrl();

        Result<Course> cookieResult = new Result<>();
        cookieResult.setStatus(0);
        cookieResult.setMessage("验证公网cookie出错");
        new RequestBuilder<String>().converter(new VerifyBodyParser<String>(context, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        refreshPublicCookie(course, result, owner);
                    }
                }) {
                    @Override
                    public String parseText(String text) throws IOException {
                        return text;
                    }
                })
                .build(ApiClients.ClientHolder.defaultClient, "https://passport2.studyapp.example/")
                .create(TextApi.class)
                .getText(urlStr)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() == 200) {
                            if (!StringUtils3.isEmpty(response.body())) {
                                try {
                                    JSONObject jObj = new JSONObject(response.body());
                                    boolean cookie = jObj.optBoolean("result");
                                    if (cookie) {
                                        // When the flag is already set, the stored timestamp is
                                        // left as is, so a repeated success does not extend the
                                        // 30-minute window.
                                        if (!FeatureFlags.isNotifyEnabled) {
                                            FeatureFlags.isNotifyEnabled = true;
                                            SharedPrefs.putLong(AppManager.getInstance().getApp(),
                                                    "course", "last_update_cookie",
                                                    System.currentTimeMillis());
                                        }
                                        if (!FeatureFlags.isNotifyEnabled) {
                                            FeatureFlags.isNotifyEnabled = true;
                                            SharedPrefs.putLong(AppManager.getInstance().getApp(), "course",
                                                    "last_update_cookie", System.currentTimeMillis());
                                        }
                                        fetchCourse(course, result, owner);
                                    } else {
                                        postResult(course, result, cookieResult);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    postResult(course, result, cookieResult);
                                }
                            } else {
                                cookieResult.setRawData(response.body());
                                postResult(course, result, cookieResult);
                            }
                        } else {
                            postResult(course, result, cookieResult);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable error) {
                        // Status stays 0, so the cache fallback runs with the error's message.
                        cookieResult.setMessage(error.getMessage());
                        postResult(course, result, cookieResult);
                    }
                });
    }

}
