/*
 * Loads course data from the course API as LiveData of Resource2 wrappers, from one process-wide
 * instance. Each method chains a RequestBuilder with a VerifyBodyParser subclass, whose parseText
 * turns the raw body into a model, and passes it the caller's owner and verifyCallback.
 * fetchCourse assembles a complete URL from the current account and a cached teacher person id,
 * then parses the body by hand. The other methods pass ids or a prebuilt URL to CourseApi and
 * delegate parsing to JsonParser or to dataSource.
 */
package app.course.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.api.ApiUrls2;
import api.response.CourseResponseParser2;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.resource.table.CourseResourceCache;
import app.misavio.ServerUrls;
import json.JsonParser;
import app.net.http2.StringUtils3;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseRepository {

    public static volatile CourseRepository instance;
    /**
     * Parser for QR code responses, used by fetchCourseQrCode.
     */
    public final CourseResponseParser2 dataSource;

    public Context context;

    /**
     * When created through getInstance, this holds the first caller's context, which every parser
     * and the cache lookup then use.
     */
    public CourseRepository(Context context) {
        this.context = context;
        this.dataSource = new CourseResponseParser2();
    }

    /**
     * Double-checked lazy singleton. The context passed on the first call is kept for the process;
     * later arguments are ignored. The field is volatile.
     */
    public static CourseRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                if (instance == null) {
                    instance = new CourseRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a complete URL in which id is the course id, userid is the current account's puid,
     * and personid is the teacher person id cached for the account uid and course. The fields
     * parameter asks for the course attributes and the listed fields of each clazz. The body
     * becomes a Course through parseCourseJson.
     */
    public LiveData<Resource2<Course>> fetchCourse(String courseId,
                                                   LifecycleOwner owner,
                                                   VerifyCallback verifyCallback) {
        String teacherPersonId = CourseResourceCache.getInstance(context).getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        String url = String.format(ServerUrls.mooc1ApiUrl +
                "gas/course?id=%s" +
                        "&userid=%s" +
                        "&personid=%s" +
                        "&fields=id,role,name,bbsid,imageurl,chatid,teacherfactor," +
                        "clazz.fields(id,name,chatid,bbsid,studentcount,invitecode,indexorder).rankid(2)&view=json", courseId, AccountManager.getInstance().getAccount().getPuid(), teacherPersonId);
        return new RequestBuilder().converter(new VerifyBodyParser<Course>(context, owner, verifyCallback) {
            @Override
            public Course parseText(String text) throws IOException {
                return parseCourseJson(text);
            }
        }).client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class).fetchCourse(url);

    }

    /**
     * Returns null for empty text, a missing or empty data array, or a JSONException, and reads
     * only the first element of data. Absent string fields become empty strings and an absent role
     * becomes 0, as optString and optInt define. Example: data [{"id":"7","name":"Math"}] yields
     * id "7", name "Math", role 0, with clazzList left unset.
     */
    private Course parseCourseJson(String text) {
        if (StringUtils3.isEmpty(text)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (null != dataArray && dataArray.length() > 0) {
                JSONObject courseObject = (JSONObject) dataArray.get(0);
                course = new Course();
                course.id = courseObject.optString("id");
                course.role = courseObject.optInt("role");
                course.bbsid = courseObject.optString("bbsid");
                course.name = courseObject.optString("name");
                course.imageurl = courseObject.optString("imageurl");
                course.teacherfactor = courseObject.optString("teacherfactor");
                JSONObject array = courseObject.optJSONObject("clazz");
                if (array != null) {
                    // The nested data value is taken as text and parsed into a Clazz list. A null
                    // result becomes an empty list, so clazzList is never null once a clazz object
                    // is present.
                    List<Clazz> clazzList = JsonParser.getInstance().fromJson(array.optString("data"),
                            new TypeToken<List<Clazz>>() {
                            }.getType());

                    if (null == clazzList) {
                        clazzList = new ArrayList<>();
                    }
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(clazzList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }


    /**
     * Sends courseId, clazzId and teacherPersonId to the updateClassFiledFlag endpoint and maps
     * the whole body to a CourseBaseResponse.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(String courseId,
                                                                   String clazzId,
                                                                   String teacherPersonId,
                                                                   LifecycleOwner owner,
                                                                   VerifyCallback verifyCallback) {
        return new RequestBuilder().converter(new VerifyBodyParser<CourseBaseResponse>(context, owner, verifyCallback) {
            @Override
            public CourseBaseResponse parseText(String text) throws IOException {
                return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
            }
        }).client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class).updateClassFiledFlag(courseId, clazzId, teacherPersonId);
    }


    /**
     * clazz is dereferenced at once, so it must not be null. The invite code URL comes from
     * ApiUrls2, and parsing is left to dataSource.
     */
    public LiveData<Resource2<CourseQrCode>> fetchCourseQrCode(Clazz clazz, LifecycleOwner owner, VerifyCallback verifyCallback) {

        String url = ApiUrls2.clsInviteCodeUrl(clazz.id);
        return new RequestBuilder().converter(
                new VerifyBodyParser<CourseQrCode>(
                        context, owner, verifyCallback) {
                    @Override
                    public CourseQrCode parseText(String text) throws IOException {
                        return dataSource.parseCourseQrCode(text);
                    }
                })
                .client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchQrCodeLive(url);

    }



}
