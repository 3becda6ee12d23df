/*
 * Turns raw server response strings into Result objects whose status is 1 on success and 0
 * otherwise, and keeps the raw text on each Result. Each public parser first stores the raw text
 * and sets status 0, returns early on empty input, then reads a result flag from the JSON and
 * fills in data or a message. parseClassTask hands off to the static parseTypedData, which uses
 * makeParameterizedType to describe a generic Data1 wrapper so the parser knows which class to
 * build for its payload.
 */
package api.response;

import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.misavio.ClassTask;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;

import json.JsonParser;
import json.gson.GsonProvider;
import app.util2.CommonUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionResponseParser {
    /**
     * Reads the JSON from result.getRawData(), so the caller must store the raw text first, as
     * parseClassTask does. A null parse leaves the status untouched. A result of 1 without a
     * payload gives status 0 and no message, and any other result copies the error message. Every
     * exception ends as status 0.
     */
    public static void parseTypedData(Result result, Class clazz) {
        try {
            // Describes Data1 parameterized by clazz, for example Data1<ClassTask>, so the parser
            // knows which class to build for the payload.
            ParameterizedType type = makeParameterizedType(
                    Data1.class, new Class[]{clazz});
            Data1 data = JsonParser.get().fromJson(result.getRawData(), type);
            if (data != null) {
                if (data.getResult() == 1) {
                    if (data.getData()!= null) {
                        result.setStatus(1);
                        result.setData(data.getData());
                        result.setMessage(data.getMsg());
                    } else {
                        result.setStatus(0);
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
    }

    public Result parseDiscussionDetail(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        // Empty input returns the Result as prepared above, with the raw text kept, status 0, and
        // no data or message.
        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // optInt yields 0 when "result" is missing, so such a response takes the failure
            // branch. No message is set on failure in this method.
            int status = jsonObject.optInt("result");
            if (status == 1) {
                // getJSONObject throws JSONException when "data" is absent or not an object, which
                // is caught below and leaves the status at 0.
                DiscussionDetail data = GsonProvider.fromJson(jsonObject.getJSONObject("data").toString(), DiscussionDetail.class);
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so any other exception thrown by GsonProvider.fromJson
            // escapes to the caller.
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
            // A result of 1 copies msg and any other value copies errorMsg. A null parse keeps
            // status 0 with no message.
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

    /**
     * Follows the same steps as parseSimpleResult, so both return the same Result for the same
     * input.
     */
    public Result parseSimpleStatus(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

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
        }
        return result;
    }

    public Result parseClassTask(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        // parseTypedData reads the raw text that was already stored on result above, and it sets
        // the status itself.
        parseTypedData(result, ClassTask.class);
        return result;
    }

    /**
     * Runs the same steps as parseDiscussionDetail, which means exceptions other than
     * JSONException also escape from here.
     */
    public Result parseDiscussionDetailAlt(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rawData))
            return result;

        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("result");
            if (status == 1) {
                DiscussionDetail data = GsonProvider.fromJson(object.getJSONObject("data").toString(), DiscussionDetail.class);
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static ParameterizedType makeParameterizedType(final Class raw,
                                                          final Type... typeArgs) {
        // Anonymous ParameterizedType with no owner type. getActualTypeArguments returns the
        // caller's array itself, not a copy.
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
}
