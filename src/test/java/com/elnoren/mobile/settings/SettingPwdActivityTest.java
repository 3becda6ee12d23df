package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.account.login.LoginListener;
import app.core.account.login.AccountNavigator;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import standin.server.StandinServer;

/**
 * J06, the password rule: from the settings, a new password must be 6 to 16 characters and not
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
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        AccountManager.INSTANCE = null;
        AccountManager.init(RuntimeEnvironment.getApplication(), new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { }
            public void openLoginPage() { }
            public void openUrl(String url) { }
            public void openUrl(String url, int type) { }
            public void openUrl(String title, String url) { }
        }, () -> "5.0");
        final boolean[] done = {false};
        AccountManager.getInstance().loginMisavio(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                "13800000007", "old1pass", null, new LoginListener() {
                    public void onComplete() { done[0] = true; }
                    public void onCancel() { }
                    public void onError(String info) { done[0] = true; }
                    public void onNotice(String info) { }
                    public void onRedirect(String from, String to) { }
                });
        await(() -> done[0]);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void weakPasswordIsRefusedAndAGoodOneIsSent() throws Exception {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_password).performClick();
        SettingPwdActivity screen = Robolectric.buildActivity(SettingPwdActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.etAccount_oldPwd)).setText("old1pass");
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
