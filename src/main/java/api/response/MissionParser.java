/*
 * Turns raw JSON text from several course endpoints into Result objects that carry a status, 1 for
 * success or 0 for failure, plus typed data. Each method returns status 0 for empty or blank input
 * and for the parse errors it catches, rather than throwing. parseMissionList also nests missions
 * under their groups through groupMissions.
 */
package api.response;

import com.elnoren.misavio.aphone.ui.course.CourseTopicLabel;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.misavio.common.model.StudentMission;
import com.elnoren.misavio.common.model.StudentMissionData;
import com.elnoren.misavio.common.model.StudentMissionGroup;
import com.fanzhou.loader.Result;

import app.net.http2.StringUtils3;
import json.JsonParser;
import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionParser {

    // Puts every mission under the group whose id matches its group id.
    private List<StudentMissionData> groupMissions(List<StudentMission> missions, List<StudentMissionGroup> groups) {
        List<StudentMissionData> data = new ArrayList<>();
        // A null or empty mission list gives an empty result even when groups exist. Missions
        // whose group id matches no group are left out, and the output follows the order of
        // groups.
        if (missions != null && missions.size() > 0) {
            for (StudentMissionGroup group : groups) {
                StudentMissionData item = new StudentMissionData();
                item.setGroup(group);
                List<StudentMission> list = new ArrayList<>();
                for (StudentMission mission : missions) {
                    if (group.getId() == mission.getGroupId()) {
                        list.add(mission);
                    }
                }
                item.setChildList(list);
                data.add(item);
            }
        }
        return data;
    }

    /**
     * Status and message come from the server's "status" and "errorMsg"; data is set only when
     * status is 1.
     */
    public Result parseMissionList(String raw) {
        Result result = new Result();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            return result;
        }
        try {
            JSONObject jObj = new JSONObject(raw);
            int status = jObj.optInt("status");
            String errorMsg = jObj.optString("errorMsg");
            result.setStatus(status);
            result.setMessage(errorMsg);
            if (status == 1) {
                JSONArray activeArr = jObj.optJSONArray("activeList");
                JSONArray groupArr = jObj.optJSONArray("groupList");
                com.google.gson.Gson gson = JsonParser.getGson();
                List<StudentMission> missions = new ArrayList<>();
                List<StudentMissionGroup> groups = new ArrayList<>();
                // A missing activeList makes this loop throw, and the catch below turns that into
                // status 0.
                for (int i = 0; i < activeArr.length(); i++) {
                    StudentMission sm = gson.fromJson(activeArr.optJSONObject(i).toString(), StudentMission.class);
                    missions.add(sm);
                }
                // groupList is optional; without it groups stays empty and the data becomes an
                // empty list.
                if (groupArr != null) {
                    for (int i = 0; i < groupArr.length(); i++) {
                        JSONObject jo = groupArr.optJSONObject(i);
                        StudentMissionGroup group = JsonParser.getGson().fromJson(jo.toString(), StudentMissionGroup.class);
                        groups.add(group);
                    }
                }
                List<StudentMissionData> data = groupMissions(missions, groups);
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }


    /**
     * Passes the server status through and stores the "islook" integer as data, 0 when absent.
     */
    public Result parseLookStatus(String raw) {
        Result result = new Result();
        if (StringUtils3.isBlank(raw)) {
            result.setStatus(0);
            return result;
        }
        try {
            JSONObject root = new JSONObject(raw);
            int status = root.optInt("status");
            int isLook = root.optInt("islook");
            result.setStatus(status);
            result.setData(isLook);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Success is read from the "result" field; because status starts at 0, a JSON error returns a
     * failure with no message.
     */
    public Result parseRecentGroup(String raw) {
        Result result = new Result();
        result.setStatus(0);
        if (StringUtils3.isBlank(raw)) {
            return result;
        }
        try {
            JSONObject jObj = new JSONObject(raw);
            int state = jObj.optInt("result");
            if (state == 1) {
                // A success message comes from "msg"; a failure message comes from "errorMsg".
                result.setMessage(jObj.optString("msg"));
                result.setStatus(1);
                String data = jObj.optString("data");
                CourseTopicLabel.GroupRecentData groupRecent = GsonProvider.fromJson(data, CourseTopicLabel.GroupRecentData.class);
                result.setData(groupRecent);
            } else {
                result.setMessage(jObj.optString("errorMsg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The whole body maps to LiveStatus, and any body Gson accepts counts as status 1.
     */
    public Result parseLiveStatus(String raw) {
        Result result = new Result();
        if (StringUtils3.isEmpty(raw)) {
            result.setStatus(0);
            return result;
        }
        try {
            LiveStatus status = JsonParser.getGson().fromJson(raw, LiveStatus.class);
            result.setStatus(1);
            result.setData(status);
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Unlike parseLookStatus, status is 1 whenever the JSON parses and the server's own status
     * becomes the data; e.g. {"status":0} gives status 1 with data 0.
     */
    public Result parseStatus(String raw) {
        Result result = new Result();
        if (StringUtils3.isBlank(raw)) {
            result.setStatus(0);
            return result;
        }
        try {
            JSONObject jObj = new JSONObject(raw);
            int status = jObj.optInt("status");
            result.setStatus(1);
            result.setData(status);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }
}
