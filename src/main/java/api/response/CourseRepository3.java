/*
 * Builds course-related network requests and returns each as LiveData of Resource2. Each loader
 * puts a VerifyBodyParser subclass on a RequestBuilder to turn the response text into a typed
 * model, using either Gson with a TypeToken or the shared CourseDataParser in the api field. The
 * anonymous parsers reach that parser through the static getApi accessor. Callers obtain the
 * singleton from getInstance and supply a LifecycleOwner and VerifyCallback, which are handed to
 * the parser. reportStatus is fire-and-forget: it enqueues a Retrofit call and only logs the
 * outcome, while authority loading is delegated to CourseRepository2.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.fanzhou.to.TDataList;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.course.chapter.url.CourseService;
import app.api.DomainSwitcher;
import app.api.ApiUrls2;
import app.course.api.CourseUrlBuilder;
import app.course.repository.CourseRepository2;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import com.google.gson.reflect.TypeToken;
import json.gson.GsonProvider;
import course.api.CourseApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public class CourseRepository3 {
    /**
     * One parser serves every parse callback below. The callbacks read it through getApi when a
     * response arrives, not when the request is built, so replacing this field also changes how
     * in-flight requests are parsed.
     */
    public CourseDataParser api = new CourseDataParser();
    public static volatile CourseRepository3 instance;

    /**
     * Used from the anonymous parser subclasses, which pass CourseRepository3.this. A null
     * argument throws NullPointerException.
     */
    public static CourseDataParser getApi(CourseRepository3 instance) {
        return instance.api;
    }

    /**
     * Double-checked creation of the single instance; the field is public and volatile, so it
     * can also be set directly.
     */
    public static CourseRepository3 getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one. Volatile ensures other threads see a
        // fully constructed object.
        if (instance == null) {
            synchronized (CourseRepository3.class) {
                if (instance == null) {
                    instance = new CourseRepository3();
                }
            }
        }
        return instance;
    }

    /**
     * Sends url and the literal "json" to CourseService.loadUnits, with the client based on
     * ServerUrls.mooc2AnsUrl, and parses the body into TDataList<CourseUnit>.
     */
    public LiveData<Resource2<TDataList<CourseUnit>>> loadUnits(String url, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        RequestBuilder<TDataList<CourseUnit>> builder = new RequestBuilder<>();
        builder.setParser(new VerifyBodyParser<TDataList<CourseUnit>>(AppManager.getInstance().getApp(), lifecycleOwner, callback) {
            @Override
            public TDataList<CourseUnit> parseText(String text) throws IOException {
                // The anonymous TypeToken subclass keeps the full generic type
                // TDataList<CourseUnit>, which a plain class literal would lose to erasure.
                return GsonProvider.fromJson(text,  new TypeToken<TDataList<CourseUnit>>(){}.getType());
            }
        });
        return builder.setClient(ApiClients.Config.DEFAULT, ServerUrls.mooc2AnsUrl).create(CourseService.class).loadUnits(url, "json");
    }




    /**
     * The request URL comes from CourseUrlBuilder.courseUrl(context, caoPaper, loadUrl) and goes
     * to the mooc1ApiUrl client. The body is parsed by the shared
     * CourseDataParser.parseCourseData.
     */
    public LiveData<Resource2<Data<Course>>> loadCourse(Context context, String loadUrl, String caoPaper, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        String url = CourseUrlBuilder.courseUrl(context, caoPaper, loadUrl);
        RequestBuilder<Data<Course>> builder = new RequestBuilder<>();
        builder.setParser(new VerifyBodyParser<Data<Course>>(AppManager.getInstance().getApp(), lifecycleOwner, callback) {
            @Override
            public Data<Course> parseText(String text) throws IOException {
                return getApi(CourseRepository3.this).parseCourseData(text);
            }
        });
        return builder.setClient(ApiClients.Config.DEFAULT, ServerUrls.mooc1ApiUrl).create(CourseService.class).loadCourse(url);
    }

    /**
     * Same client, service call and parser as loadCourse. The only difference is that the URL is
     * built by CourseUrlBuilder.courseClazzUrl, and the builder calls are chained instead of held
     * in a local.
     */
    public LiveData<Resource2<Data<Course>>> loadCachedCourse(Context context, String loadUrl, String caoPaper, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        String url = CourseUrlBuilder.courseClazzUrl(context, caoPaper, loadUrl);
        return new RequestBuilder<Data<Course>>().setParser(new VerifyBodyParser<Data<Course>>(AppManager.getInstance().getApp(), lifecycleOwner, callback) {
            @Override
            public Data<Course> parseText(String text) throws IOException {
                return getApi(CourseRepository3.this).parseCourseData(text);
            }
        }).setClient(ApiClients.Config.DEFAULT, ServerUrls.mooc1ApiUrl).create(CourseService.class).loadCourse(url);
    }


    /**
     * Passes loadUrl, enc and the literal "1" to CourseApi.loadBaseResponse against mooc1ApiUrl,
     * and parses the body with Gson into CourseBaseResponse.
     */
    public LiveData<Resource2<CourseBaseResponse>> loadBaseResponse(String loadUrl, String enc, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        RequestBuilder<CourseBaseResponse> builder = new RequestBuilder<>();
        builder.setParser(new VerifyBodyParser<CourseBaseResponse>(AppManager.getInstance().getApp(), lifecycleOwner, callback) {
            @Override
            public CourseBaseResponse parseText(String text) throws IOException {
                return GsonProvider.fromJson(text, new TypeToken<CourseBaseResponse>(){}.getType());
            }
        });
        return builder.setClient(ApiClients.Config.DEFAULT, ServerUrls.mooc1ApiUrl).create(CourseApi.class).loadBaseResponse(loadUrl, enc, "1");
    }

    public void reportStatus(String fid, int status, String cpi, String msg) {
        // An empty cpi is replaced by the current account's fid. The current account is
        // dereferenced here and again for the puid, so it must exist when this is called.
        cpi = StringUtils3.isEmpty(cpi) ? AccountManager.getInstance().getCurrentAccount().getFid(): cpi;
        // customUrl is true when DomainSwitcher has a domain for cpi. Concatenating it with ""
        // sends it as the text "true" or "false".
        boolean customUrl = DomainSwitcher.getDomain(cpi) != null;
        // This uses its own client on a fixed base URL instead of ServerUrls. The call is queued
        // asynchronously and the method returns at once, so the caller never learns the outcome.
        ApiClients.createRequest("https://mobilelearn.elnoren.com/")
                .create(CourseApi.class)
                .reportStatus(cpi, fid, AccountManager.getInstance().getCurrentAccount().getPuid(), customUrl + "", status, msg)
                .enqueue(new Callback<Result>() {
                    // Both callbacks only log; the response body is not read.
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        Logger.debug("", "");
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable e) {
                        Logger.debug("", e.getMessage());
                    }
                });
    }

    /**
     * The URL comes from ApiUrls2.getQrCodeUrl(fid) and is fetched through
     * CourseApi.fetchQrCodeLive. The body is parsed by CourseDataParser.parseQrCode.
     */
    public LiveData<Resource2<CourseQrCode>> loadQrCode(String fid, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        String qrCodeUrl = ApiUrls2.getQrCodeUrl(fid);
        RequestBuilder<CourseQrCode> builder = new RequestBuilder<>();
        builder.setParser(new VerifyBodyParser<CourseQrCode>(AppManager.getInstance().getApp(), lifecycleOwner, callback) {
            @Override
            public CourseQrCode parseText(String text) throws IOException {
                return getApi(CourseRepository3.this).parseQrCode(text);
            }
        });
        return builder.setClient(ApiClients.Config.DEFAULT, ServerUrls.mooc1ApiUrl).create(CourseApi.class).fetchQrCodeLive(qrCodeUrl);
    }

    /**
     * Delegates to CourseRepository2's singleton and forwards only authorityUrl, lifecycleOwner
     * and callback. Unlike the other loaders, the LiveData carries CourseAuthority directly,
     * without a Resource2 wrapper.
     */
    public LiveData<CourseAuthority> loadAuthority(Context context, String authorityUrl, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        return CourseRepository2.getInstance().fetchAuthority(authorityUrl, lifecycleOwner, callback);
    }

    /**
     * Builds the URL with ApiUrls.renwuAttendUrl(aid) and parses the body with
     * CourseDataParser.parseStatus into a Result.
     */
    public LiveData<Resource2<Result>> loadResult(String aid, LifecycleOwner lifecycleOwner, VerifyCallback callback) {
        String url = ApiUrls.renwuAttendUrl(aid);
        RequestBuilder<Result> builder = new RequestBuilder<>();
        builder.setParser(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), lifecycleOwner, callback) {
            @Override
            public Result parseText(String text) throws IOException {
                return getApi(CourseRepository3.this).parseStatus(text);
            }
        });
        return builder.setClient(ApiClients.Config.DEFAULT, ServerUrls.mooc1ApiUrl).create(CourseApi.class).fetchResult(url);
    }




    /**
     * Fetches the body of ApiUrls.cookiesUrl(course.fid) as a raw string through a client from
     * ApiClients.createRequest. No VerifyBodyParser is involved, so no LifecycleOwner or callback
     * is needed, but course must be non-null.
     */
    public LiveData<Resource2<String>> loadPublicCookie(Course course) {
        String api = ApiUrls.cookiesUrl(course.fid);
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie出错");
        return ApiClients.createRequest("https://passport2.elnoren.com/")
                .create(CourseApi.class)
                .fetchStringLive(api);
    }

    /**
     * Same raw-string fetch as loadPublicCookie, but the URL comes from ApiUrls.cookieUrl() and
     * needs no argument.
     */
    public LiveData<Resource2<String>> loadCookieCode() {
        String api = ApiUrls.cookieUrl();
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证公网cookie出错");
        return ApiClients.createRequest("https://passport2.elnoren.com/")
                .create(CourseApi.class)
                .fetchStringLive(api);
    }
}
