/*
 * Handles the page command CLIENT_OPEN_WIFIPUNCHCLOCK by starting the Wi-Fi clock-in screen, and
 * ignores the page's data.
 */
package app.webapp.protocol.actions;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.mobile.wifi.WelvaTixMainActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the Wi-Fi clock-in from a page.
 */
@Protocol(name = "CLIENT_OPEN_WIFIPUNCHCLOCK")
public class WelvaTixClockProtocol extends BaseProtocol {

    public WelvaTixClockProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the Wi-Fi clock-in. */
    @Override
    public void execute(String data) {
        // A plain startActivity is used, so no result comes back and the page gets no reply.
        activity.startActivity(new Intent(activity, WelvaTixMainActivity.class));
    }
}
