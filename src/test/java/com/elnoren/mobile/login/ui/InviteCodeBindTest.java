package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.CxMisavio;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.account.login.AccountNavigator;
import app.core.account.login.AccountStorage;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An invitation code binds the signed-in person to its unit: the verify screen fills the
 * unit's bound address with the person, the unit and the code, and opens it on the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeBindTest {
    private final List<String> opened = new ArrayList<>();

    @Before
    public void signedIn() {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        CxMisavio misavio = new CxMisavio();
        misavio.setBoundUrl("https://passport.example/bind?uname=${uname}&pwd=${pwd}&fid=${ppfid}&dxfid=${dxfid}");
        misavio.setTipuname("Student number");
        AccountInfo info = new AccountInfo();
        info.setCx_misavio(misavio);
        Account me = new Account();
        me.setUid("1001");
        me.setPuid("2001");
        me.setUname("li lei");
        me.setAccountInfo(info);
        AccountStorage.saveAccount(RuntimeEnvironment.getApplication(), new Gson().toJson(me));
        AccountManager.INSTANCE = null;
        AccountManager.init(RuntimeEnvironment.getApplication(), new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { }
            public void openLoginPage() { }
            public void openUrl(String url) { opened.add(url); }
            public void openUrl(String url, int type) { opened.add(type + " " + url); }
            public void openUrl(String title, String url) { opened.add(url); }
        }, () -> "5.0"); // a current version: no legacy clean-up of the saved sign-in
    }

    private ValidInvitationCodeActivity open() {
        Account unit = new Account();
        unit.setFid("3001");
        unit.setDxfid("4001");
        unit.setSchoolname("North School");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", AccountManager.TYPE_MISAVIO);
        intent.putExtra("unitInfo", unit);
        intent.putExtra("inviteCode", "AB12");
        return Robolectric.buildActivity(ValidInvitationCodeActivity.class, intent).setup().get();
    }

    @Test
    public void verifyOpensTheUnitsBoundAddressWithTheCode() {
        ValidInvitationCodeActivity screen = open();
        assertEquals("North School", ((TextView) screen.findViewById(R.id.tvInviteCodeUnit)).getText().toString());
        ((EditText) screen.findViewById(R.id.etAccount)).setText("20240001");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("pw");
        ((Button) screen.findViewById(R.id.btnVerify)).performClick();

        assertEquals(1, opened.size());
        assertEquals("3 https://passport.example/bind?uname=20240001&pwd=pw&fid=3001&dxfid=4001&invitecode=AB12&encrypted=0",
                opened.get(0));
    }

    @Test
    public void anEmptyPasswordOpensNothing() {
        ValidInvitationCodeActivity screen = open();
        ((EditText) screen.findViewById(R.id.etAccount)).setText("20240001");
        ((Button) screen.findViewById(R.id.btnVerify)).performClick();
        assertTrue(opened.isEmpty());
    }
}
