package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's info page (opened with the group as its topic list opens it) lists the group's members from the
 * server, as laid-out rows.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoJobTest {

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
    public void membersAreListed() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "createrId", "7", "mem_count", 2));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8"));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        Bundle args = new Bundle(); // as TopicSubListFragment's openGroupInfoByGroup builds it
        args.putParcelable("group", group);
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("args", args)).setup().get();
        ListView list = screen.infoFragment.listView;
        await(() -> screen.infoFragment.members.size() == 3); // the count row and the two members

        list.setSelection(list.getCount() - 1); // scrolled down past the group's profile, as a user does
        await(() -> laidOutRow(list, "Wang") != null);
        assertNotNull(laidOutRow(list, "Wang"));
    }

    /** The info page opened without a group closes again, and does not crash as it goes. */
    @Test
    public void infoPageWithoutAGroupCloses() throws Exception {
        ActivityController<GroupInfoActivity> screen = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)).setup();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
