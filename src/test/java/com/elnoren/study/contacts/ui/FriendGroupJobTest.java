package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.FriendGroup;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.TestSession;
import standin.server.StandinServer;

/**
 * A friend group is made from the contacts screen: the name (trimmed) goes to the server, and the new group
 * comes back to the caller; a blank name sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupJobTest {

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
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
    }

    @Test
    public void newGroupIsMadeOnTheServer() throws Exception {
        BuildFriendsGroupActivity screen = Robolectric.buildActivity(BuildFriendsGroupActivity.class).setup().get();
        screen.nameEdit.setText("  Classmates ");
        screen.sureButton.performClick();
        TestSession.await(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FriendGroup made = shadowOf(screen).getResultIntent().getParcelableExtra("friendGroup");
        assertEquals("Classmates", made.getName());
        Map<String, Object> kept = StandinServer.store().table("friendGroups").get(made.getId());
        assertEquals("u1", kept.get("uid"));
    }

    @Test
    public void blankNameSendsNothing() {
        BuildFriendsGroupActivity screen = Robolectric.buildActivity(BuildFriendsGroupActivity.class).setup().get();
        screen.nameEdit.setText("   ");
        screen.sureButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(0, StandinServer.store().table("friendGroups").size());
    }
}
