/*
 * Starts the course creation screen and always gives it a folderId extra as a long.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the "create a course" screen; {"folderId"} puts the new course in a course folder.
 */
@Protocol(name = "CLIENT_CREATE_COURSE")
public class CreateCourseAction extends BaseProtocol {

    public CreateCourseAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            // Null or empty data still opens the screen, with folder 0.
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(activity, CreateCourseActivity.class);
        // When folderId is missing or not a number, optLong gives 0, so the extra is always
        // present.
        intent.putExtra("folderId", json.optLong("folderId", 0));
        activity.startActivity(intent);
    }
}
