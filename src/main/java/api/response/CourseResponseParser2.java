/*
 * Converts raw JSON response strings from course endpoints into model objects, mostly wrapped in a
 * Result whose status is 1 on success and 0 otherwise. Each method stands alone: most first check
 * for empty input, then parse the top level with org.json and hand nested arrays or objects to
 * Gson through GsonProvider or JsonParser. Exceptions a method catches are printed, not rethrown,
 * so callers get a default Result, an empty list or holder, or null. Generic Gson targets are
 * described either with TypeToken subclasses or with createParameterizedType, which builds a
 * ParameterizedType by hand.
 */
package api.response;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.google.gson.reflect.TypeToken;

import app.misavio.json.JsonBeanParser;
import json.gson.GsonProvider;
import app.util2.CommonUtils2;
import json.JsonParser;
import app.net.http2.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResponseParser2 {

    /**
     * Any exception, not only JSONException, is caught here, and the method then returns null;
     * there is no empty-input check, so bad text goes straight into the catch.
     */
    public Knowledge parseKnowledge(JsonBeanParser<Knowledge> beanParser, String rawData) {
        Knowledge knowledge = null;
        try {
            JSONObject resData = new JSONObject(rawData);
            knowledge = beanParser.parseFirst(resData);
        } catch (Exception e) {
            e.printStackTrace();
            knowledge = null;
        }
        return knowledge;
    }
    /**
     * Status stays 0 unless the top-level "result" equals 1. On success, data is an empty list
     * when "data" is missing or empty, and otherwise holds one TeacherAssignClazz per array item.
     */
    public Result<List<TeacherAssignClazz>> parseTeacherAssignClazzes(String response) {
        Result<List<TeacherAssignClazz>> result = new Result<>();
        result.setStatus(0);
        try {
            JSONObject resData = new JSONObject(response);
            if (resData.optInt("result") == 1) {
                result.setStatus(1);

                JSONArray data = resData.optJSONArray("data");

                List<TeacherAssignClazz> teacherAssignClazzes = new ArrayList<>();
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        TeacherAssignClazz clazz = new TeacherAssignClazz();
                        clazz.setId(item.optString("id"));
                        clazz.setName(item.optString("name"));
                        clazz.setStudentCount(item.optInt("studentCount"));
                        JSONArray clazzAssignArray = item.optJSONArray("clazzAssign");
                        if (clazzAssignArray != null) {
                            // The TypeToken subclass keeps the element type, so Gson builds
                            // TeacherDetail objects instead of untyped maps. A missing clazzAssign
                            // array falls to the else branch, which sets an empty list rather than
                            // leaving it unset.
                            clazz.setClazzAssign(GsonProvider.getGson().fromJson(clazzAssignArray.toString(),
                                    new TypeToken<List<TeacherAssignClazz.TeacherDetail>>() {
                                    }.getType()));
                        } else {
                            clazz.setClazzAssign(new ArrayList<TeacherAssignClazz.TeacherDetail>());
                        }
                        teacherAssignClazzes.add(clazz);
                    }
                }
                result.setData(teacherAssignClazzes);
            } else {
                // On failure the message comes from "errorMsg"; optString yields an empty string
                // when that field is absent.
                result.setMessage(resData.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A boolean "status" is mapped to 1 or 0, and an absent field counts as false. "msg" is copied
     * as the message. Empty or unparseable input leaves status 0 with no message.
     */
    public Result parseSimpleResult(String response) {
        Result result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(response)) {
            try {
                JSONObject root = new JSONObject(response);
                boolean status = root.optBoolean("status", false);
                String msg = root.optString("msg");

                result.setStatus(status ? 1 : 0);
                result.setMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Status is the raw "result" code rather than a 0 or 1 mapping. Blank input returns before any
     * status is set.
     */
    public Result<List<CourseData>> parseCourseList(String response) {
        Result<List<CourseData>> result = new Result<>();
        if (CommonUtils2.isBlank(response)) return result;
        try {
            JSONObject rootObj = new JSONObject(response);
            int code = rootObj.optInt("result");
            result.setStatus(code);
            if (code == 1) {
                // "data" is read as a string and parsed again, which works whether the field holds
                // a JSON object or that object as text. Its "list" then goes to Gson as
                // List<CourseData>.
                String data = rootObj.optString("data");
                if (CommonUtils2.isNotBlank(data)) {
                    rootObj = new JSONObject(data);
                    String listStr = rootObj.optString("list");
                    List<CourseData> dataList = JsonParser.getGson().fromJson(listStr,
                            new TypeToken<List<CourseData>>() {
                            }.getType());
                    result.setData(dataList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty list for empty input or a missing "data" array. Otherwise the list is
     * replaced by whatever Gson builds from the array text.
     */
    public List<CourseAuthority> parseCourseAuthorities(String response) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils3.isEmpty(response)) return authorities;
        try {
            JSONObject rootData = new JSONObject(response);
            JSONArray data = rootData.optJSONArray("data");
            if (data != null) {
                authorities = JsonParser.getGson().fromJson(data.toString(),
                        new TypeToken<List<CourseAuthority>>() {
                        }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    /**
     * Unlike parseSimpleResult, the integer "status" is copied as is, so a value such as 2 passes
     * through unchanged and a missing field gives 0.
     */
    public Result parseStatusResult(String response) {
        Result result = new Result();
        result.setStatus(0);
        if (!StringUtils3.isEmpty(response)) {
            try {
                JSONObject root = new JSONObject(response);
                int status = root.optInt("status");
                String msg = root.optString("msg");

                result.setStatus(status);
                result.setMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Course parseCourse(String response) {
        if (StringUtils3.isEmpty(response)) return null;
        Course course = null;
        try {
            JSONObject rootObj = new JSONObject(response);
            JsonBeanParser<Course> parser = new JsonBeanParser<>(Course.class);
            course = parser.parseFirst(rootObj);
            // canStudy is always forced to false when parseFirst returns a course.
            if (course != null) course.canStudy = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Only the first element of "data" is used, and a missing or empty array returns null. The
     * get(0).toString() call turns that element back into JSON text for Gson.
     */
    public CourseQrCode parseCourseQrCode(String response) {
        if (StringUtils3.isEmpty(response)) return null;
        CourseQrCode dataList = null;
        try {
            JSONObject rootObj = new JSONObject(response);
            JSONArray array = rootObj.optJSONArray("data");
            if (array != null && array.length() > 0) {
                String data = array.get(0).toString();
                dataList = JsonParser.getGson().fromJson(data, CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * rawData holds the original string even when parsing fails. Status becomes 1 only when
     * SimpleData's result is 1, with msg as the message; otherwise errorMsg is used. Any
     * exception, Gson syntax errors included, sets status back to 0.
     */
    public Result parseSimpleData(String response) {
        Result result = new Result();
        result.setRawData(response);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(response)) return result;
        try {
            SimpleData simpleData = JsonParser.getGson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Status is the integer "status" field, with 0 when it is absent; invalid JSON is caught and
     * also leaves status 0.
     */
    public Result parseStatusCode(String response) {
        Result result = new Result();
        result.setRawData(response);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(response)) return result;
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.setStatus(jsonObject.optInt("status", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getBoolean throws when "succ" is missing or cannot be read as a boolean, which lands in the
     * catch and leaves status 0 with no message. Only an explicit false sets the fixed failure
     * message.
     */
    public Result parseChapterOrderResult(String responseData) {
        Result result = new Result();
        result.setRawData(responseData);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(responseData)) return result;
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getBoolean("succ")) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage("设置章节序号失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Follows exactly the same steps as parseSimpleData, so both return equal status and message
     * for the same input.
     */
    public Result parseSimpleDataResult(String json) {
        Result result = new Result();
        result.setRawData(json);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(json)) return result;
        try {
            SimpleData simpleData = JsonParser.getGson()
                    .fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * A "result" of 0, or a missing one, marks failure and copies errorMsg; any other value counts
     * as success. Empty input returns a fresh holder whose result flag is not set here.
     */
    public TListData<ContactPersonInfo> parseContactList(String responseData) {
        TListData<ContactPersonInfo> data = new TListData<>();
        if (StringUtils3.isEmpty(responseData)) return data;
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.optInt("result", 0);
            if (code == 0) {
                data.setResult(false);
                String errorMsg = jsonObject.optString("errorMsg");
                data.setMsg(errorMsg);
            } else {
                // Gson needs the full generic type TListData<ContactPersonInfo> to build typed
                // elements; with the raw class alone it would produce maps.
                ParameterizedType type = createParameterizedType(TListData.class, ContactPersonInfo.class);
                data = JsonParser.getGson().fromJson(jsonObject.optString("data"), type);
                // If "data" is absent Gson yields null, so an empty holder is used instead.
                if (data == null) data = new TListData<>();
                data.setResult(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null unless "result" is 1, and also when a JSONException is thrown. Only six course
     * fields are copied by hand, and the chapters come from "list" through Gson.
     */
    public Course parseCourseWithChapters(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            Course course = null;
            if (jsonObject.optInt("result") == 1) {
                // When "data" is missing, optString gives an empty string, the JSONObject
                // constructor throws, and the method returns null.
                JSONObject objData = new JSONObject(jsonObject.optString("data"));

                course = new Course();
                course.name = objData.optString("name");
                course.imageurl = objData.optString("imageurl");
                course.mappingcourseid = objData.optInt("mappingcourseid");
                course.id = objData.optString("id");
                course.jobcount = objData.optInt("jobcount");
                course.bulletformat = objData.optString("bulletformat");
                List<Knowledge> chapters = GsonProvider.fromJson(objData.optString("list"),
                        new TypeToken<List<Knowledge>>() {
                        }.getType());
                // A missing "list" makes Gson return null, so no chapters are added; chapters are
                // sorted only after they have all been added.
                if (chapters != null) course.chapterList.addAll(chapters);
                course.sortKnowledge();

                return course;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public Result parseImageUrl(String result) {
        Result rs = new Result();
        rs.setRawData(result);
        rs.setStatus(0);
        if (CommonUtils2.isEmpty(result)) return rs;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String imageUrl = jsonObject.optString("imageUrl");
            if (!StringUtils3.isEmpty(imageUrl)) {
                rs.setStatus(1);
                rs.setData(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }
    // Builds a generic type such as TListData<ContactPersonInfo> for JSON deserialization
    public static ParameterizedType createParameterizedType(final Class<?> rawType, final Type... typeArguments) {
        // getOwnerType returns null, so the type has no enclosing type. getActualTypeArguments
        // returns the same array that was passed in, not a copy.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
    /**
     * Status and message are set from "result" and "errorMsg" before the success check, so a
     * failure carries the server's message. On code 1 the data is a Clazz with only its id filled
     * from "clazzid", and a blank "data" leaves data unset. For example,
     * {"result":1,"data":{"clazzid":"42"}} gives status 1 and a Clazz whose id is "42".
     */
    public Result parseClazzId(String response) {
        Result result = new Result();
        if (CommonUtils2.isBlank(response)) return result;
        try {
            Clazz clazz = new Clazz();
            JSONObject rootObj = new JSONObject(response);
            int code = rootObj.optInt("result");
            String message = rootObj.optString("errorMsg");
            result.setStatus(code);
            result.setMessage(message);

            if (code == 1) {
                String data = rootObj.optString("data");
                if (CommonUtils2.isNotBlank(data)) {
                    rootObj = new JSONObject(data);
                    clazz.id = rootObj.optString("clazzid");
                    result.setData(clazz);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
