/*
 * Calls StudentShowExecutor with a JSON call, then builds GroupScreenActivity from the intent it
 * started to check the list that screen makes.
 */
package app.screencast.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** The page's CLIENT_STUDENT_SHOW call opens the group screens with the screen addresses it gives. */
@RunWith(RobolectricTestRunner.class)
public class StudentShowExecutorTest {

    @Before
    public void appStart() {
        // Lets RoboGuice inject without generated annotation databases in this test.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    @Test
    public void opensTheGroupScreensWithTheGivenAddressesSkippingNonText() {
        Activity page = Robolectric.buildActivity(Activity.class).create().get();
        // A number sits between the two strings; only the text entries must pass through, in their
        // order.
        new StudentShowExecutor(page, null).execute("{\"screenIps\":[\"192.168.1.21\",7,\"192.168.1.22\"]}");

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList("192.168.1.21", "192.168.1.22"), opened.getStringArrayListExtra("screen_ips"));

        GroupScreenActivity screens = Robolectric.buildActivity(GroupScreenActivity.class, opened).create().get();
        // Rows are numbered from 1, so item 1, the second address, is labelled with 2.
        assertEquals(2, screens.screenList.getAdapter().getCount());
        assertEquals("第2组  192.168.1.22", screens.screenList.getAdapter().getItem(1));
    }
}
