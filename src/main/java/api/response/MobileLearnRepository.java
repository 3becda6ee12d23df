/*
 * Sends learning-activity requests and converts each reply with one shared
 * DiscussionResponseParser. Every method builds a new RequestBuilder on the default client. Its
 * ResponseConverter reads the whole body as text and hands it to a single parser method. The
 * methods differ only in the API call, the parser method and the base address, and
 * fetchStudyStatus uses a different host from the rest. Callers pass the full path and, for posts,
 * a parameter map.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.Result;

import app.network.ApiClients;
import app.network.NetResource;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import course.api.MobileStudyApi;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class MobileLearnRepository {

    /**
     * Final and created with the repository, so every converter made by this instance shares the
     * same parser.
     */
    public final DiscussionResponseParser api = new DiscussionResponseParser();

    public static MobileLearnRepository instance;

    public static MobileLearnRepository getInstance() {
        if (instance == null) {
            synchronized (MobileLearnRepository.class) {
                if (instance == null) {
                    instance = new MobileLearnRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Issues getActiveInfo for the given URL and maps the reply with parseDiscussionDetailAlt.
     */
    public LiveData<NetResource<Result>> fetchCourseInfo(String finalUrl) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseDiscussionDetailAlt(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "https://mobilelearn.example/").create(MobileStudyApi.class).getActiveInfo(finalUrl);
    }

    /**
     * The argument is used as the request path for fetchResultNotice. The reply goes through
     * parseDiscussionDetail rather than the Alt variant used by fetchCourseInfo.
     */
    public LiveData<NetResource<Result>> fetchTaskList(String result) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseDiscussionDetail(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "https://mobilelearn.example/")
                .create(MobileStudyApi.class).fetchResultNotice(result);
    }

    /**
     * Posts the map to the given URL and returns parseSimpleResult's view of the reply.
     * postParamsRaw and postParamsStatus make the same postResultByUrl call and differ only in the
     * parser.
     */
    public LiveData<NetResource<Result>> postParamsPlain(String publishTaskContextUrl, HashMap<String, Object> paramsMap) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseSimpleResult(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "https://mobilelearn.example/")
                .create(MobileStudyApi.class).postResultByUrl(publishTaskContextUrl, paramsMap);
    }

    /**
     * Calls endActive on its own base host, while fetchStatus calls restartActive on the shared
     * host. Both map replies with parseSimpleStatus.
     */
    public LiveData<NetResource<Result>> fetchStudyStatus(String url) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseSimpleStatus(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "http://study-api.example/")
                .create(MobileStudyApi.class).endActive(url);
    }

    public LiveData<NetResource<Result>> fetchStatus(String url) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseSimpleStatus(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "https://mobilelearn.example/")
                .create(MobileStudyApi.class).restartActive(url);
    }

    /**
     * Same post as postParamsPlain, but the reply is parsed by parseClassTask.
     */
    public LiveData<NetResource<Result>> postParamsRaw(String url, HashMap<String, Object> stringObjectHashMap) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseClassTask(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "https://mobilelearn.example/")
                .create(MobileStudyApi.class).postResultByUrl(url, stringObjectHashMap);
    }

    /**
     * Same post again, reading only the status through parseSimpleStatus.
     */
    public LiveData<NetResource<Result>> postParamsStatus(String url, HashMap<String, Object> paramsMap) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return api.parseSimpleStatus(body.string());
            }
        }).baseUrl(ApiClients.Defaults.client, "https://mobilelearn.example/")
                .create(MobileStudyApi.class).postResultByUrl(url, paramsMap);
    }


}
