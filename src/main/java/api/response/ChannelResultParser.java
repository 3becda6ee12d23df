/*
 * Turns a JSON channel-list response into a Result that carries a status, a message and a list of
 * Resource objects, and can also set a Result's status from its stored raw text. parseChannelList
 * stores the raw text on the Result before parsing, so applyStatus can later read it again as
 * SimpleData. A "result" value of 1 means success; any other value, including a missing field read
 * as 0, means failure.
 */
package api.response;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;

import json.JsonHelper;
import app.course.list.ResourceParser;
import app.net.http2.TextHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelResultParser {

    public Result parseChannelList(String result, int cid) {
        Result info = new Result();
        info.setRawData(result);
        try {
            // Blank input returns a Result holding only the raw text, with no status, message or
            // data set here.
            if (TextHelper.isBlank(result)) {
                return info;
            }
            JSONObject responseObj = new JSONObject(result);
            int isSuccess = responseObj.optInt("result");
            if (isSuccess == 1) {
                String msg = responseObj.optString("msg");
                info.setStatus(1);
                info.setMessage(msg);
                List<Resource> resourceList = new ArrayList<>();
                JSONArray channelArray = responseObj.optJSONArray("channelList");
                if (null != channelArray) {
                    JSONObject channelObj = null;
                    Resource resource = null;
                    for (int i = 0; i < channelArray.length(); i++) {
                        channelObj = channelArray.optJSONObject(i);
                        resource = ResourceParser.toResource(channelObj);
                        // Each resource is owned by the current account's uid, so a current
                        // account must exist while parsing.
                        resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                        resourceList.add(resource);
                    }
                }
                // the course channel is narrowed down to its course entries
                if (cid == 26929) {
                    info.setData(filterCourseResources(resourceList));
                } else {
                    info.setData(resourceList);
                }
            } else {
                info.setStatus(0);
                info.setMessage(responseObj.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Keeps, in their original order, the non-null resources whose contents is a Course with
     * roletype 1. For example, the input [null, Course roletype 1, Course roletype 0] gives a
     * one-element list.
     */
    private List<Resource> filterCourseResources(List<Resource> resources) {
        List<Resource> courseResources = new ArrayList<>();
        for (Resource resource : resources) {
            if (resource != null) {
                Object contents = resource.getContents();
                if (contents instanceof Course) {
                    Course course = (Course) contents;
                    if (course.roletype == 1) {
                        courseResources.add(resource);
                    }
                }
            }
        }
        return courseResources;
    }

    public void applyStatus(Result result) {
        try {
            SimpleData simpleData = JsonHelper.getInstance().fromJson(result.getRawData(), SimpleData.class);
            // If the raw text maps to null, the Result is left unchanged.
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
}
