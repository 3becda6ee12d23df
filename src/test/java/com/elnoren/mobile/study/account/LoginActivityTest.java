package com.elnoren.mobile.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;
import static app.course.list.CourseJobs.awaitShown;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.TestSession;
import standin.server.StandinServer;

/**
 * A guest on the hub is sent to the password login page (the program's own navigator); the
 * name and password, with the terms accepted, sign the person in at the passport and close the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void guest() {
        StandinServer.store().clear();
        TestSession.initAccounts();
    }

    @Test
    public void guestSignsInWithPassword() throws Exception {
        ActivityController<MainTabActivity> hub = Robolectric.buildActivity(MainTabActivity.class).setup();
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        ((EditText) screen.findViewById(R.id.et_account)).setText("13800000009");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        ((CheckBox) screen.findViewById(R.id.cb_selected)).setChecked(true);
        screen.findViewById(R.id.btn_login).performClick();
        await(() -> !AccountManager.getInstance().isGuest() && screen.isFinishing());

        assertFalse(AccountManager.getInstance().isGuest());
        assertEquals("13800000009", AccountManager.getInstance().getAccount().getPhone());
        assertTrue(screen.isFinishing());
        hub.pause().stop().destroy();
    }

    /** The SMS-code page's country code: the picker lists presets and countries by letter; "Fra" finds France. */
    @Test
    public void pickedCountryCodeShowsOnCodeSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        QuickLoginSelector.createDefault().launch(login); // as the page's "sign in by code" does
        LoginByCodeActivity byCode = Robolectric.buildActivity(LoginByCodeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Thread.sleep(600); // the page ignores a tap within 0.5 s of the last one (CommonUtils.isFastClick)
        byCode.findViewById(R.id.tv_national_code).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(byCode).getNextStartedActivityForResult();
        NationalCodeActivity picker = Robolectric.buildActivity(NationalCodeActivity.class, toPicker.intent).setup().get();
        awaitShown(picker, "China  +86");
        picker.codeList.scrollToPosition(picker.adapter.getItemCount() - 1); // the user scrolls down to Z
        awaitShown(picker, "Zimbabwe  +263");

        picker.searchBar.performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(picker).getNextStartedActivityForResult();
        NationalCodeSearchActivity search = Robolectric.buildActivity(NationalCodeSearchActivity.class,
                toSearch.intent).setup().get();
        search.keywordInput.setText("Fra");
        awaitShown(search, "France  +33").performClick();
        shadowOf(picker).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(byCode).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("+33", ((TextView) byCode.findViewById(R.id.tv_national_code)).getText().toString());
    }
}
