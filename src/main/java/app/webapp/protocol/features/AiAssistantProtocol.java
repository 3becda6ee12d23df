package app.webapp.protocol.features;

import android.app.Activity;

import app.robot.ui.RobotChatDialog;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the AI assistant.
 */
@Protocol(name = "CLIENT_OPEN_AIASSISTANT")
public class AiAssistantProtocol extends BaseProtocol {

    public AiAssistantProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the AI assistant chat over the page. */
    @Override
    public void execute(String data) {
        new RobotChatDialog(activity).show();
    }
}
