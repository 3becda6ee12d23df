package app.webapp.protocol.actions;

import android.app.Activity;

import android.content.Intent;

import app.punch.daily.MonthlyStatisticsFragment;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the attendance statistics from a page.
 */
@Protocol(name = "CLIENT_OPEN_ATTENDANCE_STATISTICS")
public class AttendanceStatisticsProtocol extends BaseProtocol {

    public AttendanceStatisticsProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the attendance statistics of the unit. */
    @Override
    public void execute(String data) {
        startIntent(new Intent(activity, MonthlyStatisticsFragment.class));
    }
}
