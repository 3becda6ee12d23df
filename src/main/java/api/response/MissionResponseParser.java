/*
 * Converts task, editor and status responses from the server into Result objects. Each parser
 * starts by storing the raw text and setting status 0, then returns early on empty input. The
 * parsers differ in which JSON keys they read: some read "result" with "msg" or "errorMsg" and a
 * nested "data" object, others read "status" with "messages" and map the whole body, and
 * parseSaveResult reads a boolean "status". parseMissionByType chooses between the first two
 * layouts by its type argument, and makeParameterizedType supplies the generic type that
 * parseEditorData needs for its TData wrapper.
 */
package api.response;

import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.mobile.misavio.GroupActiveData;
import com.elnoren.mobile.misavio.MissionTask;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TData;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionResponseParser {
    /**
     * The whole body sits inside the try, so a failure anywhere leaves status 0 with no message.
     */
    public Result parseEditorData(String rawData) {
        Result result = new Result();
        try {
            result.setRawData(rawData);
            result.setStatus(0);

            if (CommonUtils2.isEmpty(rawData))
                return result;

            // Stands for TData<ArrayList<EditorDataInfo>>. TypeToken supplies the list type
            // together with its element class, which a plain class literal cannot carry.
            ParameterizedType type = makeParameterizedType(
                    TData.class, new TypeToken<ArrayList<EditorDataInfo>>() {
                    }.getType());
            TData tData = JsonParser.get().fromJson(rawData, type);
            // Status 1 depends only on the parse returning an object. No result flag inside the
            // response is checked.
            if (tData != null) {
                result.setData(tData);
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Result parseMissionTask(String jsonString) {
        Result result = new Result();
        result.setRawData(jsonString);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(jsonString))
            return result;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                // optString returns the nested value as text, or an empty string when "data" is
                // missing. In that case status stays 0 and no message is set.
                String dataObject = jsonObject.optString("data");
                if (!StringUtils3.isEmpty(dataObject)) {
                    MissionTask missionTask = JsonParser.get().fromJson(dataObject, MissionTask.class);
                    result.setData(missionTask);
                    result.setStatus(1);
                }
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                // The fallback message is set only when the server sent no errorMsg. A non-empty
                // errorMsg is copied into the Result.
                if (StringUtils3.isEmpty(errorMsg)) {
                    result.setStatus(0);
                    result.setMessage("获取任务出错");
                } else {
                    result.setMessage(errorMsg);
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown while parsing the nested text, leaves status 0.
            e.printStackTrace();
        }
        return result;
    }

    public Result parseMissionStatus(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // This layout uses "status" and "messages" in place of "result" and "msg", and the
            // task is mapped from the whole body rather than from a nested object. The message is
            // copied on both branches.
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("messages");

            if (status == 1) {
                MissionTask data = JsonParser.get().fromJson(rawData, MissionTask.class);
                result.setStatus(1);
                result.setMessage(message);
                result.setData(data);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Result parseSaveResult(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // A missing "status" counts as false, so the failure branch runs.
            boolean status = jsonObject.optBoolean("status", false);
            String message = jsonObject.optString("msg");
            // The fallback text is used only on failure. Success always reports its own fixed text
            // and ignores the server's msg.
            if (StringUtils3.isEmpty(message)) {
                message = "保存失败";
            }
            if (status) {
                result.setMessage("保存成功");
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Result parseGroupActive(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            JSONObject dataObject = jsonObject.optJSONObject("data");

            if (status == 1) {
                // dataObject is null when "data" is missing. Parsing is then skipped and the
                // fallback below applies.
                GroupActiveData data = dataObject == null ? null : JsonParser.get().fromJson(dataObject.toString(), GroupActiveData.class);
                // On success the Result therefore always carries a GroupActiveData. A placeholder
                // gets the fixed success text in its own message, while the Result's message is
                // still the server's msg.
                if (data == null) {
                    data = new GroupActiveData();
                    data.setMessage("保存成功");
                }
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(data);
            } else {
                // Failure reads errorMsg rather than msg, and an absent key gives an empty
                // message.
                String errorMsg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Result parseSimpleResult(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            // A result of 1 copies msg and any other value copies errorMsg. A null parse or any
            // exception keeps status 0.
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
        }
        return result;
    }

    public Result parseStatusResult(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // Only the flag and message are read, and no data is attached. For example,
            // {"status":2,"messages":"x"} gives status 0 with message x.
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("messages");

            if (status == 1) {
                result.setStatus(1);
                result.setMessage(message);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static ParameterizedType makeParameterizedType(final Class raw,
                                                          final Type... typeArgs) {
        // Returned as an anonymous type with no owner. The array passed in is the same one
        // returned as the type arguments.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArgs;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * Type 1 expects the result/msg/data layout. Every other type value, including 0 and negative
     * numbers, uses the status/messages layout of parseMissionStatus.
     */
    public Result parseMissionByType(int type, String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        if (type == 1) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                int status = jsonObject.optInt("result");
                String msg = jsonObject.optString("msg");
                JSONObject dataObject = jsonObject.optJSONObject("data");

                // A missing "data" counts as failure, as GroupMissionEditFragment reads the task
                // on status 1.
                if (status == 1 && dataObject != null) {
                    MissionTask data = JsonParser.get().fromJson(dataObject.toString(), MissionTask.class);
                    result.setStatus(1);
                    result.setMessage(msg);
                    result.setData(data);
                } else {
                    result.setStatus(0);
                    // Unlike parseGroupActive, failure here reports msg rather than errorMsg. This
                    // branch also covers status 1 with no data.
                    result.setMessage(msg);
                }
            } catch (JSONException e) {
                // Only JSONException is caught in both branches, so any other exception reaches
                // the caller.
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                int status = jsonObject.optInt("status");
                String message = jsonObject.optString("messages");

                if (status == 1) {
                    // For example, type 2 with {"status":1,"messages":"ok",...} maps the full body
                    // to a MissionTask and sets the message to ok.
                    MissionTask data = JsonParser.get().fromJson(rawData, MissionTask.class);
                    result.setStatus(1);
                    result.setMessage(message);
                    result.setData(data);
                } else {
                    result.setStatus(0);
                    result.setMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
