/*
 * Sends the web view back to its home page. When the activity was launched with isNewWebPage true,
 * it instead finishes with RESULT_OK and a protocalName extra set to this protocol's name.
 * onActivityResult reads that extra back from a closed child and repeats backToHome when
 * matchesProtocol accepts the name. A stack of new-page activities therefore closes one by one
 * until an activity not opened as a new page calls client.returnHome.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_BACK_HOME")
public class BackHomeProtocol extends BaseProtocol {
    public BackHomeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored.
        if (data != null) {
            String name = data.getStringExtra("protocalName");
            if (matchesProtocol(name)) {
                backToHome();
            }
        }
    }

    @Override
    public void invoke(String arg) {
        backToHome();
    }

    public void backToHome() {
        Intent intent = getActivity().getIntent();
        // A null launch intent counts as not a new page, so returnHome is used.
        boolean isNewWebPage = intent != null ? intent.getBooleanExtra("isNewWebPage", false) : false;

        if (isNewWebPage) {
            Intent result = new Intent();
            result.putExtra("protocalName", getProtocolName());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        } else {
            client.returnHome();
        }
    }
}
