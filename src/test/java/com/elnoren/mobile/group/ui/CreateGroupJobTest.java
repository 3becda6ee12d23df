package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.group.GroupJobs;
import standin.server.StandinServer;

/**
 * A group created from the groups home ("new group" of its add menu) reaches the server with the account as its
 * first member, the group info screen opens with it, and the home's group list is reloaded with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupJobTest {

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
        GroupJobs.freshProgramWithAccount7();
    }

    @Test
    public void createdGroupIsStoredAndOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNewGroupActivity.class).putExtra("folderid", "0");
        CreateNewGroupActivity screen = Robolectric.buildActivity(CreateNewGroupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the screen focuses the name field itself
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus()); // Robolectric keeps the activity's focus apart
        screen.nameEdit.setText("Robotics");
        screen.rightAction.performClick();
        await(screen::isFinishing);

        List<Map<String, Object>> groups = StandinServer.store().table("groups").find("name", "Robotics");
        assertEquals(1, groups.size());
        assertEquals(1, StandinServer.store().table("groupMembers").find("groupId", groups.get(0).get("id")).size());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewGroupInfoActivity.class.getName(), next.getComponent().getClassName());
        Group shown = next.getBundleExtra("data").getParcelable("groupInfo");
        assertEquals("Robotics", shown.getName());

        GroupManager groupManager = GroupManager.getInstance(screen);
        await(() -> groupManager.findGroup(String.valueOf(groups.get(0).get("id"))) != null);
        assertTrue(groupManager.findGroup(String.valueOf(groups.get(0).get("id"))) != null);
    }

    /** The member check switch turned on reaches the server with the group. */
    @Test
    public void memberCheckSwitchReachesTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNewGroupActivity.class).putExtra("folderid", "0");
        CreateNewGroupActivity screen = Robolectric.buildActivity(CreateNewGroupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
        screen.nameEdit.setText("Chess");
        screen.groupCheckSwitch.performClick();
        screen.rightAction.performClick();
        await(screen::isFinishing);

        assertEquals(1, StandinServer.store().table("groups").find("name", "Chess").get(0).get("isCheck"));
    }
}
