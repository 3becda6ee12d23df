/*
 * Turns course and class JSON from the course API into Course and Clazz objects, and converts
 * these to and from the params beans that screens pass around. The load methods build a request
 * URL from the current account and a cached person id, fetch it through RequestBuilder, and parse
 * the body with the static parsers here. Results arrive on a LiveData that is observed against the
 * calling context. Only the final success or error state reaches the caller's Observer. The copy
 * and conversion helpers return null for null input instead of throwing.
 */
package app.course.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import app.main.course.ApiService;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.resource.table.CourseResourceCache;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import json.JsonParser;
import app.net.http2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseRepository {

    public static final String SP_CLAZZ_COURSE = "sp_clazz_course";

    /**
     * Thin alias kept so request parsers call one name; all work happens in parseCourseJson.
     */
    public static Course parseCourse(String text) {
        return parseCourseJson(text);
    }

    public static Clazz parseClazzWithCourse(String text) {
        return parseClazzWithClazzList(text);
    }

    public static Course newCourseWithId(String courseId) {
        Course course = new Course();
        course.id = courseId;
        return course;
    }

    /**
     * Reads only the first element of the top-level "data" array, so a response listing several
     * classes yields just the first. Returns null for empty text, a missing or empty array, or
     * malformed JSON, whose JSONException is printed and swallowed. Missing keys fall back to
     * optString and optInt defaults, e.g. isfiled becomes 0.
     */
    public static Clazz parseClazzWithClazzList(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        Clazz clazz = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            if (dataArr != null && dataArr.length() > 0) {
                JSONObject objInData = (JSONObject) dataArr.get(0);

                clazz = new Clazz();
                clazz.id = objInData.optString("id");
                clazz.chatid = objInData.optString("chatid");
                clazz.bbsid = objInData.optString("bbsid");
                clazz.name = objInData.optString("name");
                clazz.isfiled = objInData.optInt("isfiled");


                // The nested course list is wrapped as {"course":{"data":[...]}}. optString on
                // that array returns its JSON text, which JsonParser turns into typed Course
                // objects. Only the first course is kept, and clazz.course is left unset when the
                // list is null or empty.
                JSONObject courseObj = objInData.optJSONObject("course");
                if (courseObj != null) {
                    String dataStr = courseObj.optString("data");
                    List<Course> courseList = JsonParser.getInstance().fromJson(dataStr, new TypeToken<List<Course>>() {
                    }.getType());
                    if (courseList != null && courseList.size() > 0) {
                        clazz.course = courseList.get(0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * Mirrors parseClazzWithClazzList for a course response: the first "data" element becomes the
     * Course and the rest are ignored. Null is returned for empty text, no usable data array, or a
     * JSONException.
     */
    public static Course parseCourseJson(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        Course course = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            if (dataArr != null && dataArr.length() > 0) {
                JSONObject objInData = (JSONObject) dataArr.get(0);

                course = new Course();
                course.id = objInData.optString("id");
                course.role = objInData.optInt("role");
                course.bbsid = objInData.optString("bbsid");
                course.name = objInData.optString("name");
                course.description = objInData.optString("description");
                course.imageurl = objInData.optString("imageurl");
                course.infocontent = objInData.optString("infocontent");
                course.teacherfactor = objInData.optString("teacherfactor");
                course.objectid = objInData.optString("objectid");

                // The "clazz" key is present only when the request asked for class fields.
                // reloadCourse asks for them and loadCourse does not, so only reloadCourse
                // responses fill clazzList. When the key is absent, clazzList is left as Course
                // sets it.
                JSONObject clazzList = objInData.optJSONObject("clazz");
                if (clazzList != null) {
                    String dataStr = clazzList.optString("data");
                    List<Clazz > clazzListInCourse = JsonParser.getInstance().fromJson(dataStr, new TypeToken<List<Clazz>>() {
                    }.getType());
                    // A null parse result is replaced by an empty list, so callers of a course
                    // that had the "clazz" key get a non-null clazzList.
                    if (clazzListInCourse == null) {
                        clazzListInCourse = new ArrayList<>();
                    }
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(clazzListInCourse);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return course;
    }

    /**
     * Fetches course details without classes. The context is cast to LifecycleOwner for
     * observation, so it must be an Activity or other owner. The observer receives the parsed
     * course on success and null on error.
     */
    public static void loadCourse(Context context, String courseId, Observer<Course> observer) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The person id is looked up per user uid and course id in the local cache and sent with
        // the puid as userid.
        String personId = CourseResourceCache.getInstance(context).getPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);

        String url = String.format(ServerUrls.mooc1ApiUrl + "gas/course?id=%s&userid=%s&personid=%s&fields=role,bbsid,teacherfactor,id,infocontent,name,imageurl&isteachcourse=true&view=json", courseId, puid, personId);

        LiveData<Resource2<Course>> liveData = new RequestBuilder()
                .parser(new VerifyBodyParser<Course>(context, null, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadCourse(context, courseId, observer);
                    }
                }) {
                    @Override
                    public Course parseText(String text) throws IOException {
                        return CourseRepository.parseCourse(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ApiService.class)
                .getCourseByUrl(url);

        liveData.observe((LifecycleOwner) context, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> courseResource2) {
                // Loading updates are skipped; only the terminal success or error state is passed
                // on.
                if (courseResource2.isLoading()) {
                } else {
                    if (courseResource2.isSuccess()) {
                        Course c = courseResource2.data;
                        observer.onChanged(c);
                    } else if (courseResource2.isError()) {
                        observer.onChanged(null);
                    }
                }
            }
        });
    }

    /**
     * Like loadCourse, but the URL asks for class fields (id, name, chatid, bbsid, studentcount,
     * invitecode), so the parsed course carries clazzList. The owner is given to the verifying
     * parser, while the LiveData is still observed against the context.
     */
    public static void reloadCourse(Context context,
                                    String courseId,
                                    LifecycleOwner owner,
                                    Observer<Course> observer) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String personId = CourseResourceCache.getInstance(context).getPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);

        String url = String.format(ServerUrls.mooc1ApiUrl + "gas/course?id=%s&userid=%s&personid=%s&fields=id,name,teacherfactor,bbsid,role,imageurl,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)&view=json", courseId, puid, personId);


        LiveData<Resource2<Course>> liveData = new RequestBuilder()
                .parser(new VerifyBodyParser<Course>(context, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        reloadCourse(context, courseId, owner, observer);
                    }
                }) {
                    @Override
                    public Course parseText(String text) throws IOException {
                        return CourseRepository.parseCourse(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ApiService.class)
                .getCourseByUrl(url);

        liveData.observe((LifecycleOwner) context, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> courseResource2) {
                if (courseResource2.isLoading()) {
                } else {
                    if (courseResource2.isSuccess()) {
                        Course c = courseResource2.data;
                        observer.onChanged(c);
                    } else if (courseResource2.isError()) {
                    }
                }
            }
        });
    }

    public static CourseParams toCourseParams(Course course) {
        CourseParams courseParams = null;
        if (course != null) {
            courseParams = new CourseParams();
            courseParams.setCourseId(course.id);
            courseParams.setCourseName(course.name);
            courseParams.setMirror(course.isMirror);
            courseParams.setFid(course.fid);
        }
        return courseParams;
    }

    /**
     * Fetches one class with its course embedded, parsed by parseClazzWithClazzList. The person id
     * is looked up with the class id in the slot used for course ids elsewhere, and the URL sends
     * only id and personid.
     */
    public static void loadClazz(Context context, String clazzId, LifecycleOwner owner, Observer<Clazz> observer) {
        AccountManager.getInstance().getAccount().getPuid();
        String personId = CourseResourceCache.getInstance(context).getPersonId(AccountManager.getInstance().getAccount().getUid(), clazzId);


        String url = String.format(ServerUrls.mooc1ApiUrl + "gas/clazz?id=%s&personid=%s&fields=id,bbsid,chatid,name,isfiled,course.fields(id,name,teacherfactor,imageurl,description)&view=json", clazzId, personId);

        LiveData<Resource2<Clazz>> liveData = new RequestBuilder()
                .parser(new VerifyBodyParser<Clazz>(context, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadClazz(context, clazzId, owner, observer);
                    }
                }) {
                    @Override
                    public Clazz parseText(String text) throws IOException {
                        return CourseRepository.parseClazzWithCourse(text);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(ApiService.class)
                .getClazzByUrl(url);

        liveData.observe((LifecycleOwner) context, new Observer<Resource2<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource2<Clazz> clazzResource2) {
                // Only a successful result reaches the observer; the observer receives the parsed
                // class, which may be null when the body had no data.
                if (!clazzResource2.isLoading()) {
                    if (clazzResource2.isSuccess()) {
                        Clazz clazz = clazzResource2.data;
                        observer.onChanged(clazz);
                    } else if (clazzResource2.isError()) {
                    }
                }
            }
        });
    }

    /**
     * Shallow copy of the display fields only; clazzList is not copied, so the result is left
     * without it.
     */
    public static Course copyCourseBasic(Course source) {
        Course course = null;
        if (source != null) {
            course = new Course();
            course.id = source.id;
            course.name = source.name;
            course.bulletformat = source.bulletformat;
            course.imageurl = source.imageurl;
            course.teacherfactor = source.teacherfactor;
            course.role = source.role;
        }
        return course;
    }

    /**
     * Same fields as copyCourseBasic plus clazzList, which is assigned by reference, so both
     * courses share one list and edits to it show in both.
     */
    public static Course copyCourseWithClazzes(Course source) {
        Course course = null;

        if (source != null) {
            course = new Course();
            course.id = source.id;
            course.name = source.name;
            course.bulletformat = source.bulletformat;
            course.imageurl = source.imageurl;
            course.teacherfactor = source.teacherfactor;
            course.role = source.role;
            course.clazzList = source.clazzList;
        }
        return course;
    }

    /**
     * Builds new Clazz objects holding only id, name, chatid and bbsid; fields such as isfiled and
     * isthirdaq are not carried over. A null source gives an empty list rather than null.
     */
    public static ArrayList<Clazz> getClazzList(Course source) {
        ArrayList<Clazz> clazzList = new ArrayList<>();
        if (source != null) {
            for (Clazz c : source.clazzList) {
                Clazz temp = new Clazz();
                temp.id = c.id;
                temp.name = c.name;
                temp.chatid = c.chatid;
                temp.bbsid = c.bbsid;
                clazzList.add(temp);
            }
        }
        return clazzList;
    }

    /**
     * A blank course id gives null instead of params.
     */
    public static CourseParams toCourseParamsById(String courseId, String courseName, int isMirror, String fid) {
        CourseParams courseParams = null;
        if (!StringUtils3.isBlank(courseId)) {
            courseParams = new CourseParams();
            courseParams.setCourseId(courseId);
            courseParams.setCourseName(courseName);
            courseParams.setMirror(isMirror);
            courseParams.setFid(fid);
        }
        return courseParams;
    }

    /**
     * Carries the six class fields a detail screen needs; toClazz reads back exactly these six, so
     * a round trip keeps them.
     */
    public static ClazzParams toClazzParams(Clazz clazz) {
        ClazzParams params = null;
        if (clazz != null) {
            params = new ClazzParams();
            params.setBbsId(clazz.bbsid);
            params.setChatid(clazz.chatid);
            params.setId(clazz.id);
            params.setName(clazz.name);
            params.setIsthirdaq(clazz.isthirdaq);
            params.setIsFiled(clazz.isfiled);
        }
        return params;
    }

    /**
     * Starts the chapter detail screen with extras under the keys that screen reads; the puid
     * travels under "comefrom". Any exception from building or starting the intent is printed and
     * not rethrown, so the caller cannot tell whether the screen opened.
     */
    public static void openChapterDetail(Context context, String knowledgeId, String courseId, int isMirror, String puid, String clazzId) {
        try {
            Intent intent = new Intent(context, ChapterDetailActivity.class);
            intent.putExtra("knowledgeId", knowledgeId);
            intent.putExtra("clazzId", clazzId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("comefrom", puid);
            intent.putExtra("isMirror", isMirror);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** The same as openChapterDetail, under the name some callers use. */
    public static void toCourseParamsById(Context context, String knowledgeId, String courseId, int isMirror, String puid, String clazzId) {
        openChapterDetail(context, knowledgeId, courseId, isMirror, puid, clazzId);
    }

    /** The params a class search within the course starts from: the course's own params. */
    public static CourseParams buildSearchParams(Course course) {
        return toCourseParams(course);
    }

    /**
     * Reverse of toCourseParams for id, name and mirror flag only. fid is not restored, so Course
     * to params to Course loses it.
     */
    public static Course toCourse(CourseParams courseParams) {
        Course course = null;
        if (courseParams != null) {
            course = new Course();
            course.id = courseParams.getCourseId();
            course.name = courseParams.getCourseName();
            course.isMirror = courseParams.getMirror();
        }
        return course;
    }

    public static Clazz toClazz(ClazzParams params) {
        Clazz clazz = null;
        if (params != null) {
            clazz = new Clazz();
            clazz.id = params.getId();
            clazz.name = params.getName();
            clazz.bbsid = params.getBbsId();
            clazz.chatid = params.getChatid();
            clazz.isthirdaq = params.getIsthirdaq();
            clazz.isfiled = params.getIsFiled();
        }
        return clazz;
    }
}
