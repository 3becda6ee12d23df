/*
 * Closes the web app screen and returns RESULT_OK with goBack set to true to the activity that
 * started it. The argument is ignored.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_EXIT_WEBAPP")
public class ExitWebAppProtocol extends BaseProtocol {
    public ExitWebAppProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; this protocol handles no results of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void invoke(String arg) {
        exitWebApp();
    }

    public void exitWebApp() {
        Intent data = new Intent();
        data.putExtra("goBack", true);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
