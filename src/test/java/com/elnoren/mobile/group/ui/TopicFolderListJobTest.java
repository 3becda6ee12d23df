package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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
 * A topic folder opened from a group's lists (GroupNavigator.openFolderTopicList) loads its group from the server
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

    /** A folder seen once opens offline with its own topics, after another folder of the group changed and was seen again. */
    @Test
    public void folderSeenOnceOpensOfflineWithItsOwnTopics() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        Map<String, Object> openings = StandinServer.store().table("topicFolders").insert(Json.obj("circleId", stored.get("id"),
                "name", "Openings", "pid", 0, "folder_uuid", "f-open"));
        Map<String, Object> endings = StandinServer.store().table("topicFolders").insert(Json.obj("circleId", stored.get("id"),
                "name", "Endings", "pid", 0, "folder_uuid", "f-end"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Sicilian", "bbsid", "b-chess", "folderId", openings.get("id")));
        StandinServer.store().table("topics").insert(Json.obj("title", "Rook ending", "bbsid", "b-chess", "folderId", endings.get("id")));
        openFolder(stored, openings, "Sicilian");
        openFolder(stored, endings, "Rook ending");
        StandinServer.store().table("topics").insert(Json.obj("title", "Pawn ending", "bbsid", "b-chess", "folderId", endings.get("id")));
        openFolder(stored, endings, "Pawn ending");

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TopicSubListFragment offline = openFolder(stored, openings, null);
        await(() -> laidOutRow(offline.listView, "Sicilian") != null);
        assertNull(laidOutRow(offline.listView, "Rook ending"));
    }

    private static TopicSubListFragment openFolder(Map<String, Object> stored, Map<String, Object> folderRow, String shown) throws Exception {
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        TopicFolder folder = new TopicFolder();
        folder.setId(Integer.parseInt(String.valueOf(folderRow.get("id"))));
        folder.setFolder_uuid(String.valueOf(folderRow.get("folder_uuid")));
        folder.setName(String.valueOf(folderRow.get("name")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListInFolderActivity.class)
                .putExtra("group", group).putExtra("folder", folder);
        TopicSubListFragment list = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get().listFragment;
        if (shown != null) {
            await(() -> laidOutRow(list.listView, shown) != null);
        }
        return list;
    }
}
