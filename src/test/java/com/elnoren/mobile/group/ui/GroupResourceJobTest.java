package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static app.group.GroupJobs.tapMenuItem;
import static app.group.GroupJobs.tapInRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.group.GroupJobs;
import app.reader.net.RateLimiter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.branch.TopicUploadActivity;
import app.group.select.GroupNavigator;
import standin.server.Json;
import standin.server.StandinServer;

/** A group's resources open at the root folder with what the server holds there; a folder opens its own list. */
@RunWith(RobolectricTestRunner.class)
public class GroupResourceJobTest {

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
    public void rootAndFolderListTheirResources() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", -1, "cataid", "100000017",
                "content", "{\"folderName\":\"Books\",\"cfid\":9}"));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", 9, "cataid", "100000015",
                "content", "{\"resTitle\":\"Rules of chess\",\"resUrl\":\"https://forum.example/rules\"}"));
        Activity topics = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openResourceListFromActivity(topics, String.valueOf(chess.get("id")), "b-chess", 0, 0); // the topic list's resources entry
        Intent opened = shadowOf(topics).getNextStartedActivity();
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> laidOutRow(list, "Books") != null);
        assertNull(laidOutRow(list, "Rules of chess"));

        View books = laidOutRow(list, "Books");
        int position = list.getPositionForView(books);
        list.performItemClick(books, position, list.getItemIdAtPosition(position));
        await(() -> laidOutRow(list, "Rules of chess") != null);
    }

    /** A folder's "delete" (the row's swipe menu, for a manager of the group) deletes it with what it holds. */
    @Test
    public void aDeletedFolderLeavesTheListWithWhatItHeld() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "manager", 1));
        Map<String, Object> books = StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", -1,
                "cataid", "100000017", "content", "{\"folderName\":\"Books\",\"cfid\":9}"));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", 9, "cataid", "100000015",
                "content", "{\"resTitle\":\"Rules of chess\",\"resUrl\":\"https://forum.example/rules\"}"));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", -1, "cataid", "100000017",
                "content", "{\"folderName\":\"Openings\",\"cfid\":10}"));
        Activity topics = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openResourceListFromActivity(topics, String.valueOf(chess.get("id")), "b-chess", 0, 0);
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> laidOutRow(list, "Books") != null);
        tapInRow(laidOutRow(list, "Books"), screen.getString(R.string.grouplist_Delete));
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> laidOutRow(list, "Books") == null);
        assertNull(StandinServer.store().table("groupResources").get(books.get("id")));
        assertTrue(StandinServer.store().table("groupResources").find("cfid", 9).isEmpty());
        assertTrue(laidOutRow(list, "Openings") != null);
    }

    /** "new folder" of the resources' menu (the group's creator's) opens the folder editor; the folder it saves is kept in the group's resources. */
    @Test
    public void newFolderIsKeptInTheGroupsResources() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        StandinServer.store().table("groupResources").insert(Json.obj("groupId", chess.get("id"), "cfid", -1, "cataid", "100000015",
                "content", "{\"resTitle\":\"Rules of chess\",\"resUrl\":\"https://forum.example/rules\"}"));
        Activity topics = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openResourceListFromActivity(topics, String.valueOf(chess.get("id")), "b-chess", 0, 0);
        GroupResourceActivity screen = Robolectric.buildActivity(GroupResourceActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> laidOutRow(list, "Rules of chess") != null); // the group and its root folder have loaded
        ((CToolbar) screen.findViewById(R.id.toolbar)).getRightAction().performClick(); // the folder menu
        tapMenuItem(screen.getString(R.string.menu_group_list_new_folder));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        ResourceFolderCreatorActivity creator = Robolectric.buildActivity(ResourceFolderCreatorActivity.class, opened).setup().get();
        creator.nameEdit.setText("Books");
        creator.rightButton.performClick();
        await(creator::isFinishing);

        List<Map<String, Object>> kept = StandinServer.store().table("groupResources").find("cataid", "100000017");
        assertEquals(1, kept.size());
        assertTrue(String.valueOf(kept.get(0).get("content")).contains("\"folderName\":\"Books\""));
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
    }

    /** A video from the cloud disk (as ResourceTopicListFragment.openUpload hands it on) shows the group's labels and is published into the group. */
    @Test
    public void cloudVideoIsPublishedIntoTheGroup() throws Exception {
        StandinServer.store().table("topicLabels").insert(Json.obj("bbsid", "b-chess", "uuid", "l-open", "title", "Openings"));
        DalneTiaFile1 video = new DalneTiaFile1();
        video.setName("match.mp4");
        video.setSize("2048");
        video.setObjectId("obj-1");
        video.setSuffix("mp4");
        video.setThumbnail(""); // the form sends it as the cover
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectCloudDiskFile1", new ArrayList<>(Collections.singletonList(video)));
        bundle.putString("bbsid", "b-chess");
        TopicUploadActivity screen = Robolectric.buildActivity(TopicUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicUploadActivity.class).putExtras(bundle)).setup().get();
        await(() -> GroupJobs.textOf(screen.tagFlowLayout).contains("Openings"));
        screen.titleInput.setText("Final game");
        ReflectionHelpers.setStaticField(RateLimiter.class, "lastTime", 0L); // no earlier tap, as in a new process
        screen.titleBar.getRightAction().performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen closes 1 s after the answer
            return screen.isFinishing();
        });

        List<Map<String, Object>> kept = StandinServer.store().table("topics").find("bbsid", "b-chess");
        assertEquals(1, kept.size());
        assertEquals("Final game", kept.get(0).get("title"));
    }
}
