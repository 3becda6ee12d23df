/*
 * Tells the page whether the video for a course id is already on disk, using
 * DownloadClassicalCourseAction.videoFile so both actions agree on the path. It replies with a
 * flag and the file path.
 */
package app.webapp.bridge2;

import android.app.Activity;

import java.io.File;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Tells the page whether an open course video is downloaded: {"id"} gives {"downloaded":1|0,"path"}.
 */
@Protocol(name = "CLIENT_CLASSICAL_COURSE_DOWNLOADED")
public class ClassicalCourseDownloadedAction extends BaseProtocol {

    public ClassicalCourseDownloadedAction(Activity activity, WebClient webClient) {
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
        String id = json.optString("id");
        File file = DownloadClassicalCourseAction.videoFile(activity, id);
        // A file counts as downloaded only when the id is not empty and the file exists with at
        // least one byte. For an empty id, videoFile still builds ".mp4", and the id check keeps
        // that from counting.
        boolean done = !id.isEmpty() && file.exists() && file.length() > 0;
        // Example: when id "42" is found, the reply is
        // {"downloaded":1,"path":".../classical/42.mp4"}. Otherwise the path is an empty string.
        sendResult("{\"downloaded\":" + (done ? 1 : 0) + ",\"path\":\"" + (done ? file.getAbsolutePath() : "") + "\"}");
    }
}
