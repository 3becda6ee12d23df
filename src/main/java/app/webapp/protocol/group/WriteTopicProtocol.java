/*
 * Handles CLIENT_WRITE_TOPIC by opening TopicEditorActivity through the host fragment. The editor
 * receives a Group built from the call's "GroupId" and "Groupbbsid", together with inputType,
 * flagInfo and hintText. When the editor returns RESULT_OK for REQUEST_WRITE_TOPIC,
 * onActivityResult wraps the editor's NewTopicJson string as {"jsonResult": ...} and sends it to
 * the page's callback.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.user.profile.UserNameChecker;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_TOPIC")
public class WriteTopicProtocol extends BaseProtocol {
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult.
     */
    public final static int REQUEST_WRITE_TOPIC = 65417;

    public WriteTopicProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK ||
                requestCode != REQUEST_WRITE_TOPIC || data == null) {
            return;
        }
        Bundle resultBundle = data.getBundleExtra("args");
        if (resultBundle != null) {

            // A missing or empty NewTopicJson sends nothing to the page.
            String newTopicJson = resultBundle.getString("NewTopicJson");

            if (StringUtils3.isEmpty(newTopicJson)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // The topic JSON is put in as a string, so the page has to parse jsonResult again.
                jsonObject.put("jsonResult", newTopicJson);
                webClient.javascript(callbackName, jsonObject.toString());
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public void handleCall(String params) {

        if (StringUtils3.isEmpty(params)) {
            return;
        }

        try {
            // Stops without opening the editor when UserNameChecker reports the user name as
            // incomplete.
            if (!UserNameChecker.requireCompleteUserName(activity, false)) {
                return;
            }
            JSONObject json = new JSONObject(params);
            // inputType defaults to 0 when missing.
            int inputType = json.optInt("inputType");
            // The keys are case-sensitive ("GroupId", "Groupbbsid"), and a missing key gives an
            // empty id or bbsid.
            String groupId = json.optString("GroupId");
            String groupBbsid = json.optString("Groupbbsid");
            String flagInfo = json.optString("flagInfo");
            String hintText = json.optString("hintText");
            Group group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBbsid);
            Intent intent = new Intent(activity, TopicEditorActivity.class);
            Bundle bdl = new Bundle();
            bdl.putInt("from", 1);
            bdl.putInt("inputType", inputType);
            bdl.putParcelable("group", group);
            bdl.putString("flagInfo", flagInfo);
            bdl.putString("hintText", hintText);
            intent.putExtra("args", bdl);
            // The result comes back later, through onActivityResult, under REQUEST_WRITE_TOPIC.
            getHostFragment().startActivityForResult(intent, REQUEST_WRITE_TOPIC);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
