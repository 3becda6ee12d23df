package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.group.branch.TopicListActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group chat's details "one-key group": the named group is made of the chat's members, with the account as its
 * creator, and its topic list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyGroupJobTest {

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
    public void groupIsMadeOfTheChatsMembers() throws Exception {
        Map<String, Object> chat = StandinServer.store().table("chatGroups").insert(Json.obj("owner", "7", "groupname", "Chess chat",
                "members", Json.list("7", "8", "9")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNewGroupActivity.class); // as onOneKeyGroupClick
        intent.putExtra("folderid", "0");
        intent.putExtra("oneKeyCircle", true);
        intent.putExtra("groupChatId", String.valueOf(chat.get("id")));
        CreateNewGroupActivity screen = Robolectric.buildActivity(CreateNewGroupActivity.class, intent).setup().get();
        screen.nameEdit.requestFocus();
        shadowOf(screen).setCurrentFocus(screen.nameEdit); // the name typed into has the focus
        screen.nameEdit.setText("Chess club");
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L); // no earlier tap, as in a new process
        screen.rightAction.performClick();
        await(screen::isFinishing);

        Map<String, Object> made = StandinServer.store().table("groups").findOne("name", "Chess club");
        List<Map<String, Object>> members = StandinServer.store().table("groupMembers").find("groupId", made.get("id"));
        assertEquals(3, members.size());
        assertEquals("7", String.valueOf(made.get("createrId")));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
