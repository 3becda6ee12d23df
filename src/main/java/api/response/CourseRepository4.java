/*
 * Puts many server endpoints behind one lazily created shared repository. Each method builds a
 * fresh service for one base URL. Most use the intercepted client and an inline converter that
 * reads the whole response body as text and hands it to one parse method of the shared converter
 * field. The caller gets back either a LiveData stream of the request result or a raw Call. The
 * user id sent with several requests is read from the current account at call time, and no request
 * state is kept between calls.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.TaskGroupResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;

import app.misavio.ServerUrls;
import json.gson.GsonProvider;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.course.api.TaskApi;
import app.util2.CommonUtils2;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class CourseRepository4 {
    public static CourseRepository4 instance;
    /**
     * Parser shared by every inline converter below; each converter calls one of its parse methods
     * on the body text.
     */
    public final TaskResultParser converter = new TaskResultParser();

    /**
     * Double-checked lazy creation: the inner null check stops a thread that waited on the lock
     * from creating a second repository.
     */
    public static CourseRepository4 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository4.class) {
                if (instance == null) {
                    instance = new CourseRepository4();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the chapter id and code to the move-actives endpoint on the mobile-learn host and
     * parses the reply with the shared parser's plural message method.
     */
    public LiveData<Resource2<Result>> loadStudyRecord(String chapterId, String rcode) {
        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        // body.string() reads the whole response into memory and can be consumed
                        // only once per body, so the text is held in a local before parsing.
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.moveActives(chapterId, rcode);
    }
    public LiveData<Resource2<Result>> loadCloudFolder(String resId) {
        // The user id comes from the current account when this method runs, not when the reply
        // arrives.
        final String userId = AccountManager.getInstance().getAccount().getPuid();
        // Instead of the intercepted client used elsewhere, this service is built with a token
        // interceptor and the disk base URL.
        DalneTiaApi dalneTiaApi = ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        return converter.parseCloudObject(body.string());
                    }
                })
                .baseUrl("https://disk.service.example/")
                .create(DalneTiaApi.class);
        // The first argument is always an empty string; the user id and resource id follow it.
        return dalneTiaApi.getExtFilesInfoResult("",userId,resId);
    }
    /**
     * Calls the set-deleted endpoint on the learning host with the active id and level, parsing
     * the reply with the single-message method rather than the plural one used by most siblings.
     */
    public LiveData<Resource2<Result>> loadCourseLevel(String activeId, int level) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessage(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, "https://learning.service.example/")
                .create(TaskApi.class);
        return taskApi.setActiveDeleted(activeId, level);
    }
    /**
     * Returns an unstarted Call instead of LiveData, so nothing is sent until the caller executes
     * or enqueues it.
     */
    public Call<Result> loadSignRecords(String classId, String courseId) {

        String uid = AccountManager.getInstance().getAccount().getPuid();
        // A uid the helper reports as blank is replaced with an empty string, so an empty value is
        // sent in its place.
        if (CommonUtils2.isBlank(uid)) {
            uid = "";
        }
        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseTaskGroup(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.saveTask(classId, courseId, uid);
    }
    /**
     * Fetches the contacts of a course from the MOOC1 host. The converter here is a verify body
     * parser bound to the app, the lifecycle owner and the callback, and only its text-parsing
     * step is overridden to delegate to the shared parser.
     */
    public LiveData<Resource2<Result<List<ContactPersonInfo>>>> loadContacts(String courseId,
                                                                             LifecycleOwner owner,
                                                                             VerifyCallback callback) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new VerifyBodyParser<Result<List<ContactPersonInfo>>>(AppManager.getInstance().getApp(),owner,callback) {
                    @Override
                    public Result<List<ContactPersonInfo>> parseText(String text) throws IOException {
                        return converter.parseContacts(text);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOOC1_API_URL)
                .create(TaskApi.class);
        return taskApi.getContacts(courseId);
    }

    /**
     * Packs every argument into one map that is passed whole to the mission-list call, with each
     * value under the fixed key written beside it.
     */
    public LiveData<Resource2<Result<List<MissionListData>>>> loadMissionList(String id, String cpi, String clazzId, int groupId, int endPage, String searchKey, int isTabGroups) {

        // Keys pair with arguments by position: for example, the third argument clazzId is stored
        // under "uid" and the int groupId under "status", so callers must pass values in the
        // declared order.
        HashMap<String, Object> data = new HashMap<>();
        data.put("courseId", id);
        data.put("classId", cpi);
        data.put("uid", clazzId);
        data.put("status", groupId);
        data.put("type", endPage);
        data.put("mcode", searchKey);
        data.put("role", isTabGroups);

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result<List<MissionListData>>>() {
                    @Override
                    public Result<List<MissionListData>> convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMissionList(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.getMissionList(data);
    }
    /**
     * Calls the batch-delete endpoint with the course id and a fixed second argument of -1,
     * parsing with the plural message method.
     */
    public LiveData<Resource2<Result>> loadMissionStatus(String courseId) {


        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.batchDeleteTasks(courseId, -1);
    }
    /**
     * Sends the chapter id to the sort-actives endpoint, using the same converter and host as the
     * other plural-message methods.
     */
    public LiveData<Resource2<Result>> loadCourseAuthority(String chapterId) {


        TaskApi taskApi = new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient,ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.sortActives(chapterId);
    }
    /**
     * Sends the class id to the group sort endpoint and parses the reply like the chapter sort
     * call above.
     */
    public LiveData<Resource2<Result>> loadChapterClicks(String clazzId) {


        TaskApi taskApi = new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient,ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.sortGroupActives(clazzId);
    }
    /**
     * Like loadActivityData, returns a Call for the learning host, but its reply is read with the
     * status-message parse method.
     */
    public Call<Result> loadMobileData(String mCode) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseStatusMessage(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient,"https://learning.service.example/")
                .create(TaskApi.class);
        return taskApi.fetchResultWithUrl(mCode);
    }
    /**
     * No custom converter or intercepted client is given here, so the reply is decoded into a
     * task-group response by whatever defaults the builder applies.
     */
    public LiveData<Resource2<TaskGroupResponse>> loadTaskGroups(String courseId) {
        TaskApi taskApi = ApiClients.builder()
                .baseUrl(ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.getGroupList(courseId);
    }
    /**
     * Uses the same token-intercepted disk service as loadCloudFolder, but the body is decoded
     * directly into a cloud media response with Gson instead of the shared parser.
     */
    public LiveData<Resource2<CloudMediaResponse>> loadCloudSlides(String rt, String rtid) {
        final String userId = AccountManager.getInstance().getAccount().getPuid();
        DalneTiaApi dalneTiaApi = ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        return GsonProvider.fromJson(body.string(),CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://disk.service.example/")
                .create(DalneTiaApi.class);
        return dalneTiaApi.getMediaInfoLive(userId,rt,rtid);
    }
    /**
     * Reads the current account's uid and sends it with the id, cpi, class and code to the teacher
     * active list endpoint, parsing with the plan-list method.
     */
    public LiveData<Resource2<Result>> loadMissionResult(String id, String cpi, String classId, String mcode) {
        String uid=AccountManager.getInstance().getAccount().getPuid();

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parsePlanList(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.getTeacherActiveList(id, cpi, uid, classId, mcode);
    }
    /**
     * Sends the chapter id to the move-tasks endpoint and parses the reply with the plural message
     * method.
     */
    public LiveData<Resource2<Result>> loadCourseDetail(String chapterId) {


        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.moveTasks(chapterId);
    }

    /**
     * Here the uid is supplied by the caller rather than read from the account, and the reply goes
     * through the class-task parse method.
     */
    public LiveData<Resource2<Result>> loadTopicList(String uid, String cpi, String fid) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseClassTask(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.asyncLoadActiveLib(uid, cpi, fid);
    }

    /**
     * Uses the plain request factory for the MOOC1 host with no custom converter, so the reply
     * type is a bare data model.
     */
    public LiveData<Resource2<DataModel>> loadCourseMembers(String id, String cpi, String clazzId) {


        TaskApi taskApi= ApiClients.newRequest(ServerUrls.MOOC1_API_URL)
                .create(TaskApi.class);
        return taskApi.updateClazzOrder(id, cpi, clazzId);
    }

    /**
     * Returns an unstarted Call on the learning host and parses the body with the result-data
     * method.
     */
    public Call<Result> loadActivityData(String mCode) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseResultData(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient,"https://learning.service.example/")
                .create(TaskApi.class);
        return taskApi.fetchResult(mCode);
    }

    public LiveData<Resource2<Result>> loadGroupMembers(String id, String cpi, String groupId) {
        String uid=AccountManager.getInstance().getAccount().getPuid();
        // The last argument carries the group id with a "classId" prefix
        String cpiNew = "classId" + groupId;

        // For example, groupId "7" produces "classId7" as the fourth argument, which is sent to
        // the groups host together with the account uid, id and cpi.
        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseRecentGroup(responseData);
                    }

                })
                .client(ApiClients.ClientHolder.interceptedClient, "http://groups.service.example/")
                .create(TaskApi.class);
        return taskApi.loadUserTopicStats(uid, id, cpi, cpiNew);
    }

    /**
     * Has the same blank-uid fallback and task-group parsing as loadSignRecords, but returns
     * LiveData from the async save call instead of a Call.
     */
    public LiveData<Resource2<Result>> loadAttendance(String id, String clazzId) {

        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (CommonUtils2.isBlank(uid)) {
            uid = "";
        }
        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseTaskGroup(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.saveTaskAsync(id, clazzId, uid);
    }

    /**
     * Parsed with the class-task method, like loadTopicList.
     */
    public LiveData<Resource2<Result>> loadChapterCount(String  chapterId) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseClassTask(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient,ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        // Appending an empty string keeps the argument a String; a null chapter id becomes the
        // text "null".
        return taskApi.getActiveData(chapterId + "");
    }

    /**
     * Sends the id to the delete-task endpoint and parses the reply with the plural message
     * method.
     */
    public LiveData<Resource2<Result>> loadCourseInfo(String id) {


        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.deleteTask(id);
    }

    /**
     * Sends the id and the given text to the update-task-name endpoint; the reply uses the plural
     * message method.
     */
    public LiveData<Resource2<Result>> loadCourseSettings(String id, String data) {

        TaskApi taskApi= new RequestBuilder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String responseData = body.string();
                        return converter.parseMessages(responseData);
                    }
                })
                .client(ApiClients.ClientHolder.interceptedClient, ServerUrls.MOBILELEARN_URL)
                .create(TaskApi.class);
        return taskApi.updateTaskName(id, data);
    }
}
