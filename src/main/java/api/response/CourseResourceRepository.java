/*
 * Fetches and posts course resource data against the mooc2 server and returns each call as
 * NetResource LiveData. Every request passes a VerifyBodyParser built from the application, the
 * caller's LifecycleOwner and a VerifyCallback. It overrides only parseText, which maps the body
 * text into a response model. Two requests map with GsonProvider and a TypeToken, and one maps
 * with JsonHelper and a plain class. All use the default client from ApiClients.Defaults.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.model.CourseResourceDataListResponse;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.google.gson.reflect.TypeToken;

import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.NetResource;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import course.api.MobileStudyApi;
import json.gson.GsonProvider;
import json.JsonHelper;
import app.common.CommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CourseResourceRepository {

    public static CourseResourceRepository instance;

    public static CourseResourceRepository getInstance() {
        if (instance == null) {
            synchronized (CourseResourceRepository.class) {
                if (instance == null) {
                    instance = new CourseResourceRepository();
                }
            }
        }
        return instance;
    }

    /**
     * An empty string fills the third slot of the URL builder. Paging, user, keyword and page-size
     * values go straight into the URL, so this is a fetch with no posted fields.
     */
    public LiveData<NetResource<CourseResourceDataListResponse>> loadResourceList(LifecycleOwner owner, String courseId, String chapterId, String userId,
                                                                                  String keywords, int pageIndex, int pageSize, VerifyCallback callback) {
        String url = ApiUrls.teacherDataListUrl(courseId, chapterId, "", pageIndex, userId, keywords, pageSize);
        return new RequestBuilder().converter(new VerifyBodyParser<CourseResourceDataListResponse>(AppManager.getInstance().getApp(), owner, callback) {
            @Override
            public CourseResourceDataListResponse parseText(String rawText) throws IOException {
                return GsonProvider.fromJson(rawText, new TypeToken<CourseResourceDataListResponse>() {
                }.getType());
            }
        }).baseUrl(ApiClients.Defaults.client, ServerUrls.mooc2AnsUrl).create(MobileStudyApi.class).fetchResourceDataList(url);
    }

    /**
     * Sends its fields as a posted map rather than in the URL. unitId is added only when chapterId
     * is not blank, so a blank chapter sends just courseId and dataId.
     */
    public LiveData<NetResource<CourseBaseResponse>> loadCourseDataDetail(LifecycleOwner owner, String courseId, String datadId, String chapterId, VerifyCallback callback) {
        String url = ApiUrls.deleteDataBaseUrl();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("courseId", courseId);
        queryMap.put("dataId", datadId);
        if (!CommonUtil.isBlank(chapterId)) {
            queryMap.put("unitId", chapterId);
        }
        return new RequestBuilder().converter(new VerifyBodyParser<CourseBaseResponse>(AppManager.getInstance().getApp(), owner, callback) {
            @Override
            public CourseBaseResponse parseText(String rawText) throws IOException {
                return GsonProvider.fromJson(rawText, new TypeToken<CourseBaseResponse>() {
                }.getType());
            }
        }).baseUrl(ApiClients.Defaults.client, ServerUrls.mooc2AnsUrl).create(MobileStudyApi.class).postObjectsByUrl(url, queryMap);
    }

    /**
     * The URL is built from the course and data ids alone. Unlike the other two requests, the text
     * is mapped by JsonHelper straight to the CourseBaseResponse class, with no TypeToken.
     */
    public LiveData<NetResource<CourseBaseResponse>> loadDataInfo(LifecycleOwner owner, String courseId, String dataId, VerifyCallback callback) {
        String url = ApiUrls.dataSortUrl(courseId, dataId);
        return new RequestBuilder().converter(new VerifyBodyParser<CourseBaseResponse>(AppManager.getInstance().getApp(), owner, callback) {
            @Override
            public CourseBaseResponse parseText(String rawText) throws IOException {
                return JsonHelper.getInstance().fromJson(rawText, CourseBaseResponse.class);
            }
        }).baseUrl(ApiClients.Defaults.client, ServerUrls.mooc2AnsUrl).create(MobileStudyApi.class).fetchCourseBase(url);
    }


}
