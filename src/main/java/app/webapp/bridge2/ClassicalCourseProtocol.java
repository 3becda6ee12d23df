/*
 * Starts the open course screen and passes a search keyword only when the page sent one.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the open (classical) courses: the open course screen.
 */
@Protocol(name = "CLIENT_OPEN_CLASSICAL_COURSE")
public class ClassicalCourseProtocol extends BaseProtocol {

    public ClassicalCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            // Null or empty data is read as "{}" and still opens the screen. Only text that cannot
            // be parsed is dropped.
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(activity, OpenCourseActivity.class);
        // has() leaves out the keyWord extra when the key is missing. A key that is present with
        // an empty string still adds an empty extra.
        if (json.has("keyWord")) {
            intent.putExtra("keyWord", json.optString("keyWord"));
        }
        activity.startActivity(intent);
    }
}
