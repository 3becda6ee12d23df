/*
 * Queues a system download of a course video into a fixed file for each id and replies with a
 * status. The static videoFile gives the path that ClassicalCourseDownloadedAction also checks.
 * The possible replies are {"status":1,"downloaded":1} when the file already exists,
 * {"status":1,"downloaded":0} once the download is queued, and {"status":0} when the download
 * service is not available.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Downloads an open course video for offline viewing: {"id", "url", "title"}; the system download manager saves it in the app video folder.
 */
@Protocol(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class DownloadClassicalCourseAction extends BaseProtocol {

    public DownloadClassicalCourseAction(Activity activity, WebClient webClient) {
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
        String url = json.optString("url");
        // Both id and url are required. When either is missing, no reply is sent.
        if (id.isEmpty() || url.isEmpty()) {
            return;
        }
        File target = videoFile(activity, id);
        // Any existing file counts, even an empty or partial one, so a second request for the same
        // id does not queue another download.
        if (target.exists()) {
            sendResult("{\"status\":1,\"downloaded\":1}");
            return;
        }
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            sendResult("{\"status\":0}");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(json.optString("title"));
        request.setDestinationUri(Uri.fromFile(target));
        // The reply only means the download was queued. Progress and completion are not reported
        // to the page here.
        dm.enqueue(request);
        sendResult("{\"status\":1,\"downloaded\":0}");
    }

    /** Where the video of an open course is kept. */
    public static File videoFile(Context context, String id) {
        // External app storage is used when available. When getExternalFilesDir returns null, the
        // internal files folder is used instead.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base == null ? context.getFilesDir() : base, "classical");
        if (!dir.exists()) {
            // The folder is created when missing, so callers get a path inside the classical
            // folder.
            dir.mkdirs();
        }
        // Example: id "42" gives <files>/classical/42.mp4.
        return new File(dir, id + ".mp4");
    }
}
