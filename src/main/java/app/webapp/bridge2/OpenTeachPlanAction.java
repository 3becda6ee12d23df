/*
 * Builds a Course from the page's id and name and starts the lesson list screen. The course is
 * wrapped in a Bundle under "args" instead of being passed as a direct extra.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ui.TeachLessonListActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the teaching classes (lessons taught) of a course: {"courseId", "courseName"}.
 */
@Protocol(name = "CLIENT_OPEN_TEACH_PLAN")
public class OpenTeachPlanAction extends BaseProtocol {

    public OpenTeachPlanAction(Activity activity, WebClient webClient) {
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
        Course course = new Course();
        course.id = json.optString("courseId");
        course.name = json.optString("courseName");
        // An empty courseId ends the request here, with no reply.
        if (course.id.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        // The course goes inside the "args" bundle under the key "course". The screen receives
        // only the bundle, so code reading it must unpack args first.
        args.putParcelable("course", course);
        Intent intent = new Intent(activity, TeachLessonListActivity.class);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }
}
