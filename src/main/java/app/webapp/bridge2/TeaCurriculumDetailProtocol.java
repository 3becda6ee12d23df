package app.webapp.bridge2;

import android.app.Activity;

import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.misavio.ui.ClassCurriculumTaskActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;
import json.JsonParser;

/**
 * Opens a timetable lesson for its teacher: the class activities as the lesson shows them. {"courseId", "courseName", "classId", "className"}
 * and the lesson's other fields (Curriculum: meetCode, teachPlanId, editUrl, ...).
 */
@Protocol(name = "CLIENT_TEA_CURRICULUM_DETAIL")
public class TeaCurriculumDetailProtocol extends BaseProtocol {

    public TeaCurriculumDetailProtocol(Activity activity, WebClient webClient) {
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
        Clazz clazz = new Clazz();
        clazz.id = json.optString("classId", json.optString("clazzId"));
        clazz.name = json.optString("className");
        clazz.course = course;
        if (course.id.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, ClassCurriculumTaskActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("curriculum", (Parcelable) JsonParser.getGson().fromJson(json.toString(), Curriculum.class));
        activity.startActivity(intent);
    }
}
