/*
 * Opens a web page inside the app. By default this is the resource library address from
 * LessonLoader, and the page may supply its own url and title.
 */
package app.webapp.bridge2;

import android.app.Activity;

import app.course.data.WebLauncher;
import app.misavio.settings.LessonLoader;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the shared teaching resource library page.
 */
@Protocol(name = "CLIENT_COURSE_SHARED_LIB")
public class CourseSharedLibProtocol extends BaseProtocol {

    public CourseSharedLibProtocol(Activity activity, WebClient webClient) {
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
        // A url key in the JSON replaces the default even when its value is empty, because
        // optString uses the fallback only for a missing or null key.
        String url = json.optString("url", LessonLoader.getUrl(LessonLoader.TYPE_RESOURCE_LIB));
        // The title is an empty string when the page did not send one.
        WebLauncher.getInstance().openWebPage(activity, json.optString("title"), 2, url);
    }
}
