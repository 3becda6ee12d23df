/*
 * Recolors the status bar and the viewer fragment's root view from integer alpha, red, green and
 * blue values in a JSON argument. A blank argument does nothing. Malformed JSON is printed and
 * otherwise ignored.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_CHANGE_STATUS_BAR_COLOR")
public class ChangeStatusBarColorProtocol extends BaseProtocol {
    public ChangeStatusBarColorProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        if (CommonUtils2.isBlank(arg)){
            return;
        }

        try {
            JSONObject argObj = new JSONObject(arg);
            // Missing keys read as 0. For example, {"red":255} gives a fully transparent red,
            // because alpha defaults to 0.
            int alpha = argObj.optInt("alpha");
            int red = argObj.optInt("red");
            int green = argObj.optInt("green");
            int blue = argObj.optInt("blue");

            WebAppViewerFragment viewerFragment = getFragment();
            // The same argb value is used for the status bar here and for the root background
            // below.
            viewerFragment.setStatusBarColor2(Color.argb(alpha, red, green, blue));
            viewerFragment.applyStatusBarStyle();
            View rootView = viewerFragment.getRootView();
            // If there is no root view, only the status bar is recolored.
            if (rootView != null) {
                rootView.setBackgroundColor(Color.argb(alpha, red, green, blue));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
