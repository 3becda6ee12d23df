/*
 * Connects the web view's file input to native pickers. invoke stores the page's requested input
 * type on the client. onActivityResult later delivers the chosen file's Uri to the client's upload
 * callback, then clears the callback. A result that arrives with no pending callback is therefore
 * ignored.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;
import app.log.Logger;

@Protocol(name = "CLIENT_FILEINPUTTYPE")
public class FileInputTypeProtocol extends BaseProtocol {

    /**
     * Only results with this request code are handled; all others fall through to default.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x0C; //选择响应文件requestCode

    public FileInputTypeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE: {
                ValueCallback<Uri> uploadCallback = client.getUploadCallback();
                if (uploadCallback == null) {
                    return;
                }
                // Cancellation or a missing intent gives null. That null is still delivered, so
                // the pending file input completes with no file.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                // RESULT_OK with no intent is treated as a camera capture. The file is then looked
                // up at the client's camera path instead of in returned data.
                if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                    // A null path is replaced by an empty one so the File constructor never
                    // receives null.
                    File cameraFile = new File(client.getCameraFilePath() == null ? "" : client.getCameraFilePath());
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                Logger.log("path:" + client.getCameraFilePath() + ", " + result);
                uploadCallback.onReceiveValue(result);
                // Cleared after delivery so the same callback is never answered twice.
                client.setUploadCallback(null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void invoke(String arg) {
        try {
            JSONObject json = new JSONObject(arg);
            // A missing type is stored as an empty string.
            String type = json.optString("type");
            client.setFileInputType(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
