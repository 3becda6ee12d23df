/*
 * Turns the raw JSON reply of the group-creation upload into a Result<Group>, reading result and
 * msg or errorMsg at the top level and the group fields from the data object.
 */
package group.api.repo;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.fanzhou.loader.Result;

import app.net.http2.StringUtils3;

import e.g.u.v0.topicutil.JsonUtils;
import json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GroupJsonParser {

    /**
     * An empty input, or a body that org.json cannot parse, returns the untouched new Result.
     */
    public static Result<Group> parseGroup(String jsonString){
        Result<Group> result = new Result<>();
        if(StringUtils3.isEmpty(jsonString)){
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optInt yields 0 when result is absent or not numeric, so such bodies take the
            // failure branch with status 0.
            int resultCode = jsonObject.optInt("result");
            if(resultCode == 1)
            {
                JSONObject data = jsonObject.optJSONObject("data");
                // If result is 1 but data is absent, optJSONObject returns null and the Result
                // is returned with default status and no data, as for malformed JSON.
                if (data == null) {
                    return result;
                }
                Group group = new Group();
                group.setBbsid(data.optString("bbsid"));
                group.setName(data.optString("name"));
                group.setId(data.optString("id"));
                group.setMem_count(data.optInt("allMemCount"));
                // logo_img and photoList are read as text through optString and decoded by
                // separate parsers; a missing key reaches them as an empty string.
                GroupImage groupImage = JsonParser.getInstance().fromJson(data.optString("logo_img"), GroupImage.class);
                group.setLogo_img(groupImage);
                List<String> photos = JsonUtils.fromJsonList(data.optString("photoList"), String.class);
                group.setPhotoList(photos);

                result.setMessage(jsonObject.optString("msg"));
                result.setData(group);
                result.setStatus(1);
            }
            else {
                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            // Only JSONException is caught; whatever result holds at that point is returned.
            e.printStackTrace();
        }
        return result;
    }
}
