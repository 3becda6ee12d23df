/*
 * Sends network requests about live sessions and course data through CourseApi. observeUserInfo
 * and observeCourse start requests whose LiveData is observed with a NoopObserver tied to the
 * owner, and they return nothing to the caller. fetchLastLive parses its raw reply by hand into a
 * LastLive and posts it to a new LiveData, while fetchLiveResult hands back the API's own LiveData
 * unchanged. Callers share one lazily created instance through getInstance.
 */
package app.home.popup;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.Model.LastLive;
import com.elnoren.study.account.AccountManager;

import app.course.repository.NoopObserver;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import course.api.CourseApi;
import json.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LastLiveRepository {
    public static LastLiveRepository instance;

    /**
     * The instance is created on the first call. The null check is repeated inside the class lock
     * so that two threads racing here construct only one instance.
     */
    public static LastLiveRepository getInstance() {
        if (instance == null) {
            synchronized (LastLiveRepository.class) {
                if (instance == null) {
                    instance = new LastLiveRepository();
                }
            }
        }
        return instance;
    }

    private String buildSignature(String puid, String time) {
        // The time comes first, then puid, and the digest of the joined text is the signature.
        // Swapping the order would produce a different digest.
        String s = time + puid + "";
        return BookUtils.digest(s);
    }

    public void observeUserInfo(LifecycleOwner owner, String timestamp) {
        // Returns before reading the account when the user is a guest, so no request is sent.
        if (AccountManager.getInstance().isGuest()) return;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String origin = buildSignature(puid, timestamp);
        // The digest is sent upper-cased, and the same timestamp goes out alongside it in the
        // request.
        String signature = origin.toUpperCase();
        CourseApi api = ApiClients.createRequest("http://data.api.example/").create(CourseApi.class);
        api.getTab(puid, timestamp, signature).observe(owner, new NoopObserver<>());
    }

    public void observeCourse(LifecycleOwner owner, String courseId) {
        // An empty course id sends no request.
        if (StringUtils3.isEmpty(courseId)) return;
        CourseApi api = ApiClients.createRequest("https://app.api.example/").create(CourseApi.class);
        api.overSynClassroom(courseId).observe(owner, new NoopObserver<>());
    }

    public LiveData<LastLive> fetchLastLive() {
        MutableLiveData<LastLive> result = new MutableLiveData<>();
        new RequestBuilder<LastLive>()
                .withConverter(new ResponseConverter<LastLive>() {
                    @Override
                    public LastLive convert(ResponseBody body) throws IOException {
                        String r = body.string();
                        LastLive lastLive = new LastLive();
                        JSONObject object;
                        try {
                            object = new JSONObject(r);
                            // optInt gives 0 when result is missing or not a number. Such replies
                            // yield a LastLive with result 0 and no data.
                            int code = object.optInt("result");
                            lastLive.setResult(code);
                            if (code == 1) {
                                String data = object.optString("data");
                                lastLive.setLiveParamsStr(data);
                                // Only a non-blank data string is parsed into LiveParams. A blank
                                // string is still stored, but liveParams stays unset.
                                if (CommonUtils2.isNotBlank(data)) {
                                    LiveParams liveParams = JsonParser.getInstance().fromJson(data, LiveParams.class);
                                    lastLive.setLiveParams(liveParams);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON does not fail the call. The converter still returns a
                            // LastLive, possibly with nothing set.
                            e.printStackTrace();
                        }
                        return lastLive;
                    }
                }).build(ApiClients.ClientHolder.defaultClient, "https://live.api.example/")
                .create(CourseApi.class)
                .getLastLive()
                .enqueue(new Callback<LastLive>() {
                    @Override
                    public void onResponse(Call<LastLive> call, Response<LastLive> response) {
                        // postValue is used because this callback may run off the main thread.
                        // Unsuccessful responses and failures post nothing, so observers never
                        // receive a value.
                        if (response != null && response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<LastLive> call, Throwable t) {

                    }
                });
        // Returned before the request completes. The value arrives later through postValue.
        return result;
    }

    public LiveData<Resource2<String>> fetchLiveResult() {
        CourseApi api = ApiClients.createRequest("https://app.api.example/").create(CourseApi.class);
        return api.getLiveResult();
    }
}
