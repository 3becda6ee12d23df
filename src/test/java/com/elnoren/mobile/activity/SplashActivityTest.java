package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.main.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.startup.PrivacyPolicyDialog;

import static org.robolectric.Shadows.shadowOf;

/** The start (J01): the application from the manifest, the privacy policy first, then the hub after the splash's 2 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theManifestStartsTheProgramsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
    }

    @Test
    public void firstStartAsksForThePrivacyPolicyAndGoesNowhereElse() {
        PrivacyPolicyHelper.clearAccepted(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Fragment dialog = splash.getSupportFragmentManager().findFragmentByTag(PrivacyPolicyDialog.class.getName());
        assertNotNull(dialog);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void afterThePolicyTheSplashOpensTheHubAfterTwoSeconds() {
        PrivacyPolicyHelper.setAccepted(RuntimeEnvironment.getApplication());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
