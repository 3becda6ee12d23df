/*
 * Lazily created singleton that builds course-related requests and returns each one as LiveData of
 * Resource2. Every method chains a RequestBuilder: it installs a converter, picks a client and
 * base URL, creates an API interface and calls one method on it with a URL or parameters. The
 * converter bodies all delegate to the shared CourseResponseParser2, so this class only decides
 * which endpoint, client and parse routine go together. Methods that take a LifecycleOwner and
 * VerifyCallback wrap parsing in VerifyBodyParser; the others use a plain ResponseConverter that
 * reads the body text directly.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.note.TListData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;

import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.misavio.json.JsonBeanParser;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.resource.table.CourseResourceCache;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.course.api.ActivityApi;
import course.api.CourseUrls;
import app.net.http2.StringUtils3;
import course.api.CourseApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class CourseRepository2 {

    /**
     * Volatile, like ClazzCacheRepository's instance, so the double-checked lock here only hands
     * out a fully constructed repository.
     */
    private static volatile CourseRepository2 instance;
    /**
     * Resource cache obtained once in the constructor, using the application held by AppManager.
     */
    private CourseResourceCache apiClient;
    /**
     * Parser shared by every converter in this class. Each anonymous converter captures this
     * repository and calls exactly one of the parser's methods.
     */
    private CourseResponseParser2 api;

    public CourseRepository2() {
        api = new CourseResponseParser2();
        apiClient = CourseResourceCache.getInstance(AppManager.getInstance().getApp());
    }

    /**
     * The outer null check skips locking once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each building an instance.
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

    /**
     * Builds a gas course URL that asks only for the listed fields, including knowledge nodes with
     * their own nested field list, and parses the reply with parseCourse. For courseId "42" and an
     * empty personId the query becomes course?id=42&fields=...&view=json. A non-empty personId
     * adds &personid= directly after the id.
     */
    public LiveData<Resource2<Course>> loadCourse(String courseId, String personId,
                                                  LifecycleOwner owner,
                                                  VerifyCallback callback) {
        StringBuilder url = new StringBuilder(ApiUrls.gasBaseUrl)
                .append("course?id=")
                .append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            url.append("&personid=").append(personId);
        }
        url.append("&fields=")
                .append("id,name,bulletformat," +
                        "mappingcourseid," +
                        "imageurl," +
                        "teacherfactor," +
                        "unfinishedJobcount,jobcount," +
                        "state," +
                        "knowledge" +
                        ".fields(id,name,indexOrder,parentnodeid,status,layer,label,jobcount)");
        url.append("&view=json");
        // When the flag is set, the first moocUrl.length() characters of the built URL are
        // overwritten with mooc1ApiUrl. The swap therefore relies on the URL beginning with a
        // prefix of exactly that length.
        if (FeatureFlags.isEnabledByDefault) {
            url.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }

        // VerifyBodyParser is given the application, the owner and the callback. Its parseText
        // hands the body text to parseCourse, and the resulting Course becomes the Resource2 data.
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Course>(AppManager.getInstance().getApp(),
                        owner, callback) {
                    @Override
                    public Course parseText(String text) throws IOException {
                        return api.parseCourse(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ActivityApi.class)
                .getCourse(url.toString());
    }

    /**
     * Builds the knowledge URL through CourseUrls, uses the mooc2Ans base URL instead of mooc1,
     * and parses with parseCourseWithChapters. Its VerifyBodyParser is built without the
     * application argument that the other verified calls pass.
     */
    public LiveData<Resource2<Course>> loadCourseForClazz(String clazzId, String courseId,
                                                          String personId,
                                                          LifecycleOwner owner,
                                                          VerifyCallback callback) {
        String url = CourseUrls.getKnowledgeUrl(clazzId, courseId, personId);

        return new RequestBuilder()
                .converter(new VerifyBodyParser<Course>(owner, callback) {
                    @Override
                    public Course parseText(String text) throws IOException {
                        return api.parseCourseWithChapters(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc2AnsUrl)
                .create(ActivityApi.class)
                .getCourse(url);
    }

    public LiveData<Resource2<Knowledge>> loadKnowledge(String courseId, String chapterId,
                                                        LifecycleOwner owner,
                                                        VerifyCallback callback) {
        // The format arguments are positional: chapterId fills id and courseId fills courseid, so
        // swapping them would request the wrong node.
        String url = String.format(ServerUrls.mooc1ApiUrl +
                        "gas/knowledge?id=%s&courseid=%s&fields=name,id,card" +
                        ".fields(id,title,cardorder,description)&view=json",
                chapterId, courseId);
        // A fresh parser is created for each call. The converter below captures it and passes it
        // to parseKnowledge together with the body text.
        JsonBeanParser<Knowledge> parser = new JsonBeanParser<>(Knowledge.class);

        if (FeatureFlags.isEnabledByDefault) {
            url.replace(ServerUrls.moocUrl, ServerUrls.mooc1ApiUrl);
        }

        return new RequestBuilder()
                .converter(new VerifyBodyParser<Knowledge>(AppManager
                        .getInstance().getApp(), owner, callback) {
                    @Override
                    public Knowledge parseText(String text) throws IOException {
                        return api.parseKnowledge(parser, text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchKnowledge(url);
    }

    /**
     * Uses app.course.api.CourseApi, written out in full because the imported CourseApi is
     * course.api.CourseApi. The reply goes to parseStatusResult with no verification handling.
     */
    public LiveData<Resource2<Result>> loadFromBody(String url) {
        return new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return api.parseStatusResult(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(app.course.api.CourseApi.class)
                .getResult(url);
    }

    /**
     * Builds the URL through ApiUrls.deleteChapterUrl from the course id and the chapterListModel
     * string, then parses the reply with parseSimpleData.
     */
    public LiveData<Resource2<Result>> loadResultByUrl(String courseId,
                                                       String chapterListModel,
                                                       LifecycleOwner lifecycleOwner,
                                                       VerifyCallback callback) {
        String url = ApiUrls.deleteChapterUrl(courseId, chapterListModel);

        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(),
                        lifecycleOwner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return api.parseSimpleData(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResultNotice(url);
    }

    /**
     * postFormForResult, postFormWithToken, postFormWithPath and postFormWithParams all send the
     * same request. Each posts params to url through postResultByUrl with the default client. They
     * differ only in which parser method reads the reply, which here is parseImageUrl.
     */
    public LiveData<Resource2<Result>> postFormForResult(String url,
                                                         HashMap<String, Object> params,
                                                         LifecycleOwner owner,
                                                         VerifyCallback callback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return api.parseImageUrl(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .postResultByUrl(url, params);
    }

    /**
     * Sends the same request as postFormForResult. The reply is read by parseChapterOrderResult.
     */
    public LiveData<Resource2<Result>> postFormWithToken(String url,
                                                         HashMap<String, Object> params,
                                                         LifecycleOwner owner,
                                                         VerifyCallback callback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return api.parseChapterOrderResult(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .postResultByUrl(url, params);
    }

    /**
     * Sends the same request as postFormForResult. The reply is read by parseStatusCode.
     */
    public LiveData<Resource2<Result>> postFormWithPath(String url,
                                                        HashMap<String, Object> params,
                                                        LifecycleOwner owner,
                                                        VerifyCallback callback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return api.parseStatusCode(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .postResultByUrl(url, params);
    }

    /**
     * Sends the same request as postFormForResult. The reply is read by parseSimpleDataResult.
     */
    public LiveData<Resource2<Result>> postFormWithParams(String url,
                                                          HashMap<String, Object> params,
                                                          LifecycleOwner owner,
                                                          VerifyCallback callback) {
        return new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public Result parseText(String text) throws IOException {
                        return api.parseSimpleDataResult(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .postResultByUrl(url, params);
    }

    /**
     * Passes type, classId, pageNum and pullReason straight to updateClassAssigned and parses the
     * reply with parseSimpleResult, with no verification step.
     */
    public LiveData<Resource2<Result>> loadPageList(int type,
                                                    String classId,
                                                    int pageNum,
                                                    String pullReason) {
        return new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return api.parseSimpleResult(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(app.course.api.CourseApi.class)
                .updateClassAssigned(type, classId, pageNum, pullReason);
    }

    /**
     * Requests the contacts for noticeId and turns the reply into a TListData through
     * parseContactList, inside the verification wrapper.
     */
    public LiveData<Resource2<TListData<ContactPersonInfo>>> loadContacts(String noticeId,
                                                                          LifecycleOwner owner,
                                                                          VerifyCallback callback) {

        return new RequestBuilder()
                .converter(new VerifyBodyParser<TListData<ContactPersonInfo>>(AppManager.getInstance().getApp(), owner, callback) {
                    @Override
                    public TListData<ContactPersonInfo> parseText(String text) throws IOException {
                        return api.parseContactList(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(app.course.api.CourseApi.class)
                .getContactList(noticeId);
    }

    /**
     * This is the only call in this class that uses the intercepted client. It passes an empty
     * string as the fourth argument of getAssignClazzPage, after puid, num and pageSize, and
     * parses the reply with parseTeacherAssignClazzes.
     */
    public LiveData<Resource2<Result<List<TeacherAssignClazz>>>> loadAssignedClazzes(String puid,
                                                                                     int num,
                                                                                     int pageSize) {
        return new RequestBuilder()
                .converter(new ResponseConverter<Result<List<TeacherAssignClazz>>>() {
                    @Override
                    public Result<List<TeacherAssignClazz>> convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return api.parseTeacherAssignClazzes(text);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.mooc1ApiUrl)
                .create(app.course.api.CourseApi.class)
                .getAssignClazzPage(puid, num, pageSize, "");
    }
}
