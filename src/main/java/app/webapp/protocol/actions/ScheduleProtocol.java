/*
 * Handles the page command CLIENT_OPEN_SCHEDULE by starting the schedule list screen, and ignores
 * whatever data the page sends.
 */
package app.webapp.protocol.actions;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the schedule from a page.
 */
@Protocol(name = "CLIENT_OPEN_SCHEDULE")
public class ScheduleProtocol extends BaseProtocol {

    public ScheduleProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the to-do schedule. */
    @Override
    public void execute(String data) {
        // A plain startActivity is used, so no result comes back and the page gets no reply.
        activity.startActivity(new Intent(activity, ScheduleListActivity.class));
    }
}
