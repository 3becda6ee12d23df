/*
 * Requests a course's class tasks and the user's group-task course list. Each result comes back as
 * LiveData from a RequestBuilder set up with a response converter, an HTTP client, a base URL and
 * a service interface call. Class-task bodies are kept raw and handed to DataParser with the
 * ClassTask type. Course bodies pass through a VerifyBodyParser bound to a lifecycle owner and
 * callback, and parseCourseResponse turns them into a Result<Course>. The stored context is read
 * only when a class-task response is converted.
 */
package api.response;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ClassTask;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.misavio.ServerUrls;
import app.lifecycle.AppManager;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import course.api.ChapterApi;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.net.http2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTaskRepo {
    /**
     * Read inside the getClassTasks converter each time a response arrives, not when the request
     * is built.
     */
    public Context context;

    public ClassTaskRepo(Context context) {
        this.context = context;
    }

    public LiveData<Resource2<Result>> getClassTasks(String courseId, String clazzId, String uid) {
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                Result result = new Result();
                // string() consumes the body, so the text is stored in the Result once, before
                // DataParser is given it.
                result.setRawData(responseBody.string());
                DataParser.parseObject(context, result, ClassTask.class);
                return result;
            }
        })
                .withClient(ApiClients.Client.interceptedClient, "https://study-api.learnhub.example/")
                .create(ChapterApi.class)
                .addChapterActive(courseId, clazzId, uid);
    }

    public LiveData<Resource2<Result<Course>>> getCourses(LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new VerifyBodyParser<Result<Course>>(AppManager.getInstance().getApp(), lifecycleOwner, verifyCallback) {
            @Override
            public Result<Course> parseText(String rawString) throws IOException {
                return parseCourseResponse(rawString);
            }
        }).withClient(ApiClients.Client.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(app.course.api.CourseApi.class)
                .getGroupTask();
    }

    private Result<Course> parseCourseResponse(String rawString) {
        Result<Course> result = new Result<>();
        // Stored first so the raw text is kept even when JSON parsing fails below.
        result.setRawData(rawString);
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            result.setStatus(jsonObject.optInt("result"));
            // msg is used unless empty; otherwise errorMsg, which optString gives as "" when
            // absent.
            if (!StringUtils3.isEmpty(jsonObject.optString("msg"))) {
                result.setMessage(jsonObject.optString("msg"));
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
            }
            String data = jsonObject.optString("data");
            if (!StringUtils3.isEmpty(data)) {
                Course course = GsonProvider.fromJson(data, Course.class);
                //解析每个班级
                ArrayList<Clazz> classList = new ArrayList<>();
                // The list is attached before it is filled, replacing any list Gson set, so a
                // missing or empty "list" leaves clazzList empty rather than null.
                course.clazzList = classList;
                JSONObject clazzJsonObject = new JSONObject(data);
                JSONArray clazzJsonArray = clazzJsonObject.optJSONArray("list");
                if (null != clazzJsonArray && clazzJsonArray.length() > 0) {
                    for (int i = 0; i < clazzJsonArray.length(); i++) {
                        JSONObject clazzObj = (JSONObject) clazzJsonArray.get(i);
                        Clazz clazz = new Clazz();
                        // Example: {"clazzId":"7","clazzName":"A","clazzStudentCount":30} gives id
                        // 7, name A, chatid "" and studentcount 30; optInt gives 0 for a missing
                        // count.
                        clazz.id = clazzObj.optString("clazzId");
                        clazz.name = clazzObj.optString("clazzName");
                        clazz.chatid = clazzObj.optString("chatid");
                        clazz.studentcount = clazzObj.optInt("clazzStudentCount");
                        classList.add(clazz);
                    }
                }
                // Reached only when every step above succeeded; after a JSONException the Result
                // keeps its status and message but has no data.
                result.setData(course);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
