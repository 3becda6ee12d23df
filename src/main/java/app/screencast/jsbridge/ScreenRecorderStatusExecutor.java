/*
 * Passes the page's showFloatWindow value to the screen record controller. Blank input is ignored,
 * and a missing key is sent as -1, so the controller also receives -1 when the page omits it.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.screenrecord.ScreenRecordController;
import app.util2.CommonUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_RECORDER_STATUS")
public class ScreenRecorderStatusExecutor extends BaseProtocol {

    public ScreenRecorderStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString) {
        if (CommonUtils2.isBlank(argString)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(argString);
            int showFloatWindow = jsonObject.optInt("showFloatWindow", -1);
            ScreenRecordController.getInstance().setRecordStatusValue(showFloatWindow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
