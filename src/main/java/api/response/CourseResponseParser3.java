/*
 * Reads course response JSON into Result fields or into a list of course authorities. Every method
 * except parseCourseAuthorities takes a Result whose raw text is already set and fills its status,
 * message and data in place. parseCourseAuthorities returns a new list instead. The class holds no
 * state, so one instance can serve every request in CourseRepository5.
 */
package api.response;

import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;

import json.JsonParser;
import app.net.http2.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResponseParser3 {

    /**
     * Returns an empty list for empty input, for text that is not a JSON object, or when there is
     * no "data" array. Otherwise the array's text goes through JsonParser as
     * List<CourseAuthority>; for example, {"data":[{...},{...}]} gives two entries.
     */
    public List<CourseAuthority> parseCourseAuthorities(String rawData) {
        List<CourseAuthority> courseAuthorities = new ArrayList<>();
        if (StringUtils3.isEmpty(rawData)) {
            return courseAuthorities;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
                courseAuthorities = JsonParser.get().fromJson(dataArray.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseAuthorities;
    }

    /**
     * Blank input leaves the Result unchanged. The status is the raw "result" code, and optInt
     * turns a missing code into 0. For example, {"result":1,"data":5} gives status 1 and data 5,
     * while {"result":0,"errorMsg":"e"} gives status 0 and message e.
     */
    public void parseIntData(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(rawData);
            int resultCode = object.optInt("result");
            result.setStatus(resultCode);
            if (resultCode == 1) {
                result.setData(object.optInt("data"));
            } else {
                String errorMsg = object.optString("errorMsg");
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseActivityTranMode(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(rawData);
            int resultCode = object.optInt("result");
            String msg = object.optString("msg");
            JSONObject dataObject = object.optJSONObject("data");
            // error responses may come without a data object
            int activityTranMode = dataObject != null ? dataObject.optInt("activityTranMode") : 0;
            // The status is reduced to 1 or 0 rather than copied, so a code such as 2 becomes
            // status 0 with the errorMsg text. On success the message comes from "msg" and the
            // data is the mode, which is 0 when "data" lacks it.
            if (resultCode == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(activityTranMode);
            } else {
                String errorMsg = object.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析只含请求是否成功信息的结果
     */
    public void parseSimpleResult(Result result) {
        // There is no empty check here. Any exception, including a failed Gson parse, sets status
        // 0 and puts the exception's message on the Result. A null parse result leaves the Result
        // as it was.
        try {
            SimpleData simpleData = JsonParser.get().fromJson(result.getRawData(), SimpleData.class);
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
            result.setMessage(e.getMessage());
        }
    }

    /**
     * 解析 status 的结果解析
     */
    public void parseBooleanStatus(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(rawData);
            // optBoolean gives false when "status" is missing or not a boolean, so such replies
            // end as status 0 with whatever "msg" holds.
            boolean status = object.optBoolean("status");
            String msg = object.optString("msg");

            result.setStatus(status ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
