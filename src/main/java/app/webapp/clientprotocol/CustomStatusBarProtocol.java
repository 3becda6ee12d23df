/*
 * Hides or shows the status bar by toggling FLAG_FULLSCREEN on the hosting activity's window,
 * according to the hidden value in a JSON argument. destory clears the flag, so fullscreen does
 * not outlast the protocol. Malformed JSON is printed and changes nothing.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CUSTOM_STATUSBAR")
public class CustomStatusBarProtocol extends BaseProtocol {
    public CustomStatusBarProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        applyHiddenStatusBar(arg);
    }

    @Override
    public void destory() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // AND with the inverted bit clears only FLAG_FULLSCREEN and leaves every other window flag
        // as it was.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
    }

    public void applyHiddenStatusBar(String arg) {
        try {
            JSONObject argObj = new JSONObject(arg);
            // Only 1 hides the bar; 0, other numbers or a missing key show it.
            int tag = argObj.optInt("hidden", 0); /*1：隐藏*/
            if (1 == tag) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // The attributes are read, changed and then written back through setAttributes,
                // which applies the new flags to the window.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
