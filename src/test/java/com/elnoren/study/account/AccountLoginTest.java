package com.elnoren.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.TestSession.await;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.account.login.AccountAdapter;
import app.account.login.LoginListener;
import app.account.login.ResultListener;
import app.core.account.login.AccountNavigator;
import app.core.account.login.AccountStorage;
import standin.endpoints.PassportEndpoints;
import standin.server.StandinServer;

/**
 * Sign-in through AccountManager as the login screens call it, against the stand-in passport.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private final List<String> events = new ArrayList<>();
    private final List<String> opened = new ArrayList<>();
    private FragmentActivity screen;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        StandinServer.store().clear();
        AccountManager.INSTANCE = null;
        Application app = RuntimeEnvironment.application;
        AccountManager.init(app, new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { opened.add("login"); }
            public void openLoginPage() { opened.add("login"); }
            public void openUrl(String url) { opened.add(url); }
            public void openUrl(String url, int type) { opened.add(url); }
            public void openUrl(String title, String url) { opened.add(url); }
        });
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountManager.getInstance().addAccountListener(screen, new AccountAdapter() {
            @Override
            public void onLoginSucceeded() { events.add("signed in"); }

            @Override
            public void onSignedOut() { events.add("signed out"); }
        });
    }

    private LoginListener recorder() {
        return new LoginListener() {
            public void onComplete() { events.add("complete"); }
            public void onCancel() { }
            public void onError(String info) { events.add("error " + info); }
            public void onNotice(String info) { events.add("notice " + info); }
            public void onRedirect(String from, String to) { events.add("redirect"); }
        };
    }

    @Test
    public void passwordLoginSignsInAndLogoutSignsOut() throws Exception {
        AccountManager am = AccountManager.getInstance();
        assertTrue(am.isGuest());
        am.loginMisavio(screen, "13800000001", "secret", null, recorder());
        await(() -> events.contains("signed in"));

        assertFalse(am.isGuest());
        assertEquals("13800000001", am.getAccount().getPhone());
        assertEquals("13800000001", am.getLoginName());
        assertTrue(am.isLoginChecked());
        assertFalse(am.isLoginInProgress());
        assertTrue(events.contains("notice 13800000001"));

        am.logout();
        assertTrue(am.isGuest());
        assertNull(AccountStorage.getAccount(RuntimeEnvironment.application));
        assertTrue(events.contains("signed out"));
    }

    @Test
    public void smsCodeIsSentAndTheCodeSignsIn() throws Exception {
        AccountManager am = AccountManager.getInstance();
        final List<String> sent = new ArrayList<>();
        am.sendVerificationCode(screen, "13800000002", "86", new ResultListener() {
            public void onSuccess(String message) { sent.add(message); }
            public void onError(String error) { sent.add("error " + error); }
            public void onCancel() { }
        });
        await(() -> !sent.isEmpty());
        assertEquals(1, PassportEndpoints.codesFor(StandinServer.store(), "13800000002").size());
        assertFalse(sent.get(0).startsWith("error"));

        String code = (String) PassportEndpoints.codesFor(StandinServer.store(), "13800000002").get(0).get("code");
        am.loginByCode(screen, "13800000002", "86", code, recorder());
        await(() -> events.contains("signed in"));
        assertEquals("13800000002", am.getAccount().getPhone());
    }

    @Test
    public void refusedLoginReportsTheReasonAndStaysGuest() throws Exception {
        AccountManager am = AccountManager.getInstance();
        am.loginMisavio(screen, "", "secret", null, recorder());
        await(() -> events.stream().anyMatch(e -> e.startsWith("error")));

        assertTrue(events.contains("error 请输入账号"));
        assertTrue(am.isGuest());
        assertFalse(am.isLoginInProgress());
        assertFalse(events.contains("signed in"));
    }

    @Test
    public void guestIsSentToTheLoginScreenAndTheActionWaitsForTheLogin() throws Exception {
        AccountManager am = AccountManager.getInstance();
        final List<String> done = new ArrayList<>();
        am.requireLogin(screen, () -> done.add("ran"));
        assertEquals(1, opened.size());
        assertTrue(done.isEmpty());

        am.loginMisavio(screen, "13800000003", "secret", null, recorder());
        await(() -> !done.isEmpty());
        assertEquals("[ran]", done.toString());
    }
}
