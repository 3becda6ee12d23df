/*
 * Builds a class from the page's JSON, with its name, chat id and parent course, and asks the web
 * launcher to open it. A request without a class id is dropped.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import app.course.data.WebLauncher;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the chat of a class: {"courseId", "classId", "chatId", "className"}.
 */
@Protocol(name = "CLIENT_OPEN_COURSE_CHAT")
public class CourseChatProtocol extends BaseProtocol {

    public CourseChatProtocol(Activity activity, WebClient webClient) {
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
        Clazz clazz = new Clazz();
        // classId is read first and clazzId is the fallback spelling. The id is empty when neither
        // key is present.
        clazz.id = json.optString("classId", json.optString("clazzId"));
        clazz.name = json.optString("className");
        clazz.chatid = json.optString("chatId");
        Course course = new Course();
        course.id = json.optString("courseId");
        clazz.course = course;
        // The check runs after the objects are built, so an empty class id stops the request
        // before any screen opens. courseId and chatId may still be empty at this point.
        if (clazz.id.isEmpty()) {
            return;
        }
        WebLauncher.getInstance().openClazz(activity, clazz, false);
    }
}
