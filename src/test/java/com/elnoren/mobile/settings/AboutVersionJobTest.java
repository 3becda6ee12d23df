package com.elnoren.mobile.settings;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** Settings -> About (VersionUpgradActivity) shows the app's latest version as the server lists it. */
@RunWith(RobolectricTestRunner.class)
public class AboutVersionJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        TestSession.signIn("13800000005");
    }

    @Test
    public void aboutShowsTheLatestVersion() throws Exception {
        StandinServer.store().table("apks").insert(Json.obj("apkid", "com.elnoren.mobile", "version", "6.1.0"));
        StandinServer.store().table("apks").insert(Json.obj("apkid", "com.elnoren.mobile", "version", "6.2.1"));
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_about).performClick();
        VersionUpgradActivity about = Robolectric.buildActivity(VersionUpgradActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        await(() -> "6.2.1".equals(about.latestVersionText.getText().toString()));
        assertFalse(StandinServer.get().misses().toString().contains("apkInfos4show"));
    }
}
