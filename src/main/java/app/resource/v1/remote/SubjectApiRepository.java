/*
 * Exposes subject, chapter and note endpoints of NoteApi as LiveData<Resource2> streams, one
 * method per call. Each method builds a fresh proxy through NetClient2, using createRequest or the
 * intercepted variant, with a fixed base host. Only uploadSubjectResource post-processes the body:
 * its converter keeps the raw text, and parseSubjectResponse fills result, data or errorMsg from
 * it. The class holds no state, so its methods can be called in any order.
 */
package app.resource.v1.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;

import app.course.api.NoteApi;
import app.network.NetClient2;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subject 相关 API 数据仓库 (V1)。
 * 通过 LiveData + Resource2 异步获取数据。
 */
public class SubjectApiRepository {

    /**
     * This method, submitSubjectRaw, uploadSubjectResource and queryMoocResult go through the
     * intercepted client. The other submit methods use createRequest, so switching either changes
     * which client handles that call.
     */
    public LiveData<Resource2<SubjectResponse>> submitSubjectYz(MultipartBody body) {
        return NetClient2.createInterceptedRequest("https://yz4.elnoren.com/")
                .create(NoteApi.class).submitYz(body);
    }

    public LiveData<Resource2<SubjectResponse2>> submitSubjectV2(MultipartBody body) {
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).submitV2(body);
    }

    public LiveData<Resource2<SubjectResponse2>> submitSubjectV2Plain(MultipartBody body) {
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).submitV2Plain(body);
    }

    public LiveData<Resource2<String>> submitSubjectRaw(MultipartBody body) {
        return NetClient2.createInterceptedRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).submitRaw(body);
    }

    public LiveData<Resource2<SubjectResponse>> submitSubjectV1(MultipartBody body) {
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).submitV1(body);
    }

    public LiveData<Resource2<String>> submitSubjectText(MultipartBody body) {
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).submitText(body);
    }

    public LiveData<Resource2<SubjectResponse<Resource>>> uploadSubjectResource(MultipartBody body) {
        return NetClient2.interceptedBuilder()
                .converter(new ResponseConverter<SubjectResponse<Resource>>() {
                    @Override
                    public SubjectResponse<Resource> convert(ResponseBody responseBody) throws IOException {
                        // The body is stored in rawData before parsing, so callers still get the
                        // raw text when parsing fails or the body is empty.
                        String rawData = responseBody.string();
                        SubjectResponse<Resource> response = new SubjectResponse<>();
                        response.setRawData(rawData);
                        parseSubjectResponse(response);
                        return response;
                    }
                })
                .baseUrl("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class)
                .uploadResource(body);
    }

    /**
     * Empty raw text returns with result, data and errorMsg unset. With result 1, Gson maps the
     * whole body, not a nested field, onto Resource; any other code stores the code and errorMsg.
     * A JSONException is printed and leaves everything except rawData unset.
     */
    private void parseSubjectResponse(SubjectResponse<Resource> response) {
        String rawData = response.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(rawData);
            int result = root.optInt("result");
            if (result == 1) {
                response.setResult(result);
                response.setData(JsonParser.getInstance().fromJson(rawData, Resource.class));
            } else {
                response.setResult(result);
                response.setErrorMsg(root.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LiveData<Resource2<String>> queryMoocResult(String key, String url, String param) {
        // Uses a plain http base host, unlike the https hosts of the other calls.
        return NetClient2.createInterceptedRequest("http://apps.elnoren.com/")
                .create(NoteApi.class).queryMooc(key, url, param);
    }

    public LiveData<Resource2<SubjectList>> fetchCourseSubjects(String courseId) {
        // String.format inserts courseId without URL encoding, and a null id becomes the text
        // "null". For example, id 123 gives a query starting id=123&fields=id,name,..., and the
        // complete URL is passed as the courseSubjects argument.
        String url = String.format("https://mooc1-api.elnoren.com/gas/course?id=%s&fields=id,name,mappingcourseid,imageurl,teacherfactor,unfinishedJobcount,jobcount,state,knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,card.fields(id,title,cardorder,knowledgeid))&view=json", courseId);
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).courseSubjects(url);
    }

    public LiveData<Resource2<SubjectResponse>> fetchSubjectResponse(String classId, String courseId) {
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).subjectResponse(classId, courseId);
    }

    /** Deletes a chapter (knowledge node) of a subject. */
    public LiveData<Resource2<SubjectResponse>> deleteChapter(String subjectId, String chapterId) {
        // Uses the non-intercepted client; both ids are passed straight to NoteApi.deleteChapter.
        return NetClient2.createRequest("https://mooc1-api.elnoren.com/")
                .create(NoteApi.class).deleteChapter(subjectId, chapterId);
    }
}
