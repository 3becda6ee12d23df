/*
 * Handles CLIENT_SELECT_GROUP by registering selectCallback on the shared GroupSelectorHelper and
 * opening its group chooser with the caller's maxSelectLimitCount. When the chooser reports groups
 * through either callback method, sendGroups serializes them and sends {"selectInfo": <array as
 * string>} through sendResult.
 */
package app.webapp.protocol.group;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.group.select.GroupSelectorHelper;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_GROUP")
public class SelectGroupProtocol extends BaseProtocol {

    public GroupSelectorHelper.GroupSelectionCallback selectCallback = new GroupSelectorHelper.GroupSelectionCallback() {

        @Override
        public void onGroupsSelected(List<Group> groupList) {
            sendGroups(groupList);
        }

        @Override
        public void onSelectionResult(List<Group> grouplist, List<Topic> topicList, List<TopicFolder> folderList, List<Group> errorList) {
            // Replies only for a non-empty group list, whereas onGroupsSelected forwards any
            // non-null list, including an empty one.
            if (grouplist != null && grouplist.size() > 0) {
                sendGroups(grouplist);
            }
        }
    };
    public SelectGroupProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
    }

    private void openSelector(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // A missing limit gives 0; what the chooser does with 0 is decided inside
            // GroupSelectorHelper.
            int maxSelectLimitCount = json.optInt("maxSelectLimitCount");
            // The callback is set before the chooser starts, so the chooser's result is routed
            // here.
            GroupSelectorHelper.getInstance().setGroupCallback(selectCallback);
            GroupSelectorHelper.startChoice(activity,null,maxSelectLimitCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void sendGroups(List<Group> groups) {
        if (groups==null){
            return;
        }
        try {
            String info = JsonParser.getInstance().toJson(groups);
            JSONObject json = new JSONObject();
            // The array is stored as JSON text inside a string, so the page has to parse
            // selectInfo a second time.
            json.put("selectInfo",info);
            sendResult(json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void handleCall(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        openSelector(params);
    }
}
