/*
 * Issues mission and task requests and hands back LiveData of Resource2<Result>. Each method
 * creates an anonymous converter that reads the body as text and passes it to one method of the
 * shared MissionResponseParser. The request then goes through RequestBuilder, CourseApi and the
 * default client. fetchMissionByKey and postMissionForm use ServerUrls.mooc1ApiUrl as base, and
 * the other six methods use a fixed base address. The three methods fetchMissionStatus,
 * fetchMissionByKey and fetchMissionByType, plus fetchMissionDetail, are GET calls through
 * fetchResultNotice; the four that take a params map POST them through postResultByUrl. One
 * repository is shared through getInstance.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.fanzhou.loader.Result;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import course.api.CourseApi;
import course.api.CourseUrls;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class MissionRepository2 {
    public static MissionRepository2 instance;
    /**
     * The single parser whose methods every converter in this repository calls.
     */
    public final MissionResponseParser parser;
    public MissionRepository2() {
        parser = new MissionResponseParser();
    }

    /**
     * The double null check keeps creation to one instance: threads that have already seen a
     * non-null instance skip the lock, and the check under the lock stops a second instance from
     * being built.
     */
    public static MissionRepository2 getInstance() {
        if (instance == null) {
            synchronized (MissionRepository2.class) {
                if (instance == null) {
                    instance = new MissionRepository2();
                }
            }
        }
        return instance;
    }

    /**
     * attendUrl is used exactly as given. parseMissionStatus reads the top-level "status" and
     * "messages" fields, and on status 1 maps the whole body to a MissionTask.
     */
    public LiveData<Resource2<Result>> fetchMissionStatus(String attendUrl) {
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                // Calls the parser of the enclosing repository from inside the anonymous
                // converter.
                return MissionRepository2.this.parser.parseMissionStatus(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, "https://campus-api.example/")
                .create(CourseApi.class).fetchResultNotice(attendUrl);
    }

    /**
     * The URL is built from userId and attendKey by CourseUrls.knowledgeUrl. parseEditorData wraps
     * the reply as TData with a list of EditorDataInfo.
     */
    public LiveData<Resource2<Result>> fetchMissionByKey(String userId, String attendKey) {
        String attendGetUrl = CourseUrls.knowledgeUrl(userId, attendKey);

        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseEditorData(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResultNotice(attendGetUrl);
    }

    /**
     * type 1 chooses the group-answer URL, and any other value chooses renwuAttendUrl. The
     * converter captures the same type, so parseMissionByType reads the "result"/"data" shape for
     * 1 and the "status"/"messages" shape for any other value, keeping URL and parsing matched.
     */
    public LiveData<Resource2<Result>> fetchMissionByType(int type, String attendKey) {
        String attendGetUrl;
        if (type == 1) {
            attendGetUrl = ApiUrls.groupAnswerRenwuUrl(attendKey);
        } else {
            attendGetUrl = ApiUrls.renwuAttendUrl(attendKey);
        }
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseMissionByType(type, responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, "https://campus-api.example/")
                .create(CourseApi.class).fetchResultNotice(attendGetUrl);
    }

    /**
     * parseMissionTask maps the reply's "data" field to a MissionTask, and only when the result
     * code is 1.
     */
    public LiveData<Resource2<Result>> fetchMissionDetail(String attendUrl) {
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseMissionTask(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, "https://campus-api.example/")
                .create(CourseApi.class).fetchResultNotice(attendUrl);
    }

    /**
     * 提交表单
     */
    public LiveData<Resource2<Result>> postMissionForm(String saveUrl, HashMap<String, Object> params) {
        // Posts params to saveUrl. parseSaveResult turns the boolean "status" into 1 or 0 and
        // replaces the message with fixed texts.
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseSaveResult(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .postResultByUrl(saveUrl, params);
    }

    public LiveData<Resource2<Result>> fetchGroupActive(String actionUrl, HashMap<String, Object> params) {
        // Posts params to actionUrl. On result code 1, parseGroupActive turns the "data" object
        // into GroupActiveData.
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseGroupActive(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, "https://campus-api.example/")
                .create(CourseApi.class)
                .postResultByUrl(actionUrl, params);
    }

    /**
     * 请求 具有 result 状态码结果的 做统一的处理方式
     */
    public LiveData<Resource2<Result>> fetchSimpleStatus(String actionUrl, HashMap<String, Object> params) {
        // For endpoints that answer with a "result" code: parseSimpleResult gives status 1 with
        // "msg", or status 0 with "errorMsg".
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseSimpleResult(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, "https://campus-api.example/")
                .create(CourseApi.class)
                .postResultByUrl(actionUrl, params);
    }

    /**
     * 提交链接 具有 status 状态码的结果的
     */
    public LiveData<Resource2<Result>> fetchSaveStatus(String actionUrl, HashMap<String, Object> params) {
        // For endpoints that answer with a "status" code: parseStatusResult copies "messages" in
        // both cases and sets status 1 only when the code is 1.
        RequestBuilder<Result> builder = new RequestBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return MissionRepository2.this.parser.parseStatusResult(responseBody.string());
            }
        };
        builder = builder.withConverter(converter);
        return builder.withClient(ApiClients.ClientHolder.defaultClient, "https://campus-api.example/")
                .create(CourseApi.class)
                .postResultByUrl(actionUrl, params);
    }
}
