/*
 * Handles the page command CLIENT_OPEN_CHOOSE_SEAT by starting the seat reservation list screen,
 * and ignores whatever data the page sends.
 */
package app.webapp.protocol.actions;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.reserveseat.ui.MyReserveListActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens seat reservation from a page.
 */
@Protocol(name = "CLIENT_OPEN_CHOOSE_SEAT")
public class ChooseSeatProtocol extends BaseProtocol {

    public ChooseSeatProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the user's seat reservations. */
    @Override
    public void execute(String data) {
        // A plain startActivity is used, so no result comes back and the page gets no reply.
        activity.startActivity(new Intent(activity, MyReserveListActivity.class));
    }
}
