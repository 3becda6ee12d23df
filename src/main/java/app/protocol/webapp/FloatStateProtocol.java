/*
 * Reports the floating window's state back to the page. It builds a JSON object with floatState,
 * adds specialUrl and specialImageUrl only when those stored values are not blank, and returns the
 * object through sendResult.
 */
package app.protocol.webapp;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.capture.task.ReadSubjectFloatManager;
import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;

/**
 * 获取悬浮窗状态
 * url:CLIENT_OPEN_GET_FLOATSTATE
 */
@Protocol(name = "CLIENT_OPEN_GET_FLOATSTATE")
public class FloatStateProtocol extends BaseProtocol {

    public FloatStateProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(String params) {
        // params is never read, so the query behaves the same for any input, null included.
        try {
            boolean floatState = ReadSubjectFloatManager.isFloatEnabled(activity);
            JSONObject object = new JSONObject();
            object.put("floatState", floatState);
            String openUrl = ReadSubjectFloatManager.loadOpenUrl(getFragment().getContext());
            // Blank values are left out instead of being sent as empty keys, so the page has to
            // treat specialUrl and specialImageUrl as optional.
            if (CommonUtils2.isNotBlank(openUrl)) {
                object.put("specialUrl", openUrl);
            }

            String logoUrl = ReadSubjectFloatManager.loadLogoUrl(getFragment().getContext());
            if (CommonUtils2.isNotBlank(logoUrl)) {
                object.put("specialImageUrl", logoUrl);
            }
            // Any exception thrown before this point skips sendResult, and the page then gets no
            // reply.
            sendResult(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
