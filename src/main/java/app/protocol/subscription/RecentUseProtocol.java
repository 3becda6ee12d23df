/*
 * Handles CLIENT_OPEN_RECENT_USE by reading showCommonUsed from the payload and starting
 * RecentRecordActivity with it.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_RECENT_USE")
public class RecentUseProtocol extends BaseProtocol {
    /**
     * Kept alongside the base class's host activity; this is the activity openRecentRecord starts
     * from.
     */
    public Activity activity;

    public RecentUseProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing showCommonUsed is passed on as 0; a malformed payload throws
            // JSONException, which is caught, and nothing opens.
            int showCommonUsed = obj.optInt("showCommonUsed");
            openRecentRecord(showCommonUsed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openRecentRecord(int showCommonUsed) {
        RecentRecordActivity.start(activity, showCommonUsed);
    }
}
