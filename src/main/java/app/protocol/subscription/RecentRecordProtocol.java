/*
 * Answers CLIENT_GET_RECENT_RECORD by loading recent resources through RecentManager and returning
 * them to the page as JSON of the form {"list": [...]}. The number requested comes from numCount
 * in the payload.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.async.DefaultTaskCallback;
import app.recent.RecentManager;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_RECENT_RECORD")
public class RecentRecordProtocol extends BaseProtocol {

    public RecentRecordProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        // 15 is kept when the payload is empty, unparsable or lacks numCount; for example
        // {"numCount":5} asks for 5 records.
        int numCount = 15;
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                numCount = jsonObject.optInt("numCount",15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RecentManager.getInstance().loadRecentResources(hostActivity, numCount, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object object) {
                // The loader's result is cast to a list and wrapped under "list", so the page
                // receives one object rather than a bare array.
                ArrayList recordList = (ArrayList) object;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("list", recordList);
                sendResult(JsonParser.getInstance().toJson(map));
            }
        });
    }
}
