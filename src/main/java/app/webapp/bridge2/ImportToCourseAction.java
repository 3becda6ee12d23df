/*
 * Opens the course picker through the web launcher's navigator. The data is parsed, but none of
 * its fields are used.
 */
package app.webapp.bridge2;

import android.app.Activity;

import app.course.data.WebLauncher;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Asks the user to pick one of their courses to import into (the course picker).
 */
@Protocol(name = "CLIENT_IMPORT_TO_COURSE")
public class ImportToCourseAction extends BaseProtocol {

    public ImportToCourseAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            // Parsing still decides whether the picker opens: data that cannot be parsed opens
            // nothing, while null or empty data opens it.
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        WebLauncher.getInstance().getNavigator().openCourseSelector(activity);
    }
}
