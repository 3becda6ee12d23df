package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.SelPersonInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.attachment.AttachmentOpener;
import app.group.GroupJobs;
import app.group.ProtocolCodes;
import app.webapp.protocol.group.GroupProtocol;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group page opened from elsewhere: a page's CLIENT_OPEN_GROUP with a resource's GroupInfo (list mode 5), a shared topic-folder
 * card (mode 10); opened from the group's profile, its header's buttons for a member.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenedGroupPageJobTest {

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

    /** A page's CLIENT_OPEN_GROUP for a book opens the book's group (kept for it) and lists its topics. */
    @Test
    public void pageOpensTheGroupOfItsResource() throws Exception {
        insert("groups", "name", "Other book", "bbsid", "b-other", "isFolder", 0, "resCode", "book-2", "resType", ProtocolCodes.CODE_3000);
        insert("groups", "name", "Moby Dick", "bbsid", "b-moby", "isFolder", 0, "resCode", "book-1", "resType", ProtocolCodes.CODE_3000);
        insert("topics", "title", "Who is Ishmael?", "bbsid", "b-moby", "uuid", "t-ish", "createrId", "8");
        insert("topics", "title", "Not this one", "bbsid", "b-other", "uuid", "t-oth", "createrId", "8");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new GroupProtocol(page, null).execute(Json.write(Json.obj("GroupInfo",
                ProtocolCodes.buildJson("book-1", ProtocolCodes.CODE_3000, "Moby Dick"))));
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TopicSubListFragment list = (TopicSubListFragment) screen.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        await(() -> laidOutRow(TopicSubListFragment.getListView(list), "Who is Ishmael?") != null);
        assertEquals(1, list.topics.size());
        assertEquals(2, StandinServer.store().table("groups").size());

        // a book without a group yet: its group is made on this first opening and kept for it
        new GroupProtocol(page, null).execute(Json.write(Json.obj("GroupInfo",
                ProtocolCodes.buildJson("book-3", ProtocolCodes.CODE_3000, "Walden"))));
        TopicListActivity second = Robolectric.buildActivity(TopicListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TopicSubListFragment empty = (TopicSubListFragment) second.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        await(() -> empty.isGroupLoaded);
        assertEquals("Walden", StandinServer.store().table("groups").findOne("resCode", "book-3").get("name"));
        assertEquals(3, StandinServer.store().table("groups").size());
    }

    /** A shared topic-folder card opens the folder's topics and the folders in it; 'load more' brings the next page and the pinned topic above. */
    @Test
    public void sharedTopicFolderCardListsItsTopics() throws Exception {
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0);
        Map<String, Object> openings = insert("topicFolders", "circleId", chess.get("id"), "name", "Openings", "pid", 0, "folder_uuid", "f-open");
        insert("topicFolders", "circleId", chess.get("id"), "name", "Gambits", "pid", openings.get("id"), "folder_uuid", "f-gam");
        insert("topics", "title", "House rules", "bbsid", "b-chess", "folderId", openings.get("id"), "top", 1, "uuid", "t-rules");
        insert("topics", "title", "Sicilian", "bbsid", "b-chess", "folderId", openings.get("id"), "uuid", "t-sic");
        for (int i = 1; i <= 19; i++) {
            insert("topics", "title", "Line " + i, "bbsid", "b-chess", "folderId", openings.get("id"), "uuid", "t-line" + i);
        }
        insert("topics", "title", "Rook endings", "bbsid", "b-chess", "uuid", "t-rook");
        AttGroup groupInfo = new AttGroup();
        groupInfo.setId(String.valueOf(chess.get("id")));
        groupInfo.setBbsId("b-chess");
        AttTopicFolder card = new AttTopicFolder();
        card.setFolder_uuid("f-open");
        card.setCircleId(String.valueOf(chess.get("id")));
        card.setName("Openings");
        card.setGroupInfo(groupInfo);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(47);
        attachment.setAtt_topicfolder(card);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentOpener.openAttachment(chat, attachment);
        TopicSubListFragment list = Robolectric.buildActivity(TopicListInFolderActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get().listFragment;
        await(() -> laidOutRow(TopicSubListFragment.getListView(list), "Sicilian") != null);
        assertEquals(20, list.topics.size());
        assertEquals("Gambits", list.folders.get(0).getName());

        list.footer.loadMore(); // the list's "load more"
        await(() -> list.topics.size() == 21 && !list.topTopics.isEmpty());
        assertEquals("Line 19", list.topics.get(20).getTitle());
        assertEquals("House rules", list.topTopics.get(0).getTitle());
    }

    /** A member (here its creator) sees the page header's buttons the group's rights give, and each opens its screen for the group. */
    @Test
    public void headerButtonsOpenTheirScreens() throws Exception {
        String chatId = String.valueOf(insert("chatGroups", "owner", "7", "groupname", "Chess club").get("id"));
        Map<String, Object> chess = insert("groups", "name", "Chess club", "bbsid", "b-chess", "isFolder", 0, "createrId", "7",
                "groupChatId", chatId);
        insert("groupMembers", "groupId", chess.get("id"), "puid", "7", "role", 1);
        TopicSubListFragment list = GroupJobs.openGroupPage(chess.get("id"), "b-chess");
        ViewGroup rows = TopicSubListFragment.getListView(list);
        String[] words = {list.getString(R.string.group_res), list.getString(R.string.topic_head_members),
                list.getString(R.string.topic_head_announcement), list.getString(R.string.topic_head_notice),
                list.getString(R.string.pcenter_notes_group_topic_groupchat)};
        await(() -> laidOutRow(rows, words[4]) != null && !list.getLoaderManager().hasRunningLoaders()); // the page's loads done
        for (String word : words) {
            assertNotNull(word + " is not shown", laidOutRow(rows, word));
        }
        ViewTopicListHead head = list.groupHeadView;

        Intent resources = tap(head.resourceView);
        assertEquals(GroupResourceActivity.class.getName(), resources.getComponent().getClassName());
        assertEquals("b-chess", resources.<Group>getParcelableExtra("group").getBbsid());
        Intent members = tap(head.memberView);
        assertEquals(GroupMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("b-chess", members.getBundleExtra("args").<Group>getParcelable("groupInfo").getBbsid());
        Intent announcement = tap(head.announcementView);
        assertEquals(WebAppViewerActivity.class.getName(), announcement.getComponent().getClassName());
        assertEquals(((Map<?, ?>) StandinServer.store().table("groups").get(chess.get("id")).get("announcement")).get("announcementUrl"),
                announcement.<WebViewerParams>getParcelableExtra("webViewerParams").getUrl());
        Intent notice = tap(head.noticeView);
        assertEquals(CreateNoticeEditorActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("b-chess", notice.<SelPersonInfo>getParcelableExtra("selPersonInfo").list_group.get(0).getBbsid());
        Intent chat = tap(head.chatView);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra("imGroupName"));
    }

    /** Taps the header's button and gives the screen it opens (once its load, if any, has answered). */
    private static Intent tap(View button) throws Exception {
        button.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
