package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.group.GroupJobs;
import app.group.select.GroupNavigator;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group page's "New folder", chosen private: the folder is kept among the group's materials, which list it to
 * its maker only.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateFolderJobTest {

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
    public void privateFolderIsKept() throws Exception {
        TestSession.signIn("13800000771"); // the folder's maker
        String maker = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> staff = StandinServer.store().table("groups").insert(Json.obj("name", "Staff room", "bbsid", "b-staff",
                "isFolder", 0, "createrId", maker, "deptId", 10000));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", staff.get("id"), "cfid", -1, "cataid", "100000017",
                "content", "{\"folderName\":\"Handouts\",\"cfid\":9}"));
        Group group = new Group();
        group.setId(String.valueOf(staff.get("id")));
        group.setBbsid("b-staff");
        Bundle bundle = new Bundle(); // as TopicSubListFragment's startFolderEditActivity(true, null) builds it
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", TopicCreateFolderActivity.FROM_CREATE_FOLDER);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putInt("rootFolderId", 0);
        TopicCreateFolderActivity screen = Robolectric.buildActivity(TopicCreateFolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCreateFolderActivity.class).putExtras(bundle)).setup().get();
        screen.findViewById(R.id.rl_private).performClick(); // "private"
        ((EditText) screen.findViewById(R.id.editGroupName)).setText("Lesson plans");
        ((Button) screen.findViewById(R.id.btnRight)).performClick();
        await(screen::isFinishing);

        List<Map<String, Object>> kept = StandinServer.store().table("groupResources").find("groupId", String.valueOf(staff.get("id")));
        assertEquals(2, kept.size());
        assertEquals("Lesson plans", ((Map<?, ?>) Json.parse(String.valueOf(kept.get(1).get("content")))).get("folderName"));
        Resource handedBack = shadowOf(screen).getResultIntent().getParcelableExtra("topicResFolder");
        assertEquals("100000017", handedBack.getCataid());

        // the group's resources list it to its maker, not to another member
        ListView mine = openResources(staff);
        await(() -> laidOutRow(mine, "Handouts") != null && laidOutRow(mine, "Lesson plans") != null);
        TestSession.signIn("13800000772");
        ListView theirs = openResources(staff);
        await(() -> laidOutRow(theirs, "Handouts") != null);
        assertNull(laidOutRow(theirs, "Lesson plans"));
    }

    /** The group's resources, as the topic list's resources entry opens them. */
    private static ListView openResources(Map<String, Object> group) {
        Activity topics = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openResourceListFromActivity(topics, String.valueOf(group.get("id")), "b-staff", 0, 0);
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, shadowOf(topics).getNextStartedActivity())
                .setup().get();
        return screen.findViewById(R.id.listView);
    }
}
