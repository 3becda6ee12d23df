package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TestSession;
import standin.server.StandinServer;

/**
 * The password rule: from the settings, a new password must be 6 to 16 characters and not
 * all digits or all letters of one case; a weak one is refused on the screen, a good one is sent
 * with the old one to the sign-in service and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPwdActivityTest {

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
        TestSession.initAccounts();
        TestSession.signIn("13800000007");
    }

    @Test
    public void weakPasswordIsRefusedAndAGoodOneIsSent() throws Exception {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_password).performClick();
        SettingPwdActivity screen = Robolectric.buildActivity(SettingPwdActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.etAccount_oldPwd)).setText("secret");
        EditText newPwd = screen.findViewById(R.id.etNewPwd);

        newPwd.setText("123456");
        screen.findViewById(R.id.btnSetPwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(screen.getString(R.string.persioninfo_pwd_wrong), toast.getText().toString());
        assertTrue(StandinServer.store().table("passwordChanges").all().isEmpty());

        newPwd.setText("new2pass");
        screen.findViewById(R.id.btnSetPwd).performClick();
        await(screen::isFinishing);
        assertEquals(1, StandinServer.store().table("passwordChanges").all().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
