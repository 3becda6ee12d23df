package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;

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

import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J16: a topic folder opened from a group's lists (GroupNavigator.openFolderTopicList) loads its group from the server
 * and shows the folder's topic list (laid out, as rows) under the folder's name; the folder is asked for by its uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicFolderListJobTest {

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
    public void folderOpensItsTopicList() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        Map<String, Object> openings = StandinServer.store().table("topicFolders").insert(Json.obj("circleId", stored.get("id"),
                "name", "Openings", "pid", 0, "folder_uuid", "f-open"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Sicilian", "bbsid", "b-chess", "folderId", openings.get("id")));
        StandinServer.store().table("topics").insert(Json.obj("title", "Elsewhere", "bbsid", "b-chess", "folderId", 6));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        TopicFolder folder = new TopicFolder(); // as the group's folder list hands it: with its uuid, which the list asks by
        folder.setId(Integer.parseInt(String.valueOf(openings.get("id"))));
        folder.setFolder_uuid("f-open");
        folder.setName("Openings");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListInFolderActivity.class)
                .putExtra("group", group).putExtra("folder", folder);
        TopicListInFolderActivity screen = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get();
        TopicSubListFragment list = screen.listFragment;
        await(() -> list.isGroupLoaded);

        assertEquals("Openings", list.titleView.getText().toString());
        assertEquals("Chess club", list.group.getName());
        await(() -> laidOutRow(list.listView, "Sicilian") != null);
        assertEquals(1, list.topics.size());
        assertNull(laidOutRow(list.listView, "Elsewhere"));
    }
}
