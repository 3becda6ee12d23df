/*
 * Turns the page's timetable fields into a Curriculum through curriculumOf and starts the student
 * lesson screen with it, plus an optional knowledgeId. Nothing opens without a courseId.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.misavio.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.mobile.course.bean.Curriculum;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens a timetable lesson for a student: {"courseId", "courseName", "classId", "className", "location", "meetCode", "teacherName"}.
 */
@Protocol(name = "CLIENT_STU_CURRICULUM_DETAIL")
public class StuCurriculumDetailProtocol extends BaseProtocol {

    public StuCurriculumDetailProtocol(Activity activity, WebClient webClient) {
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
        Curriculum curriculum = curriculumOf(json);
        // A missing courseId gives an empty string, which ends the request here with no reply.
        if (curriculum.courseId == null || curriculum.courseId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, StudentCurriculumCourseActivity.class);
        intent.putExtra("curriculum", curriculum);
        // knowledgeId is not stored in the curriculum, so it goes as its own extra, empty when the
        // page did not send it.
        intent.putExtra("knowledgeId", json.optString("knowledgeId"));
        activity.startActivity(intent);
    }

    /**
     * Copies seven fields from the JSON into a new Curriculum. Any missing field becomes an empty
     * string, and classId falls back to clazzId.
     */
    static Curriculum curriculumOf(JSONObject json) {
        Curriculum c = new Curriculum();
        c.courseId = json.optString("courseId");
        c.courseName = json.optString("courseName");
        // Example: {"clazzId":"9"} gives classId "9", while {"classId":"3","clazzId":"9"} gives
        // "3".
        c.classId = json.optString("classId", json.optString("clazzId"));
        c.className = json.optString("className");
        c.location = json.optString("location");
        c.meetCode = json.optString("meetCode");
        c.teacherName = json.optString("teacherName");
        return c;
    }
}
