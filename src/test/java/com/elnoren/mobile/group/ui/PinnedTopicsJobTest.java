package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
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
import app.group.classid.FolderCacheManager;
import standin.server.Json;
import standin.server.StandinServer;

/** A group's topic folder, refreshed, lists its pinned topics above the others, as the server has them pinned. */
@RunWith(RobolectricTestRunner.class)
public class PinnedTopicsJobTest {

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
    public void pinnedTopicsOfAFolderAreListed() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("topics").insert(Json.obj("title", "House rules", "bbsid", "b-chess", "folderId", 5, "top", 1, "uuid", "t-rules"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Sicilian", "bbsid", "b-chess", "folderId", 5, "uuid", "t-sic"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Elsewhere", "bbsid", "b-chess", "folderId", 6, "top", 1, "uuid", "t-else"));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        TopicFolder folder = new TopicFolder();
        folder.setId(5);
        folder.setName("Openings");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListInFolderActivity.class)
                .putExtra("group", group).putExtra("folder", folder);
        TopicSubListFragment list = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get().listFragment;
        await(() -> list.isGroupLoaded);
        FolderCacheManager.getInstance().notifyFolderChanged(folder); // as a change of the folder elsewhere tells the open list
        await(() -> !list.topTopics.isEmpty());

        assertEquals(1, list.topTopics.size());
        assertEquals("House rules", list.topTopics.get(0).getTitle());
    }
}
