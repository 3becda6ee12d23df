package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static app.group.GroupJobs.tapMenuItem;
import static app.group.GroupJobs.tapInRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.group.GroupJobs;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's creator acts on the topics of the group page: likes one (still liked when the page is opened again)
 * and takes the like back, pins it and highlights another's from the topic's long-press menu, deletes the other's,
 * and deletes a topic folder with its topic from the folder's swipe Delete; the server keeps each.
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

    /** The group page as the Group tab opens a group, once its topic list shows the topic. */
    private static TopicRootListFragment openGroupPage(Group group, String shown) throws Exception {
        Activity groups = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openGroup(groups, group);
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, shadowOf(groups).getNextStartedActivity()).setup().visible().get();
        await(() -> screen.resourceListFragment.topicListFragment != null && screen.resourceListFragment.topicListFragment.recyclerView != null
                && laidOutRow(screen.resourceListFragment.topicListFragment.recyclerView, shown) != null);
        return screen.resourceListFragment.topicListFragment;
    }

    /** Long-presses the topic's row and taps the item of the menu it opens. */
    private static void longPressMenu(TopicRootListFragment list, String topic, int item) throws Exception {
        await(() -> list.loadingView.getVisibility() != View.VISIBLE && laidOutRow(list.recyclerView, topic) != null);
        laidOutRow(list.recyclerView, topic).performLongClick();
        tapMenuItem(list.getString(item));
    }

    @Test
    public void topicsAreLikedPinnedHighlightedAndDeleted() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        Map<String, Object> openings = insert("topics", "title", "Openings", "text_content", "e4 or d4?", "bbsid", "b-chess", "uuid", "t-open", "createrId", "7");
        Map<String, Object> endgames = insert("topics", "title", "Endgames", "text_content", "Rooks", "bbsid", "b-chess", "uuid", "t-end", "createrId", "8");
        Map<String, Object> tactics = insert("topicFolders", "circleId", chess.get("id"), "name", "Tactics", "pid", 0, "folder_uuid", "f-tac");
        insert("topics", "title", "Forks", "text_content", "Knights", "bbsid", "b-chess", "uuid", "t-fork", "createrId", "7", "folderId", tactics.get("id"));
        Group group = new Group(); // as the Group tab's list holds it
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        TopicRootListFragment first = openGroupPage(group, "Openings");
        laidOutRow(first.recyclerView, "Openings").findViewById(R.id.flPraise).performClick(); // the row's like
        await(() -> StandinServer.store().table("topicPraises").find("topicId", openings.get("id")).size() == 1
                && TopicManager.getInstance().praisingUuids.isEmpty());

        TopicRootListFragment list = openGroupPage(group, "Openings"); // opened again: still liked
        assertEquals("1", ((TextView) laidOutRow(list.recyclerView, "Openings").findViewById(R.id.btn_praise)).getText().toString());
        laidOutRow(list.recyclerView, "Openings").findViewById(R.id.flPraise).performClick(); // and again: taken back
        await(() -> StandinServer.store().table("topicPraises").find("topicId", openings.get("id")).isEmpty()
                && TopicManager.getInstance().praisingUuids.isEmpty());

        longPressMenu(list, "Openings", R.string.grouplist_Top);
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("topics").get(openings.get("id")).get("top"))));
        longPressMenu(list, "Endgames", R.string.topiclist_code_Highlight);
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("topics").get(endgames.get("id")).get("choice"))));
        longPressMenu(list, "Endgames", R.string.grouplist_Delete); // another's topic
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> laidOutRow(list.recyclerView, "Endgames") == null);
        assertNull(StandinServer.store().table("topics").get(endgames.get("id")));
        assertNull(StandinServer.store().table("topics").findOne("uuid", "t-end"));

        tapInRow(laidOutRow(list.recyclerView, "Tactics"), list.getString(R.string.grouplist_Delete)); // the folder's swipe "Delete"
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // it holds a topic: asked first
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> list.folders.isEmpty());
        assertNull(StandinServer.store().table("topicFolders").get(tactics.get("id")));
        assertEquals(1, StandinServer.store().table("topics").find("bbsid", "b-chess").size()); // Openings
    }

    /** Taps the group page's menu button and the menu's entry of that label; fails when the menu does not offer it. */
    private static void tapPageMenu(ResourceTopicListFragment page, int label) {
        page.rightButton.performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvMenu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (page.getString(label).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        fail(page.getString(label) + " is not offered");
    }

    /**
     * A topic's row shows its reply count and its newest reply; the replier's name opens the replier's profile, the
     * reply opens the topic, and the author's name the author's profile.
     */
    @Test
    public void rowShowsTheLastReplyAndOpensProfiles() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        Map<String, Object> openings = insert("topics", "title", "Openings", "text_content", "e4 or d4?", "bbsid", "b-chess", "uuid", "t-open",
                "createrId", "8", "createrName", "Wang");
        insert("topicReplies", "topicId", openings.get("id"), "content", "e4", "creater_id", "7", "creater_name", "Li", "create_time", 1000L);
        insert("topicReplies", "topicId", openings.get("id"), "content", "d4, surely", "creater_id", "9", "creater_name", "Zhou", "create_time", 2000L);
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        TopicRootListFragment list = openGroupPage(group, "Openings");
        View row = laidOutRow(list.recyclerView, "Openings");
        assertEquals("2", ((TextView) row.findViewById(R.id.btn_reply)).getText().toString());
        assertEquals("Zhou：", ((TextView) row.findViewById(R.id.tv_replier)).getText().toString());

        row.findViewById(R.id.tv_replier).performClick();
        Intent profile = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9", profile.getStringExtra("puid"));
        row.findViewById(R.id.tv_reply_text).performClick();
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, shadowOf(list.getActivity()).getNextStartedActivity()).setup().get();
        await(() -> body.findViewById(R.id.llTopicBodyReplies) != null
                && ((ViewGroup) body.findViewById(R.id.llTopicBodyReplies)).getChildCount() == 2); // the topic with its replies
        body.onBackPressed(); // back to the group page
        row.findViewById(R.id.tv_author).performClick();
        assertEquals("8", shadowOf(list.getActivity()).getNextStartedActivity().getStringExtra("puid"));
    }

    /** The group page's menu offers its creator Send notice (the notice reaches the server), Topic management and Forward. */
    @Test
    public void creatorsMenuEntriesAct() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        insert("topics", "title", "Openings", "text_content", "e4 or d4?", "bbsid", "b-chess", "uuid", "t-open", "createrId", "7");
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        TopicListActivity screen = (TopicListActivity) openGroupPage(group, "Openings").getActivity();
        ResourceTopicListFragment page = screen.resourceListFragment;

        tapPageMenu(page, R.string.pcenter_notes_group_topic_sendNotice);
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        editor.titleEdit.setText("Meeting");
        editor.contentEdit.setText("Friday at six.");
        editor.sendButton.performClick();
        await(editor::isFinishing);
        Map<String, Object> notice = StandinServer.store().table("notices").all().get(0);
        assertEquals("Meeting", notice.get("title"));
        assertEquals(String.valueOf(chess.get("id")), String.valueOf(notice.get("tocircles")));

        tapPageMenu(page, R.string.menu_group_ht_manage);
        assertEquals(BatchEditTagFolderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tapPageMenu(page, R.string.pcenter_notes_group_topic_forward);
        assertEquals(ForwardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A group with no logo (none uploaded) forwarded from its page's menu opens the forward sheet. */
    @Test
    public void aGroupWithoutALogoIsForwarded() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7");
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        insert("topics", "title", "Openings", "text_content", "e4 or d4?", "bbsid", "b-chess", "uuid", "t-open", "createrId", "7");
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        TopicListActivity screen = (TopicListActivity) openGroupPage(group, "Openings").getActivity();

        tapPageMenu(screen.resourceListFragment, R.string.pcenter_notes_group_topic_forward);
        ForwardActivity sheet = Robolectric.buildActivity(ForwardActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertFalse(sheet.isFinishing());
    }
}
