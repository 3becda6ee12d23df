/*
 * Starts the teacher's course resource screen with the course id and name as string extras. It
 * does nothing without a courseId.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.misavio.aphone.ui.course.TeacherCourseDataActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the resource library of a course for its teacher: {"courseId", "courseName"}.
 */
@Protocol(name = "CLIENT_OPEN_MYLESSONRES")
public class MyLessonResProtocol extends BaseProtocol {

    public MyLessonResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        String courseId = json.optString("courseId");
        // A missing courseId ends the request here, with no reply to the page.
        if (courseId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, TeacherCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        // courseName is passed even when the page did not send it, as an empty string.
        intent.putExtra("courseName", json.optString("courseName"));
        activity.startActivity(intent);
    }
}
