/*
 * Brings the user back to MainTabActivity, ignoring the argument.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_EXIT_ALL")
public class ExitAllProtocol extends BaseProtocol {
    public ExitAllProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainTabActivity. SINGLE_TOP lets
        // that instance receive the intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
