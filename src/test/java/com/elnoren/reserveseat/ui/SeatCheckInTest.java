package com.elnoren.reserveseat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Checking in to a reserved seat with its QR code. The code goes to the reservation service; a code of a
 * reservation checks it in once, and the service's reason is shown for any other.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatCheckInTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void seed() {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        AppManager.initialize(RuntimeEnvironment.application, new AppInfo2.Builder().build());
        StandinServer.store().table("seatReservations").insert(Json.obj("code", "seat-17", "signed", 0));
    }

    private static String verify(String code) throws Exception {
        Bundle args = new Bundle();
        args.putString("codeInfo", code);
        Intent intent = new Intent(RuntimeEnvironment.application, QRcodeVerifyActivity.class).putExtra("args", args);
        QRcodeVerifyActivity screen = Robolectric.buildActivity(QRcodeVerifyActivity.class, intent).setup().get();
        TextView result = screen.findViewById(R.id.tvVerifyResult);
        await(() -> !"正在签到".contentEquals(result.getText()));
        return result.getText().toString();
    }

    @Test
    public void reservedCodeChecksInOnce() throws Exception {
        assertEquals("签到成功", verify("seat-17"));
        assertEquals("already checked in", verify("seat-17"));
    }

    @Test
    public void unknownCodeShowsTheServiceReason() throws Exception {
        assertEquals("no reservation for this code", verify("seat-99"));
    }

    @Test
    public void missingCodeClosesTheScreen() {
        QRcodeVerifyActivity screen = Robolectric.buildActivity(QRcodeVerifyActivity.class,
                new Intent(RuntimeEnvironment.application, QRcodeVerifyActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
    }
}
