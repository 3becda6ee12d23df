/*
 * Opens CreateTopicActivityNew to edit an existing reply. It passes the topic id, the uuid and a
 * Group built from groupid and Groupbbsid. The editor is started through getFragment() with
 * REQUEST_EDIT_TOPIC. When onActivityResult sees that code with RESULT_OK, it sends
 * CLIENT_REFRESH_EVENT to the page.
 */
package app.protocol.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改回复
 * url:CLIENT_RESCOMMENT_EDIT
 * params:
 * {
 *   "TopicId":"",
 *   "groupid":"",
 *   "Groupbbsid":"",
 *   "uuid":"",
 * }
 */
@Protocol(name = "CLIENT_RESCOMMENT_EDIT")
public class RescommentEditProtocol extends BaseProtocol {

    /**
     * Request code checked in onActivityResult. A cancelled edit, or any other code, leaves the
     * page unrefreshed.
     */
    public static final int REQUEST_EDIT_TOPIC = 1;

    public RescommentEditProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_TOPIC) {
                // 刷新页面
                webClient.sendEvent("CLIENT_REFRESH_EVENT");
            }
        }
    }

    @Override
    public void handle(String params) {
        // Only null is rejected here. An empty string fails JSON parsing and is caught below.
        if (params == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // Missing keys become empty strings through optString, so the editor still opens, with
            // blank ids.
            String topicId = json.optString("TopicId");
            String groupId = json.optString("groupid");
            String bbsId = json.optString("Groupbbsid");
            String uuid = json.optString("uuid");

            Group groupInfo = new Group();
            groupInfo.setBbsid(bbsId);
            groupInfo.setId(groupId);

            Intent intent = new Intent(activity, CreateTopicActivityNew.class);
            Bundle args = new Bundle();
            args.putString("topicId", topicId);
            args.putString("uuid", uuid);
            args.putParcelable("groupInfo", groupInfo);
            // from is set to 2, and all values travel in one Bundle extra named args rather than
            // as separate intent extras.
            args.putInt("from", 2);
            intent.putExtra("args", args);
            getFragment().startActivityForResult(intent, REQUEST_EDIT_TOPIC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
