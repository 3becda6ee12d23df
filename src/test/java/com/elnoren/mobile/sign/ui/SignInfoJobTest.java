package com.elnoren.mobile.sign.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.course.list.CourseJobs;
import app.course.list.ResourceLauncher;
import standin.server.Json;
import standin.server.StandinServer;

/** Checking in by scan (the "sign" app): the check-in reaches the server and the page shows its course, time and names. */
@RunWith(RobolectricTestRunner.class)
public class SignInfoJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void aScannedCheckInIsKeptAndShown() throws Exception {
        String puid = CourseJobs.signIn("13800000050");
        StandinServer.store().table("signs").insert(Json.obj("signId", "s9", "courseName", "Chemistry", "className", "Class 2", "userName", "Prof Li"));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppInfo app = new AppInfo();
        app.setAppId(home.getString(R.string.site_id_sign));
        new ResourceLauncher().openApp(home, app);
        SignInfoActivity sign = Robolectric.buildActivity(SignInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();

        Intent scan = shadowOf(sign).getNextStartedActivity();
        shadowOf(sign).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"signId\":\"s9\",\"time\":\"1700000000\"}"));
        CourseJobs.awaitShown(sign, "Chemistry Class 2");
        CourseJobs.awaitShown(sign, "Prof Li");
        assertEquals(puid, StandinServer.store().table("signIns").all().get(0).get("userId"));
        assertEquals(String.valueOf(StandinServer.store().table("accounts").findOne("puid", puid).get("name")),
                ((TextView) sign.findViewById(R.id.sign_user)).getText().toString());
        assertEquals(sign.signDate, ((TextView) sign.findViewById(R.id.sign_time)).getText().toString());
    }

    @Test
    public void aScannedCodeThatIsNoCheckInShowsTheRetry() throws Exception {
        CourseJobs.signIn("13800000050");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppInfo app = new AppInfo();
        app.setAppId(home.getString(R.string.site_id_sign));
        new ResourceLauncher().openApp(home, app);
        SignInfoActivity sign = Robolectric.buildActivity(SignInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();

        Intent scan = shadowOf(sign).getNextStartedActivity();
        shadowOf(sign).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://www.example.org/"));
        assertEquals(View.GONE, sign.findViewById(R.id.sign_loading).getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.bt_again).getVisibility());
        assertTrue(StandinServer.store().table("signIns").all().isEmpty());
    }
}
