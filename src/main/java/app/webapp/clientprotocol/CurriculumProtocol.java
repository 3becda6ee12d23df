/*
 * Handles the page's CLIENT_OPEN_CURRICULUM call by launching the schedule web fragment through
 * FragmentLauncher.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.lifecycle.FragmentLauncher;
import course.schedule.web.ScheduleWebFragment;

@Protocol(name = "CLIENT_OPEN_CURRICULUM")
public class CurriculumProtocol extends BaseProtocol {

    public CurriculumProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String s) {
        // The string argument from the page is ignored, and the fragment always starts with an
        // empty Bundle.
        FragmentLauncher.startFragment(activity, ScheduleWebFragment.class, new Bundle());
    }
}
