/*
 * Opens a course's chapter view. With isTeacher 1 it builds a teacher-role Course from the id and
 * name and starts the chapter editor screen. Otherwise it passes the id, the mirror flag and the
 * image url to the web launcher's navigator. Nothing happens without a courseId.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.misavio.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.misavio.common.model.Course;
import app.course.data.WebLauncher;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the chapter list of a course: {"courseId", "isTeacher"(1), "isMirror", "imageUrl"}. A teacher gets the chapter editor list, a student the course.
 */
@Protocol(name = "CLIENT_OPEN_COURSE_CHAPTER")
public class CourseChapterProtocol extends BaseProtocol {

    public CourseChapterProtocol(Activity activity, WebClient webClient) {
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
        if (courseId.isEmpty()) {
            return;
        }
        // Only the number 1 chooses the teacher path. A missing isTeacher, or any other value,
        // goes to the navigator.
        if (json.optInt("isTeacher") == 1) {
            Course course = new Course();
            course.id = courseId;
            course.name = json.optString("courseName");
            // Role 1 is set on the course and is also passed as a separate "role" extra.
            course.role = 1;
            Intent intent = new Intent(activity, TeacherCourseKnowledgeActivity.class);
            // The cast chooses the Parcelable overload of putExtra for the course.
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("role", 1);
            activity.startActivity(intent);
        } else {
            // isMirror becomes 0 and imageUrl becomes an empty string when the page did not send
            // them.
            WebLauncher.getInstance().getNavigator().openCourseById(activity, courseId, json.optInt("isMirror"), json.optString("imageUrl"));
        }
    }
}
