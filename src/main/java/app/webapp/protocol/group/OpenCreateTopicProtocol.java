/*
 * Handles CLIENT_OPEN_CREATE_TOPIC by parsing the "groupInfo" object into a Group and starting
 * CreateTopicActivityNew. The activity receives an "args" bundle that holds the group, an optional
 * TopicFolder built from folderId, and the source value.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 开发说明：
 * <p/>
 * 这是接收打开一个具体单个小组创建讨论的协议！！
 * <p/>
 * 调用者在发送这个协议给移动端的时候需要传入一个groupInfo字段，
 * <p/>
 * 还有可选参数folderId和source
 */
@Protocol(name = "CLIENT_OPEN_CREATE_TOPIC")
public class OpenCreateTopicProtocol extends BaseProtocol {
    public final static int SOURCE_DEFAULT = 1;

    public OpenCreateTopicProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
    }

    @Override
    public void handleCall(String params) {
        try {
            if (StringUtils3.isBlank(params)) {
                return;
            }
            JSONObject json = new JSONObject(params);
            String folderId = json.optString("folderId");
            // groupInfo must be a JSON object. If it is absent, optJSONObject returns null and
            // toString on the next line throws; the catch prints it and nothing opens.
            JSONObject groupInfoObject = json.optJSONObject("groupInfo");
            // source defaults to 0 when it is missing.
            int source = json.optInt("source", 0);
            Group group = JsonParser.getInstance().fromJson(groupInfoObject.toString(), Group.class);
            Intent newTopicIntent1 = new Intent(activity, CreateTopicActivityNew.class);
            Bundle argBundle = new Bundle();
            argBundle.putParcelable("groupInfo", group);
            if (!StringUtils3.isBlank(folderId)) {
                TopicFolder folder = new TopicFolder();
                // folderId must be numeric text. "12" gives a folder with id 12, while "abc"
                // throws NumberFormatException, which is caught below, and no activity starts.
                folder.setId(Integer.valueOf(folderId));
                argBundle.putParcelable("folder", folder);
            }
            argBundle.putInt("source", source);
            newTopicIntent1.putExtra("args", argBundle);
            activity.startActivity(newTopicIntent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
