/*
 * Handles the page's CLIENT_DISMISS_MESSAGE request by posting a ForceOprationMsgEvent with code 2
 * and an empty message on the default EventBus. The request data is ignored. Whatever subscribers
 * are registered decide how to react.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.greenrobot.eventbus.EventBus;

@Protocol(name = "CLIENT_DISMISS_MESSAGE")
public class DismissMessageHandler extends BaseProtocol {

    public DismissMessageHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        ForceOprationMsgEvent forceOprationMsgEvent = new ForceOprationMsgEvent(
                2, "");
        EventBus.getDefault().post(forceOprationMsgEvent);
    }
}
