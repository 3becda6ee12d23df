/*
 * Starts or toggles screen recording through the ScreenRecordController singleton on request from
 * the page. With enable 1, execute gives the controller the funConfig string, this handler's web
 * client and a millisecond timestamp as the file name, then starts recording from the activity.
 * Any other value calls toggleRecording. Activity results are forwarded to the controller, and
 * destory clears the web client it was given.
 */
package app.screencast.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import app.chat.mediapick.BaseProtocol;
import app.screenrecord.ScreenRecordController;
import app.util2.CommonUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_RECORDER")
public class ScreenRecorderExecutor extends BaseProtocol {
    public int enable = 0;//是否录屏。0正常模式，1:启动录屏模式
    public String funConfig;//录屏配置信息

    public ScreenRecorderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecordController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void execute(String argString) {
        if (CommonUtils2.isBlank(argString)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(argString);
            enable = jsonObject.optInt("enable", 0);
            funConfig = jsonObject.optString("funConfig");
            if (enable == 1) {
                ScreenRecordController.getInstance().setConfigFromJson(funConfig);
                ScreenRecordController.getInstance().setWebClient(client);
                ScreenRecordController.getInstance().setFileName(generateTimestamp());
                // The host activity must be a FragmentActivity; otherwise the cast throws
                // ClassCastException, which the JSONException catch does not handle.
                ScreenRecordController.getInstance().startRecording((FragmentActivity) activity);
            } else {
                ScreenRecordController.getInstance().toggleRecording();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        ScreenRecordController.getInstance().clearWebClient();
        super.destory();
    }

    public String generateTimestamp() {
        // For example, a call at 1700000000000 ms gives the name "1700000000000".
        return "" + System.currentTimeMillis();
    }
}
