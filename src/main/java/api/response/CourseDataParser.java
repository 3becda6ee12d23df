/*
 * Parses course-related JSON text into model objects, walking the structure with org.json and
 * mapping single nodes with JsonHelper. Each parser reads the response's data array. Course data
 * and QR codes take only its first element, while authorities take the whole array. Empty input
 * gives null or an empty list. JSON errors are printed and whatever was built so far is returned.
 * parseStatus hands status parsing to DataParser with the application context.
 */
package api.response;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.lifecycle.AppManager;
import json.JsonHelper;
import app.net.http2.TextHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDataParser {

    /**
     * Returns null for empty text or for a body that contains an error key. Otherwise the result
     * flag starts at 0 and becomes 1 only when the first data element maps to a Course. An empty
     * data array therefore gives a Data with result 0 and no course.
     */
    public Data<Course> parseCourseData(String content) {
        if (TextHelper.isEmpty(content)) return null;
        Data<Course> data = new Data<>();
        data.setResult(0);
        try {
            JSONObject result = new JSONObject(content);
            if (result.has("error")) {
                return null;
            }
            JSONArray array = result.optJSONArray("data");
            if (array != null && array.length() > 0) {
                // The first element is used twice: as a JSONObject to reach its clazz node, and as
                // text for the Course mapping.
                JSONObject courseObj = (JSONObject) array.get(0);
                Course course = JsonHelper.getInstance().fromJson(array.get(0).toString(), Course.class);
                if (course != null) {
                    JSONObject clazzs = courseObj.optJSONObject("clazz");
                    if (clazzs != null) {
                        // Class entries sit under clazz.data as JSON text. When that maps to null
                        // the course still gets an empty list, but with no clazz node at all
                        // clazzList is left as the mapping set it.
                        List<Clazz> clazz = JsonHelper.getInstance().fromJson(clazzs.optString("data"), new TypeToken<List<Clazz>>() {
                        }.getType());
                        if (clazz == null) {
                            clazz = new ArrayList<>();
                        }
                        course.clazzList = new ArrayList<>();
                        course.clazzList.addAll(clazz);
                    }
                    data.setResult(1);
                    data.setData(course);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Returns an empty list for empty text, a missing data array or malformed JSON. Otherwise it
     * returns the whole data array mapped as a list of CourseAuthority.
     */
    public List<CourseAuthority> parseAuthorities(String result) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (TextHelper.isEmpty(result)) return authorities;
        try {
            JSONObject responseObj = new JSONObject(result);
            JSONArray datas = responseObj.optJSONArray("data");
            if (datas != null) {
                authorities = JsonHelper.getInstance().fromJson(datas.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    /**
     * Gives null for empty text, a missing or empty data array, or malformed JSON. Otherwise it
     * returns the first data element mapped to CourseQrCode.
     */
    public CourseQrCode parseQrCode(String result) {
        if (TextHelper.isEmpty(result)) return null;
        CourseQrCode qrCode = null;
        try {
            JSONObject responseObj = new JSONObject(result);
            JSONArray datas = responseObj.optJSONArray("data");
            if (null != datas && datas.length() > 0) {
                qrCode = JsonHelper.getInstance().fromJson(datas.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    /**
     * DataParser receives the Result with the body already stored as its raw data.
     */
    public Result parseStatus(String body) {
        Result result = new Result<>();
        result.setRawData(body);
        DataParser.parseResultStatus(AppManager.getInstance().getApp(), result);
        return result;
    }
}
