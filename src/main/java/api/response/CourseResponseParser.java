/*
 * Turns JSON response bodies from the course endpoints into app models and Result wrappers. Each
 * method starts from a default value, returns it at once for an empty body, and otherwise reads
 * the body with org.json or the shared Gson instance; most catch JSONException, print it and
 * return whatever was set so far. Status is usually 1 for success and 0 for failure, but
 * parseStudentInClazz uses its own codes 0 to 3 and parseClassStudents copies the server's result
 * value. parameterizedTypeOf supplies the generic Type that Gson needs for
 * TDataListOld<HomeworkInfo>.
 */
package api.response;

import com.elnoren.misavio.common.model.ClassStudentListData;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Content;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.common.model.StudentClassMember;
import com.elnoren.misavio.common.model.StudentCourseDetail;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.HomeworkInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataListOld;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.misavio.json.JsonBeanParser;
import app.misavio.settings.ConfigItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResponseParser {

    /**
     * Sets whetherStudentInClazz to 1 when a class id is known or found, 2 when data holds no
     * entries, 3 for an error key or unparsable body, and 0 for an empty body without a class id.
     */
    public StudentInClazzResult parseStudentInClazz(String data, String clazzid) {
        StudentInClazzResult result = new StudentInClazzResult();
        // An empty body is not a failure: with clazzid "123" the result is 1 with clazzid 123;
        // with an empty clazzid it is 0.
        if (StringUtils3.isEmpty(data)) {
            if (StringUtils3.isEmpty(clazzid)) {
                result.setWhetherStudentInClazz(0);
            } else {
                result.setWhetherStudentInClazz(1);
                result.setClazzid(clazzid);
            }
            return result;
        }

        try {
            JSONObject json = new JSONObject(data);
            if (json.has("error")) {
                result.setWhetherStudentInClazz(3);
                return result;
            }

            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() <= 0) {
                result.setWhetherStudentInClazz(2);
                return result;
            }

            // Only the first data entry is read; any further entries are ignored.
            String clazzId = jsonArray.getJSONObject(0).optString("clazzid");
            int popupAgreement = jsonArray.getJSONObject(0).optInt("popupagreement", 0);
            String persionID = jsonArray.getJSONObject(0).optString("personid");
            result.setCreatetime(jsonArray.getJSONObject(0).optString("createtime"));
            // Without a requested class id, the one from the response is used
            boolean flag = StringUtils3.isBlank(clazzid) || StringUtils3.isEqual("0", clazzid);
            if (flag) {
                result.setPopupagreement(popupAgreement);
                result.setClazzid(clazzId);
                result.setWhetherStudentInClazz(1);
                result.setPersonid(persionID);
                return result;
            }

            // For a requested id such as 789 the requested value wins over the response's clazzid;
            // the other fields still come from the first entry.
            result.setClazzid(clazzid);
            result.setPopupagreement(popupAgreement);
            result.setPersonid(persionID);
            result.setWhetherStudentInClazz(1);
            return result;
        } catch (JSONException e) {
            result.setWhetherStudentInClazz(3);
            return result;
        }
    }

    /**
     * Status follows the JSON "result" boolean, but the message switches to the success text
     * whenever the body parses, even when result is false.
     */
    public Result validateCookie(String subjectJson) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证cookie失败");

        if (StringUtils3.isEmpty(subjectJson)) {
            return result;
        }

        try {
            JSONObject json = new JSONObject(subjectJson);
            boolean isSuccess = json.optBoolean("result");
            result.setStatus(isSuccess ? 1 : 0);
            result.setMessage("验证cookie成功");
        } catch (JSONException e) {
            // On a parse failure the preset status 0 and failure message stay in place.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for an empty body or unparsable JSON; otherwise parseFirst builds the Course
     * and canStudy is forced to false.
     */
    public Course parseCourse(String data) {
        Course course = null;
        if (StringUtils3.isEmpty(data)) {
            return course;
        }
        try {
            JSONObject json = new JSONObject(data);
            JsonBeanParser<Course> parser = new JsonBeanParser(Course.class);
            course = parser.parseFirst(json);
            course.canStudy = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return course;
    }

    /**
     * Overrides three fields from the first data entry after the bean parse; missing keys fall
     * back to true, 1 and 1, so {"data":[{"discuss":0}]} gives discuss 0, isstart true and
     * information 1.
     */
    public Clazz parseClazz(String subjectJson) {

        Clazz clazz = null;
        if (StringUtils3.isEmpty(subjectJson)) {
            return clazz;
        }

        try {
            JSONObject json = new JSONObject(subjectJson);
            JsonBeanParser<Clazz> parser = new JsonBeanParser(Clazz.class);
            clazz = parser.parseFirst(json);
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject entry = array.optJSONObject(0);
                if (entry != null) {
                    clazz.isstart = entry.optBoolean("isstart",true);
                    clazz.information = entry.optInt("information", 1);
                    clazz.discuss = entry.optInt("discuss", 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * Status is 1 only when "status" reads as "0", e.g. {"status":"0"}; {"status":"1"} or a
     * missing key gives 0, while the message still reads as success once parsing succeeds.
     */
    public Result validateImageCookie(String subjectJson) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");

        if (StringUtils3.isEmpty(subjectJson)) {
            return result;
        }

        try {
            JSONObject json = new JSONObject(subjectJson);
            String status = json.optString("status");
            result.setStatus("0".equals(status) ? 1 : 0);
            result.setMessage("验证镜像cookie成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Status 1 requires "result" true and a data object that maps to a CloudVideoObject with a
     * playable URL, which is then attached as data. Otherwise status is 0, carrying the server's
     * msg when result is false.
     */
    public Result parseVideoPlayInfo(String subjectJson) {
        Result result = new Result();
        if (StringUtils3.isEmpty(subjectJson)) {
            result.setStatus(0);
            return result;
        }

        try {
            JSONObject json = new JSONObject(subjectJson);
            boolean isSuccess = json.optBoolean("result");
            if (isSuccess) {
                JSONObject dataJsonObj = json.optJSONObject("data");
                com.google.gson.Gson parser = JsonParser.getInstance();
                CloudVideoObject videoObject = parser.fromJson(
                        dataJsonObj.toString(),
                        CloudVideoObject.class);
                if (videoObject != null) {
                    // hd is preferred and sd is the fallback, so a blank hd with a non-empty sd
                    // still gives status 1.
                    String playUrl = !StringUtils3.isBlank(videoObject.getHd()) ? videoObject
                            .getHd() : videoObject.getSd();
                    if (StringUtils3.isEmpty(playUrl)) {
                        result.setStatus(0);
                        result.setMessage("暂时无法播放，请稍后再试…");
                    } else {
                        result.setStatus(1);
                        result.setData(videoObject);
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage("暂时无法播放，请稍后再试…");
                }
            } else {
                String msg = json.optString("msg");
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
        }

        return result;
    }

    public Result parseStatusResult(String subjectJson) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(subjectJson)) {
            return result;
        }

        try {
            JSONObject json = new JSONObject(subjectJson);
            // A missing status key reads as false and so yields 0.
            boolean status = json.optBoolean("status");
            result.setStatus(status ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the raw body on the result in every case. Each detail adds one label Content, title on
     * the left and right on the right, followed by its subtitle Contents, so two details with 2
     * and 0 subtitles give 4 rows in that order.
     */
    public Result parseCourseDetailList(String subjectJson) {
        Result result = new Result();
        result.setRawData(subjectJson);
        if (StringUtils3.isEmpty(subjectJson)) {
            result.setStatus(0);
            return result;
        }
        try {
            List<Content> contentList = new ArrayList<>();
            JSONObject json = new JSONObject(subjectJson);
            boolean status = json.optBoolean("status");
            if (status) {
                JSONArray jsonArray = json.optJSONArray("data");
                // A true status without a data array still ends with status 1 and an empty list.
                if (jsonArray != null) {
                    com.google.gson.Gson parser = JsonParser.getInstance();
                    List<StudentCourseDetail> courseDetails = parser.fromJson(
                            jsonArray.toString(),
                            new TypeToken<List<StudentCourseDetail>>() {
                            }.getType());
                    for (StudentCourseDetail detail : courseDetails) {
                        Content content = new Content();
                        content.setItemType(Content.ItemType.ITEM_LABEL.ordinal());
                        content.setLeft(detail.getTitle());
                        content.setRight(detail.getRight());
                        contentList.add(content);
                        List<Content> child = detail.getSubtitle();
                        if(child != null && !child.isEmpty()){
                            contentList.addAll(child);
                        }
                    }
                }
                result.setStatus(1);
                result.setData(contentList);
            } else {
                result.setMessage(json.optString("msg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    public ConfigItem parseVerifyResult(String subjectJson) {
        ConfigItem result = new ConfigItem();
        // isBlank rather than isEmpty, so a whitespace-only body also returns the default
        // ConfigItem.
        if (StringUtils3.isBlank(subjectJson)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(subjectJson);
            result.isEnabled = json.optBoolean("status");
            result.isSelected = json.optBoolean("pass");
            result.key = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gson reads the whole body as TDataListOld<HomeworkInfo>, and result is then set to true
     * whatever the body contains; an empty body returns a fresh list whose result this method does
     * not set.
     */
    public TDataListOld<HomeworkInfo> parseHomeworkList(String subjectJson) {
        TDataListOld<HomeworkInfo> list = new TDataListOld<>();
        if (StringUtils3.isEmpty(subjectJson)) {
            return list;
        }

        com.google.gson.Gson parser = JsonParser.getInstance();
        list = parser.fromJson(subjectJson,
                parameterizedTypeOf(TDataListOld.class, HomeworkInfo.class));
        list.setResult(true);
        return list;
    }

    /**
     * Reads the count from "status" of the first data entry, defaulting to 0 when that key is
     * absent; {"data":[{"status":3}]} gives status 1 and data 3, while no entry leaves status 0.
     */
    public Result<Integer> parseUnfinishedCount(String subjectJson) {
        Result<Integer> result = new Result();
        result.setStatus(0);
        if (StringUtils3.isEmpty(subjectJson)) {
            return result;
        }

        try {
            JSONObject json = new JSONObject(subjectJson);
            JSONArray jsonArray = json.optJSONArray("data");
            JSONObject o = jsonArray == null ? null : jsonArray.optJSONObject(0);
            if (o == null) {
                return result;
            }
            int unfinishedCount = o.optInt("status");
            result.setStatus(1);
            result.setData(unfinishedCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the body is empty, contains a msg key or cannot be parsed; otherwise it
     * updates the given Knowledge objects in place and returns that same list.
     */
    public List<Knowledge> parseKnowledgeStats(String data,List<Knowledge> knowledgeList) {
        if (StringUtils3.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(data);
            // The null fallback makes the mere presence of msg the failure test, whatever its
            // text.
            String msg = json.optString("msg", null);
            if (msg == null) {
                for (Knowledge knowledge : knowledgeList) {
                    // Each node's stats sit under its id as a top-level key; a node missing from
                    // the body gets all three counts set to 0 rather than keeping old values.
                    JSONObject o = json.optJSONObject(knowledge.id);
                    if (o == null) {
                        o = new JSONObject();
                    }
                    int jobUnfinishedCount = o.optInt("unfinishcount", 0);
                    int clickCount = o.optInt("clickcount", 0);
                    int openLock = o.optInt("openlock", 0);
                    knowledge.jobUnfinishedCount = jobUnfinishedCount;
                    knowledge.clickcount = clickCount;
                    knowledge.openlock = openLock;
                }
                return knowledgeList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Status copies the integer "result"; only 1 leads to decoding data, which is itself a JSON
     * string, into ClassStudentListData<StudentClassMember>, while other values keep the server's
     * msg.
     */
    public Result parseClassStudents(String jsonStr) {
        Result result = new Result();
        if (StringUtils3.isEmpty(jsonStr)) {
            result.setStatus(0);
            return result;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            int rst = json.optInt("result");
            result.setStatus(rst);
            if (rst == 1) {
                String dataStr = json.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, StudentClassMember.class);
                ClassStudentListData<StudentClassMember> data = JsonParser.getInstance().fromJson(dataStr, type);
                result.setData(data);
                // Ensures non-null data for result 1, e.g. when data is missing and Gson yields
                // null.
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<StudentClassMember>());
                }
            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Builds a ParameterizedType by hand so Gson can bind generic arguments: rawType TDataListOld
     * with argument HomeworkInfo stands for TDataListOld<HomeworkInfo>. The varargs array itself
     * is returned by getActualTypeArguments, not a copy, and there is no owner type.
     */
    public static ParameterizedType parameterizedTypeOf(
            final Class rawType,
            final Type... typeArguments
    ) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override public Type getOwnerType() {
                return null;
            }
        };
    }
}
