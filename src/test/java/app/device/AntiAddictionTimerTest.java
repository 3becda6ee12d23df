package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.study.app.AntiAddictionStateReceive;
import com.elnoren.mobile.study.app.AntiAddictionWarningActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import app.settings.mode.antiaddiction.AntiAddictionConfig;

/**
 * Anti-addiction: a screen coming to the front starts the alarm; when the time of use is
 * up and the app is in the background, the receiver shows the warning.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTimerTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app manager is made once per process; here it has to follow this test's screens.
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppManager.initialize(app, new AppInfo2.Builder().build());
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void usedUpTimeInTheBackgroundShowsTheWarning() {
        AntiAddictionConfig.getInstance().setEnabled(app, true);
        AntiAddictionConfig.getInstance().setDuration(app, Duration.ofMinutes(40).toMillis());
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();

        long now = SystemClock.elapsedRealtime();
        AntiAddictionTimer.getInstance().lifecycleListener.onActivityStarted(screen.get());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(now + Duration.ofMinutes(40).toMillis(), alarm.triggerAtTime);

        screen.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(40));
        new AntiAddictionStateReceive().onReceive(app, new Intent(app, AntiAddictionStateReceive.class));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AntiAddictionWarningActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void switchedOffNothingIsTimedNorWarned() {
        AntiAddictionConfig.getInstance().setEnabled(app, false);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        AntiAddictionTimer.getInstance().lifecycleListener.onActivityStarted(screen.get());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, AntiAddictionTimer.getInstance().getElapsedTime());

        screen.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(40));
        new AntiAddictionStateReceive().onReceive(app, new Intent(app, AntiAddictionStateReceive.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
