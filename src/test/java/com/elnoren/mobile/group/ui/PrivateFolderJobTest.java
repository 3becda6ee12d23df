package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;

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
import standin.server.Json;
import standin.server.StandinServer;

/** J16: a group page's "New folder", chosen private: the folder is kept among the group's materials. */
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
        Map<String, Object> staff = StandinServer.store().table("groups").insert(Json.obj("name", "Staff room", "bbsid", "b-staff",
                "isFolder", 0, "createrId", "7", "deptId", 10000));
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
        assertEquals(1, kept.size());
        assertEquals("Lesson plans", ((Map<?, ?>) Json.parse(String.valueOf(kept.get(0).get("content")))).get("folderName"));
        Resource handedBack = shadowOf(screen).getResultIntent().getParcelableExtra("topicResFolder");
        assertEquals("100000017", handedBack.getCataid());
    }
}
