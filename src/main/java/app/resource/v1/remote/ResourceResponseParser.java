/*
 * Turns raw JSON strings and TMsg objects from the resource endpoints into Result values with a
 * status, data and message. Each parser starts from a new Result and fills it only on the paths it
 * recognizes. A blank body or an unmatched case therefore returns a Result with whatever status
 * its constructor sets. Lists are read with Gson TypeTokens through JsonParser, and single
 * resources through ResourceParser.
 */
package app.resource.v1.remote;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TMsg;
import com.google.gson.JsonSyntaxException;

import app.course.list.ResourceParser;
import app.lifecycle.AppManager;
import app.util2.ImageLoader2;
import app.util2.CommonUtils2;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源模块响应解析器 (V1)。
 * 集中处理 JSON 字符串解析逻辑。
 */
public class ResourceResponseParser {

    /**
     * 解析推荐资源列表 JSON
     */
    public static Result<RecommendResourceList> parseRecommendList(String responseBody) {
        Result<RecommendResourceList> result = new Result<>();
        // For a blank body the Result is returned with no status, data or message set.
        if (CommonUtils2.isBlank(responseBody)) return result;
        try {
            JSONObject json = new JSONObject(responseBody);
            int resultCode = json.optInt("result");
            // result 1 means success; any other value sets status 0 and copies the server's
            // errorMsg.
            if (1 == resultCode) {
                result.setStatus(1);
                RecommendResourceList recommendResourceList = new RecommendResourceList();
                // The page comes from the cpage field, and a missing field reads as 0.
                recommendResourceList.setPage(json.optInt("cpage"));
                recommendResourceList.setCount(json.optInt("count"));

                JSONArray data = json.optJSONArray("channelList");
                if (null != data) {
                    Type type = new TypeToken<List<Resource>>() {
                    }.getType();
                    List<Resource> resourceList = JsonParser.getInstance().fromJson(data.toString(), type);
                    recommendResourceList.setResourceList(resourceList);
                }
                // Keeps the list non-null when channelList is absent or Gson yields null.
                if (null == recommendResourceList.getResourceList()) {
                    recommendResourceList.setResourceList(new ArrayList<Resource>());
                }
                result.setData(recommendResourceList);
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("操作失败");
        }
        return result;
    }

    /**
     * 解析资源结果 JSON
     */
    public static Result<Resource> parseResourceResult(String jsonString) {
        Result<Resource> result = new Result<>();
        if (!CommonUtils2.isBlank(jsonString)) {
            try {
                JSONObject jobj = new JSONObject(jsonString);
                // On result 1 the method returns early with status 1; data stays null when msg is
                // missing or is not an object.
                if (jobj.optInt("result") == 1) {
                    result.setStatus(1);
                    JSONObject msgObj = jobj.optJSONObject("msg");
                    if (msgObj != null) {
                        result.setData(ResourceParser.parseResource(msgObj.toString()));
                    }
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Blank input, a result other than 1, and a JSONException all end here: the message is
        // set, but the status keeps its constructor value.
        result.setMessage("操作失败");
        return result;
    }

    /**
     * 解析订阅列表 JSON
     */
    public static Result<List<SubscribePublicCnt>> parseSubscribeList(String responseBody) {
        Result<List<SubscribePublicCnt>> result = new Result<>();
        if (CommonUtils2.isBlank(responseBody)) return result;
        try {
            JSONObject json = new JSONObject(responseBody);
            // The result field is not checked; success depends only on msg being an array that
            // Gson turns into a non-null list. Example: {"msg":[]} gives status 1 with an empty
            // list.
            JSONArray msgArr = json.optJSONArray("msg");
            if (null != msgArr) {
                Type type = new TypeToken<List<SubscribePublicCnt>>() {}.getType();
                List<SubscribePublicCnt> list = JsonParser.getInstance().fromJson(msgArr.toString(), type);
                if (null != list) {
                    result.setStatus(1);
                    result.setData(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将 TMsg 转换为 Result 格式。
     */
    public static Result<Resource> toResourceResult(TMsg<Resource> tMsg) {
        Result<Resource> result = new Result<>();
        // A null TMsg gives an untouched Result.
        if (tMsg != null) {
            if (tMsg.getResult() == 1) {
                if (tMsg.getMsg() != null) {
                    result.setStatus(1);
                    result.setData(tMsg.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                            new JsonSyntaxException("")));
                }
            } else {
                result.setStatus(0);
                result.setMessage(tMsg.getErrorMsg());
            }
        }
        return result;
    }
}
