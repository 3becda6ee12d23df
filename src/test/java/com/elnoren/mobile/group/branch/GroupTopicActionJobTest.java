package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static standin.TestSession.await;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.group.GroupJobs;
import app.group.select.TopicManager;
import roboguice.activity.RoboFragmentActivity;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J16: a group's creator acts on the topics of the group page: likes one and takes the like back, pins it,
 * highlights another and deletes the first, and deletes a topic folder with its topic; the server keeps each.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicActionJobTest {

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

    private static Map<String, Object> insert(String table, Object... pairs) {
        return StandinServer.store().table(table).insert(Json.obj(pairs));
    }

    private static Topic shown(TopicRootListFragment list, String title) {
        return list.topics.stream().filter(t -> title.equals(t.getTitle())).findFirst().orElse(null);
    }

    @Test
    public void topicsAreLikedPinnedHighlightedAndDeleted() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        Map<String, Object> openings = insert("topics", "title", "Openings", "text_content", "e4 or d4?", "bbsid", "b-chess", "uuid", "t-open", "createrId", "7");
        Map<String, Object> endgames = insert("topics", "title", "Endgames", "text_content", "Rooks", "bbsid", "b-chess", "uuid", "t-end", "createrId", "8");
        Map<String, Object> tactics = insert("topicFolders", "circleId", chess.get("id"), "name", "Tactics", "pid", 0, "folder_uuid", "f-tac");
        insert("topics", "title", "Forks", "text_content", "Knights", "bbsid", "b-chess", "uuid", "t-fork", "createrId", "7", "folderId", tactics.get("id"));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get(); // as the group's topic tab
        TopicRootListFragment list = TopicRootListFragment.newInstance(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        await(() -> list.topics.size() == 2 && !list.folders.isEmpty());

        list.actionListener.onTopicPraise(shown(list, "Openings")); // the row's like
        await(() -> StandinServer.store().table("topicPraises").find("topicId", openings.get("id")).size() == 1
                && TopicManager.getInstance().praisingUuids.isEmpty());
        list.actionListener.onTopicPraise(shown(list, "Openings")); // and again: taken back
        await(() -> StandinServer.store().table("topicPraises").find("topicId", openings.get("id")).isEmpty());

        ReflectionHelpers.callInstanceMethod(list, "toggleTop", ReflectionHelpers.ClassParameter.from(Topic.class, shown(list, "Openings"))); // long-press "Top"
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("topics").get(openings.get("id")).get("top"))));
        ReflectionHelpers.callInstanceMethod(list, "toggleChoice", ReflectionHelpers.ClassParameter.from(Topic.class, shown(list, "Endgames"))); // "Highlight"
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("topics").get(endgames.get("id")).get("choice"))));

        ReflectionHelpers.callInstanceMethod(list, "deleteTopic", ReflectionHelpers.ClassParameter.from(Topic.class, shown(list, "Openings"))); // "Delete"
        await(() -> StandinServer.store().table("topics").get(openings.get("id")) == null);
        assertNull(StandinServer.store().table("topics").findOne("uuid", "t-open"));

        list.deleteFolder(list.folders.stream().filter(f -> "Tactics".equals(f.getName())).findFirst().get(), 0); // the folder's swipe "Delete"
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // it holds a topic: asked first
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> list.folders.isEmpty());
        assertNull(StandinServer.store().table("topicFolders").get(tactics.get("id")));
        assertEquals(1, StandinServer.store().table("topics").find("bbsid", "b-chess").size()); // Endgames
    }
}
