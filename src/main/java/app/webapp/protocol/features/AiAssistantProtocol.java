package app.webapp.protocol.features;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.robot.RobotActivity;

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

    /** Opens the AI assistant screen, its chat over its answers. */
    @Override
    public void execute(String data) {
        activity.startActivity(new Intent(activity, RobotActivity.class));
    }
}
