package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.push.LoadingMessageBodyDlg;
import com.elnoren.mobile.push.PushNotificationActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.startup.PrivacyPolicyDialog;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the application from the manifest, the privacy policy first (accepted through its button), then
 * the hub after the splash's 2 s, or the stand-in's splash ad first when it has one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void freshStart() throws Exception {
        StandinServer.store().clear();
        // a new process: the view-model factory keeps the application of an earlier test otherwise
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @Test
    public void theManifestStartsTheProgramsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
    }

    @Test
    public void firstStartAsksForThePrivacyPolicyAndItsAcceptButtonLeadsToTheHub() {
        PrivacyPolicyHelper.clearAccepted(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag(PrivacyPolicyDialog.class.getName());
        assertNotNull(dialog);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        TextView accept = dialog.getDialog().findViewById(R.id.tv_accept);
        assertTrue(accept.isShown() && accept.getWidth() > 0 && accept.getHeight() > 0);
        assertFalse(accept.getText().toString().isEmpty());
        assertTrue(accept.performClick());
        assertTrue(PrivacyPolicyHelper.isAccepted(splash));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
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

    @Test
    public void theStandinsSplashAdShowsAfterTwoSecondsAndItsSkipOpensTheHub() throws Exception {
        StandinServer.store().table("splashAds").insert(Json.obj("title", "Reading week", "adType", 0,
                "link", "https://apps.example/reading-week", "imgs", Arrays.asList("https://apps.example/ad1.png"),
                "duration", 5000, "expire", 4102444800000L));
        TestSession.initAccounts();
        PrivacyPolicyHelper.setAccepted(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSession.await(() -> splash.viewModel.rawPromotionData != null);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        PromotionView promotion = splash.findViewById(R.id.promotion_view);
        assertTrue(promotion.isShown() && promotion.getHeight() > 0);
        assertEquals("Reading week", promotion.ad.getTitle());
        assertEquals(1, promotion.viewPager.getAdapter().getCount());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View skip = splash.findViewById(R.id.jump_view);
        assertTrue(skip.isShown() && skip.getHeight() > 0);
        assertTrue(skip.performClick());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPushThatArrivesWithTheSplashAdOpensItsPageOverTheHubAfterSkip() throws Exception {
        StandinServer.store().table("splashAds").insert(Json.obj("title", "Reading week", "adType", 0,
                "link", "https://apps.example/reading-week", "imgs", Arrays.asList("https://apps.example/ad1.png"),
                "duration", 5000, "expire", 4102444800000L));
        TestSession.initAccounts();
        PrivacyPolicyHelper.setAccepted(RuntimeEnvironment.getApplication());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("isFromPush", true).putExtra("title", "Exam moved").putExtra("message", "Now on Friday");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        TestSession.await(() -> splash.viewModel.rawPromotionData != null);

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.findViewById(R.id.promotion_view).isShown());
        assertTrue(splash.findViewById(R.id.jump_view).performClick());
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Exam moved", page.getStringExtra("title"));
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedPushOfAMessageOpensItsBody() throws Exception {
        Object id = StandinServer.store().table("messages").insert(Json.obj("title", "Library hours",
                "body", "<p>Open until <b>22:00</b> in exam week</p>")).get("id");
        TestSession.initAccounts();
        TestSession.signIn("13800000021");
        PrivacyPolicyHelper.setAccepted(RuntimeEnvironment.getApplication());
        String pushed = "{\"body\":{\"title\":\"Library hours\",\"custom\":{\"messageID\":\"" + id
                + "\",\"typeid\":5,\"cataname\":\"Library\",\"title\":\"Library hours\"}}}";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("message_body", pushed)).setup().get();
        Intent toMessage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (toMessage != null && !LoadingMessageBodyDlg.class.getName().equals(toMessage.getComponent().getClassName())) {
            toMessage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(toMessage);
        LoadingMessageBodyDlg message = Robolectric.buildActivity(LoadingMessageBodyDlg.class, toMessage).setup().get();
        TestSession.await(() -> shows(message.getWindow().getDecorView(), "Open until 22:00 in exam week"));
        assertTrue(shows(message.getWindow().getDecorView(), "Library hours"));
        splash.finish();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
