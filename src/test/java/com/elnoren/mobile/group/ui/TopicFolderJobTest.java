package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;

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

/**
 * "new folder" of a group's topic list opens the folder editor; the folder it saves reaches the server under the
 * group and comes back to the list as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicFolderJobTest {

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
    public void newTopicFolderIsSavedUnderTheGroup() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        group.setBbsid("b-chess");
        Bundle bundle = new Bundle(); // as the topic list's startFolderEditActivity(true, null) builds it
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putInt("rootFolderId", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCreateFolderActivity.class).putExtras(bundle);
        TopicCreateFolderActivity screen = Robolectric.buildActivity(TopicCreateFolderActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.editGroupName)).setText("Openings");
        screen.findViewById(R.id.btnRight).performClick();
        await(screen::isFinishing);

        List<Map<String, Object>> folders = StandinServer.store().table("topicFolders").find("circleId", stored.get("id"));
        assertEquals(1, folders.size());
        assertEquals("Openings", folders.get(0).get("name"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        TopicFolder back = shadowOf(screen).getResultIntent().getParcelableExtra("topicFolder");
        assertEquals("Openings", back.getName());
    }

    /** The topic folders setting (as the resources page's openTopicSetting opens it) lists the group's folders the server holds. */
    @Test
    public void topicSettingListsTheGroupsFolders() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("topicFolders").insert(Json.obj("circleId", stored.get("id"), "name", "Openings", "pid", 0));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        group.setBbsid("b-chess");
        GroupTopicSettingActivity screen = Robolectric.buildActivity(GroupTopicSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTopicSettingActivity.class).putExtra("group", group)).setup().get();
        RecyclerView folders = screen.findViewById(R.id.rvTopicFolder);
        await(() -> GroupJobs.laidOutRow(folders, "Openings") != null);
    }
}
