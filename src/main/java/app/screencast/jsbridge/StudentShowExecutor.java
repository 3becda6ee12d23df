/*
 * Opens GroupScreenActivity with the list of screen addresses the page sends under "screenIps",
 * passed as the "screen_ips" string-list extra. Non-string array entries are skipped. The activity
 * is started after the catch, so a missing array or malformed JSON still opens the screen, with an
 * empty list.
 */
package app.screencast.jsbridge;

import android.app.Activity;
import android.content.Intent;

import app.chat.mediapick.BaseProtocol;
import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;
import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name="CLIENT_STUDENT_SHOW")
public class StudentShowExecutor extends BaseProtocol {

    public Activity hostActivity;

    public StudentShowExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }

    @Override
    public void execute(String argString) {
        ArrayList<String> strings = Lists.newArrayList();
        try {
            JSONObject jsonObject = new JSONObject(argString);
            JSONArray jsonArray = jsonObject.optJSONArray("screenIps");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Object o = jsonArray.get(i);
                    // For example, ["a", 5] yields only ["a"]; numbers are not converted to text.
                    if (o instanceof String) {
                        strings.add((String) o);}
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(hostActivity, GroupScreenActivity.class);
        intent.putStringArrayListExtra("screen_ips", strings);
        hostActivity.startActivity(intent);
    }

}
