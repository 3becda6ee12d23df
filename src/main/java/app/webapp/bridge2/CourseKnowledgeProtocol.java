/*
 * Turns the page's ids into a Course, with at most one class attached, and a Knowledge, then asks
 * the navigator to open that chapter. Both the course id and the knowledge id must be present.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import app.course.data.WebLauncher;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens a chapter (knowledge) of a course: {"courseId", "clazzId", "knowledgeId", "knowledgeName"}.
 */
@Protocol(name = "CLIENT_OPEN_COURSE_KNOWLEDGE")
public class CourseKnowledgeProtocol extends BaseProtocol {

    public CourseKnowledgeProtocol(Activity activity, WebClient webClient) {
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
        // Here clazzId is read first and classId is the fallback, which is the reverse order of
        // the other class readers in this package.
        String clazzId = json.optString("clazzId", json.optString("classId"));
        // A class is added only when an id came in. Otherwise the course's class list gets no
        // class without an id.
        if (!clazzId.isEmpty()) {
            Clazz clazz = new Clazz();
            clazz.id = clazzId;
            course.clazzList.add(clazz);
        }
        Knowledge knowledge = new Knowledge();
        knowledge.id = json.optString("knowledgeId");
        knowledge.name = json.optString("knowledgeName");
        // Example: {"courseId":"7"} has no knowledgeId, so the request returns here without
        // opening anything.
        if (course.id.isEmpty() || knowledge.id.isEmpty()) {
            return;
        }
        WebLauncher.getInstance().getNavigator().openKnowledge(activity, course, knowledge);
    }
}
