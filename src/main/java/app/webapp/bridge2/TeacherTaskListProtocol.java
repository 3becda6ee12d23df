/*
 * Builds a role 1 Course and a linked Clazz from the page's JSON and starts the class task screen.
 * Both a course id and a class id are required.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the activities of a class for its teacher: {"courseId", "classId", "courseName", "className"}.
 */
@Protocol(name = "CLIENT_OPEN_TEACHER_TASK_LIST")
public class TeacherTaskListProtocol extends BaseProtocol {

    public TeacherTaskListProtocol(Activity activity, WebClient webClient) {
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
        // The course carries role 1, the same value the teacher path of CourseChapterProtocol
        // sets.
        course.role = 1;
        Clazz clazz = new Clazz();
        clazz.id = json.optString("classId", json.optString("clazzId"));
        clazz.name = json.optString("className");
        clazz.course = course;
        // Example: {"courseId":"7","clazzId":"9"} opens the screen, while {"courseId":"7"} returns
        // here with no reply.
        if (course.id.isEmpty() || clazz.id.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, ClassTaskActivity.class);
        // The casts choose the Parcelable overload of putExtra for the course and the class.
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("clazz", (Parcelable) clazz);
        activity.startActivity(intent);
    }
}
