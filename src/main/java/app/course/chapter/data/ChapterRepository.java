/*
 * Wraps each chapter-screen server call as LiveData of Resource2 holding a parsed value. Every
 * method builds one RequestBuilder chain in the same order: a converter, then an HTTP client with
 * a base URL, then createService(CourseService.class), then one endpoint method that receives the
 * URL, command or query map. Most converters extend VerifyBodyParser, which is given the context,
 * lifecycle owner and verify callback and passes the body text to parseText. loadSimpleData
 * instead reads the ResponseBody itself. All parsing goes to the one ResponseParser held in a
 * field, so this class does no JSON work of its own.
 */
package app.course.chapter.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.SimpleData;

import app.course.chapter.url.CourseService;
import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.net.http2.QueryStrings;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 章节相关数据仓库
 */
public class ChapterRepository {

    /**
     * Passed to every VerifyBodyParser built here and kept for the repository's lifetime.
     */
    public Context context;
    /**
     * One parser shared by every converter this repository creates; it has no fields, so one
     * instance serves all requests.
     */
    public ResponseParser parser;

    public ChapterRepository(Context context) {
        this.context = context;
        this.parser = new ResponseParser();
    }

    /**
     * 加载课程（带章节）
     */
    public LiveData<Resource2<Course2>> loadCourseWithChapters(String url,
                                                                LifecycleOwner owner,
                                                                VerifyCallback callback) {
        // The caller supplies the full request URL. Only the parser fixes the expected shape: a
        // class record with its course nested inside, the layout UrlBuilder.getCourseInfoUrl(true)
        // asks for.
        return new RequestBuilder<Course2>()
                .setConverter(new VerifyBodyParser<Course2>(context, owner, callback) {
                    @Override
                    public Course2 parseText(String body) throws IOException {
                        // Yields null for an empty body, an empty data array or any parse
                        // exception, so the value inside Resource2 may be null.
                        return parser.parseCourseWithChapters(body);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .getCourse(url);
    }
    /**
     * 加载课程（带班级）
     */
    public LiveData<Resource2<Course2>> loadCourseWithClazz(String url,
                                                             LifecycleOwner owner,
                                                             VerifyCallback callback) {
        // Same endpoint and base as loadCourseWithChapters; only the parser differs. It expects a
        // course record with its class list nested inside, the layout getCourseInfoUrl(false) asks
        // for.
        return new RequestBuilder<Course2>()
                .setConverter(new VerifyBodyParser<Course2>(context, owner, callback) {
                    @Override
                    public Course2 parseText(String body) throws IOException {
                        return parser.parseCourseWithClazz(body);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .getCourse(url);
    }


    /**
     * 请求状态，解析时总返回 true
     */
    public LiveData<Resource2<Boolean>> loadStatusFlag(String url,
                                                       LifecycleOwner owner,
                                                       VerifyCallback callback) {
        return new RequestBuilder<Boolean>()
                .setConverter(new VerifyBodyParser<Boolean>(context, owner, callback) {
                    @Override
                    public Boolean parseText(String body) throws IOException {
                        // The body is never read, so true is produced whenever parseText is
                        // reached; this converter never returns false.
                        return true;
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .checkPermission(url);
    }

    /**
     * 加载操作结果标志
     */
    public LiveData<Resource2<Boolean>> loadToggleFlag(String url, LifecycleOwner owner, VerifyCallback callback) {
        // Same pattern as loadStatusFlag, but against ServerUrls.moocUrl and the checkEnabled
        // endpoint.
        return new RequestBuilder<Boolean>()
                .setConverter(new VerifyBodyParser<Boolean>(context, owner, callback) {
                    @Override
                    public Boolean parseText(String body) throws IOException {
                        return true;
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.moocUrl)
                .createService(CourseService.class)
                .checkEnabled(url);
    }

    /**
     * 加载班级内学生信息
     */
    public LiveData<Resource2<StudentInClazzResult>> loadStudentInClazz(String puid,
                                                                       String personId,
                                                                       String courseId,
                                                                       String clazzId,
                                                                       LifecycleOwner owner,
                                                                       VerifyCallback callback) {
        // personId is added only when non-empty. Example: courseId 12, clazzId 34, puid 56 and no
        // personId give
        // gas/clazzperson?courseid=12&clazzid=34&userid=56&view=json&fields=clazzid,clazzname
        // after mooc1ApiUrl. String.format inserts the values as given, without URL encoding.
        String url = CommonUtils2.isEmpty(personId) ?
                String.format(ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,clazzname",
                        courseId, clazzId, puid) :
                String.format(ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s&view=json&fields=clazzid,clazzname",
                        courseId, clazzId, puid, personId);
        
        return new RequestBuilder<StudentInClazzResult>()
                .setConverter(new VerifyBodyParser<StudentInClazzResult>(context, owner, callback) {
                    @Override
                    public StudentInClazzResult parseText(String body) throws IOException {
                        // clazzId is captured so the parser can fall back to it: with an empty
                        // body and a non-empty clazzId, the result still reports status 1 with
                        // that id.
                        return parser.parseStudentInClazz(body, clazzId);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .getStudentInClazz(url);
    }

    /**
     * 加载原始文本响应
     */
    public LiveData<Resource2<String>> loadRawText(String url, String cmd, LifecycleOwner owner, VerifyCallback callback) {
        // Here the caller's url becomes the client's base and cmd is the endpoint argument; the
        // body text is returned unchanged.
        return new RequestBuilder<String>()
                .setConverter(new VerifyBodyParser<String>(context, owner, callback) {
                    @Override
                    public String parseText(String body) throws IOException {
                        return body;
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, url)
                .createService(CourseService.class)
                .getStringResult(cmd);
    }

    /**
     * 加载课程权限列表
     */
    public LiveData<Resource2<List<CourseAuthority>>> loadCourseAuthorities(String courseId,
                                                                            String personId,
                                                                            LifecycleOwner owner,
                                                                            VerifyCallback callback) {
        // Query keys are sent exactly as spelled, including the mixed-case personId.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("personId", personId);
        params.put("fields", "discuss");
        // Only this method uses defaultClient; every other request here goes through
        // interceptedClient.
        return new RequestBuilder<List<CourseAuthority>>()
                .setConverter(new VerifyBodyParser<List<CourseAuthority>>(context, owner, callback) {
                    @Override
                    public List<CourseAuthority> parseText(String body) throws IOException {
                        // Returns an empty list when the response has no data array, and null for
                        // an empty body or malformed JSON.
                        return parser.parseAuthorities(body);
                    }
                })
                .setClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .getCourseAuthorityByMap(params);
    }

    /**
     * 批量加载知识点状态（解锁/作业/点击）
     */
    public LiveData<Resource2<List<Knowledge2>>> loadKnowledgeStatus(String clazzId,
                                                                     String classId,
                                                                     List<Knowledge2> knowledgeList,
                                                                     String source,
                                                                     LifecycleOwner owner,
                                                                     VerifyCallback callback) {
        // UrlBuilder uses the same flag to swap moocUrl for mooc1ApiUrl, so both base choices stay
        // in step.
        String base = FeatureFlags.isEnabledByDefault ? ServerUrls.mooc1ApiUrl : ServerUrls.moocUrl;
        
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid is sent as an empty userid rather than null.
        puid = QueryStrings.isBlank(puid) ? "" : puid;
        
        StringBuilder knIds = new StringBuilder();
        // Ids are joined with commas and null entries are skipped. Example: ids a and b give
        // "a,b," and the trailing comma is then removed. An empty list leaves an empty string, and
        // the deletion is skipped because the length is 0.
        for (Knowledge2 kn : knowledgeList) {
            if (kn != null) {
                knIds.append(kn.id).append(",");
            }
        }
        if (knIds.length() > 0) knIds.deleteCharAt(knIds.length() - 1);
        
        Map<String, String> map = new HashMap<>();
        map.put("userid", puid);
        // The clazzId parameter is sent as courseid and classId as clazzid.
        map.put("courseid", clazzId);
        // cpi is left out entirely when source is blank.
        if (!QueryStrings.isBlank(source)) map.put("cpi", source);
        map.put("clazzid", classId);
        // Current epoch milliseconds, so each call sends a different query string.
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("nodes", knIds.toString());
        map.put("view", "json");
        
        return new RequestBuilder<List<Knowledge2>>()
                .setConverter(new VerifyBodyParser<List<Knowledge2>>(context, owner, callback) {
                    @Override
                    public List<Knowledge2> parseText(String body) throws IOException {
                        // Writes counts onto the same Knowledge2 objects the caller passed and
                        // returns that list. The caller's items therefore change in place once the
                        // response arrives.
                        return parser.fillKnowledgeStatus(body, knowledgeList);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, base)
                .createService(CourseService.class)
                .getKnowledgeNodes(map);
    }

    /**
     * 加载单个知识点信息
     */
    public LiveData<Resource2<Knowledge2>> loadKnowledge(String url, LifecycleOwner owner, VerifyCallback callback) {
        return new RequestBuilder<Knowledge2>()
                .setConverter(new VerifyBodyParser<Knowledge2>(context, owner, callback) {
                    @Override
                    public Knowledge2 parseText(String body) throws IOException {
                        // Returns null when the response has no data entries or fails to parse.
                        return parser.parseKnowledge(body);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .getKnowledge(url);
    }

    /**
     * 检查章节是否解锁
     */
    public LiveData<Resource2<Boolean>> loadChapterUnlocked(String url,
                                                            String knowledgeId,
                                                            LifecycleOwner owner,
                                                            VerifyCallback callback) {
        return new RequestBuilder<Boolean>()
                .setConverter(new VerifyBodyParser<Boolean>(context, owner, callback) {
                    @Override
                    public Boolean parseText(String body) throws IOException {
                        // knowledgeId is captured and used as the key into the response's
                        // top-level object.
                        return parser.isChapterUnlocked(body, knowledgeId);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.moocUrl)
                .createService(CourseService.class)
                .checkFinished(url);
    }

    /**
     * Takes no owner or callback, so no VerifyBodyParser is involved; the converter reads the body
     * itself.
     */
    public LiveData<Resource2<SimpleData>> loadSimpleData(String url) {
        return new RequestBuilder<SimpleData>()
                .setConverter(new ResponseConverter<SimpleData>() {
                    @Override
                    public SimpleData convert(ResponseBody body) throws IOException {
                        // ResponseBody.string() reads and consumes the whole body, so it is called
                        // once and the text is kept in data.
                        String data = body.string();
                        return parser.parseSimpleData(data);
                    }
                })
                .setClient(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .createService(CourseService.class)
                .getSimpleData(url);
    }
}
