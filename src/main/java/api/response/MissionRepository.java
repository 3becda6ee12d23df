/*
 * Lazily created singleton that sends task requests to a fixed mobile learning host with the
 * default client. getMissionLib fetches by task active id, and postMission posts a parameter map
 * to a URL the caller supplies. Both install the same converter, which reads the body text once
 * and hands it to the shared MissionLibParser, so both results follow that parser's status and
 * message rules.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.Result;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import course.api.CourseApi;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class MissionRepository {
    public static MissionRepository instance;
    /**
     * Shared by both converters; MissionLibParser has no fields, so one instance can parse every
     * response.
     */
    public final MissionLibParser parser = new MissionLibParser();

    /**
     * Same double-checked lazy creation as CourseChatRepository.getInstance.
     */
    public static MissionRepository getInstance() {
        if (instance == null) {
            synchronized (MissionRepository.class) {
                if (instance == null) {
                    instance = new MissionRepository();
                }
            }
        }
        return instance;
    }


    public LiveData<Resource2<Result>> getMissionLib(String taskActiveId) {
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parse(responseBody.string());
            }
        }).withClient(ApiClients.Client.defaultClient, "https://mobilelearn.learnhub.example/")
                .create(CourseApi.class)
                .fetchResultNotice(taskActiveId);
    }

    /**
     * url and requestParams are passed straight to postResultByUrl, and the response goes through
     * the same parser as getMissionLib.
     */
    public LiveData<Resource2<Result>> postMission(HashMap<String, Object> requestParams, String url) {
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parse(responseBody.string());
            }
        }).withClient(ApiClients.Client.defaultClient, "https://mobilelearn.learnhub.example/")
                .create(CourseApi.class)
                .postResultByUrl(url, requestParams);
    }

}
