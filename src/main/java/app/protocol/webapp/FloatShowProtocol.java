/*
 * Shows or hides the ReadSubjectFloatManager floating window according to the showFloat flag in
 * the page's JSON params.
 */
package app.protocol.webapp;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.capture.task.ReadSubjectFloatManager;
import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;

@Protocol(name = "CLIENT_CONTROL_FLOATSHOW")
public class FloatShowProtocol extends BaseProtocol {
    public FloatShowProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(String params) {
        // Blank params return early and leave the float in its current state.
        if (CommonUtils2.isBlank(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            int isShowFloat = jsonObject.optInt("showFloat");
            // Only the value 1 shows the float. A 0, a missing key (optInt gives 0) or any other
            // number hides it.
            if (isShowFloat == 1) {
                ReadSubjectFloatManager.getInstance().show(getActivity());
            } else {
                ReadSubjectFloatManager.getInstance().hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
