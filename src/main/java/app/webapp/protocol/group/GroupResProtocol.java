/*
 * Handles CLIENT_OPEN_GROUPRES by reading Groupbbsid and GroupId from JSON and asking
 * GroupNavigator to open that group's resource list, with both trailing arguments fixed at 0.
 * Missing keys arrive as empty strings, and malformed JSON is printed and ignored.
 */
package app.webapp.protocol.group;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.group.select.GroupNavigator;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GROUPRES")
public class GroupResProtocol extends BaseProtocol {
    public GroupResProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void handleCall(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String bbsid = jsonObject.optString("Groupbbsid");
            String groupId = jsonObject.optString("GroupId");
            GroupNavigator.openResourceListFromActivity(activity, groupId, bbsid, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
