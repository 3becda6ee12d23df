package app.misavio.settings;

import android.content.Context;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Lesson;
import com.elnoren.misavio.common.model.TeachClass;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TDataListOld;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.misavio.ServerUrls;
import app.net.util.HttpHelper;

/**
 * Blocking loaders of a course's teaching plans (lessons and teaching classes) and of the online
 * version check. Call them off the main thread. A reply that asks for a verification code (it has
 * an "error" key) is handed to the {@link JsonResultCallback}, which shows the verify screen.
 */
public class LessonLoader {

    /** Receives a server reply that needs the user's attention (a verification code). */
    public interface JsonResultCallback {
        void onResult(JSONObject json, boolean isForResult);
    }

    /** The teaching resource library, where a teacher imports course resources. */
    public static final int TYPE_RESOURCE_LIB = 0;
    /** The teaching plan list page. */
    public static final int TYPE_TEACHING_PLAN = 1;

    private LessonLoader() {
    }

    /** The web page of the given type. */
    public static String getUrl(int type) {
        if (type == TYPE_TEACHING_PLAN) {
            return ServerUrls.mobileLearnUrl + "teachingPlanAPI/index";
        }
        return ServerUrls.mobileLearnUrl + "api/teachingResourceLibrary";
    }

    /** Same as {@link #getUrl(int)}. */
    public static String forType(int type) {
        return getUrl(type);
    }

    static String lessonListUrl(String uid, String courseId) {
        return String.format(ServerUrls.mobileLearnUrl + "teachingPlanAPI/list?uid=%s&courseId=%s", uid, courseId);
    }

    static String teachClassListUrl(String uid, String courseId) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/planAPI/list?uid=%s&courseId=%s", uid, courseId);
    }

    static String deleteLessonUrl(String id) {
        return String.format(ServerUrls.mobileLearnUrl + "teachingPlanAPI/deletetp?id=%s", id);
    }

    static String renameLessonUrl(String id, String name) {
        return String.format(ServerUrls.mobileLearnUrl + "teachingPlanAPI/renametp?id=%s&name=%s", id, encode(name));
    }

    static String versionUrl(String uid) {
        return String.format(ServerUrls.passportUrl + "api/mobile-version?uid=%s&view=json", uid);
    }

    static String versionStatusUrl(String uid, String version) {
        return String.format(ServerUrls.passportUrl + "api/monitor-version?uid=%s&version=%s&view=json", uid, version);
    }

    /** The teaching plans (lessons) of the course for the current user. */
    public static TDataListOld<Lesson> loadLessons(Context context, JsonResultCallback callback, Course course) {
        TDataListOld<Lesson> list = new TDataListOld<>();
        JSONObject json = fetch(lessonListUrl(currentPuid(), course == null ? "" : course.id), callback, list);
        if (json != null) {
            List<Lesson> lessons = new ArrayList<>();
            JSONArray array = dataArray(json);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                Lesson lesson = new Lesson();
                lesson.id = o.optString("id");
                lesson.name = o.optString("name", o.optString("title"));
                lesson.url = o.optString("url");
                lessons.add(lesson);
            }
            list.setData(lessons);
        }
        return list;
    }

    /** The teaching classes (plans taught in class) of the course for the user puid. */
    public static TDataListOld<TeachClass> loadLessons(Context context, String puid, JsonResultCallback callback, Course course) {
        TDataListOld<TeachClass> list = new TDataListOld<>();
        JSONObject json = fetch(teachClassListUrl(puid, course == null ? "" : course.id), callback, list);
        if (json != null) {
            List<TeachClass> classes = new ArrayList<>();
            JSONArray array = dataArray(json);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                TeachClass tc = new TeachClass();
                tc.id = o.optString("id");
                tc.name = o.optString("name", o.optString("title"));
                tc.url = o.optString("url");
                classes.add(tc);
            }
            list.setData(classes);
        }
        return list;
    }

    /** Deletes a teaching plan; the item is enabled when the server accepted the delete. */
    public static ConfigItem deleteLesson(Context context, String id, JsonResultCallback callback) {
        return toConfig(deleteLessonUrl(id), callback);
    }

    /** Renames a teaching plan. */
    public static ConfigItem load(Context context, String lessonId, String name, JsonResultCallback callback) {
        return toConfig(renameLessonUrl(lessonId, name), callback);
    }

    /** The version the server currently offers the user, or null. */
    public static String loadVersion(Context context, JsonResultCallback callback) {
        JSONObject json = fetch(versionUrl(currentPuid()), callback, null);
        if (json == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        String version = data != null ? data.optString("version") : json.optString("version");
        return version == null || version.isEmpty() ? null : version;
    }

    /** Whether the version is still online (isEnabled false means the user went offline). */
    public static ConfigItem loadVersionStatus(Context context, String version, JsonResultCallback callback) {
        return toConfig(versionStatusUrl(currentPuid(), version), callback);
    }

    private static ConfigItem toConfig(String url, JsonResultCallback callback) {
        ConfigItem item = new ConfigItem();
        TDataListOld<Object> holder = new TDataListOld<>();
        JSONObject json = fetch(url, callback, holder);
        item.isEnabled = json != null && holder.isResult();
        item.key = holder.getMsg();
        return item;
    }

    /**
     * GETs the url and parses the reply. Sets result and msg on the holder. Returns null when the
     * request failed or the reply asked for verification (then the callback got it).
     */
    static JSONObject fetch(String url, JsonResultCallback callback, TDataListOld<?> holder) {
        try {
            String text = HttpHelper.fetchString(url);
            if (text == null) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            if (json.has("error")) {
                if (callback != null) {
                    callback.onResult(json, false);
                }
                if (holder != null) {
                    holder.setResult(false);
                    holder.setMsg(json.optString("error_description"));
                }
                return null;
            }
            if (holder != null) {
                holder.setResult(isOk(json));
                holder.setMsg(json.optString("msg", json.optString("errorMsg")));
            }
            return json;
        } catch (Exception e) {
            if (holder != null) {
                holder.setResult(false);
                holder.setMsg(e.getMessage());
            }
            return null;
        }
    }

    /** "result":1 / true, or "status":1 / true mark success. */
    static boolean isOk(JSONObject json) {
        Object v = json.has("result") ? json.opt("result") : json.opt("status");
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() == 1;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    private static JSONArray dataArray(JSONObject json) {
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            array = json.optJSONArray("list");
        }
        return array;
    }

    private static String currentPuid() {
        try {
            return AccountManager.getInstance().getAccount().getPuid();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
