package com.elnoren.mobile.chat.ui;

import static app.course.list.CourseJobs.awaitShown;
import static app.course.list.CourseJobs.clickable;
import static app.course.list.CourseJobs.layOut;
import static app.course.list.CourseJobs.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.common.utils.CommonUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.attachment.AttachmentOpener;
import app.chat.adapter.ConversationFolderBaseFragment;
import app.chat.adapter.MessageListFragment;
import app.video.upload.ChatManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * One step behind the chats: the Msg tab's search finds chat records and opens a chat at the message found,
 * a group chat's member search lists who matches, and a group chat's card joins the chat (the forward sheet's "more"
 * list: ForwardToChatJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        StandinServer.store().clear();
        ChattingJobTest.forgetContacts();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000049");
    }

    /** A group chat of the user with 2002, holding the texts (sent a minute apart, a day ago). */
    private static void groupChat(String id, String name, String... texts) throws Exception {
        EMGroupManager.registerGroup(id, name, EMClient.getInstance().getCurrentUser(), Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup(id));
        long time = System.currentTimeMillis() - 86400000L;
        for (String text : texts) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new EMTextMessageBody(text));
            message.setTo(id);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setMsgTime(time += 60000);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /** The Msg tab as the hub adds it; its search bar opens the search, where the word is typed. */
    private static ConversationSearchActivity searchMsgTab(String word) throws Exception {
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);  // the search bar drops a tap within 500 ms of the last one
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment tab = MessageListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ((ConversationFolderBaseFragment) tab.getChildFragmentManager().findFragmentById(R.id.fl_message_list))
                .searchBar.performClick();
        ConversationSearchActivity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        search.keywordInput.setText(word);
        return search;
    }

    /** Item 2: a word from the chats' messages lists the chats whose records hold it. */
    @Test
    public void msgTabSearchListsTheChatsWhoseRecordsHoldTheWord() throws Exception {
        groupChat("g21", "Design team", "Slides for Monday", "see you");
        groupChat("g22", "Book club", "the Slides are shared");
        groupChat("g23", "Lunch", "noodles?");

        ConversationSearchActivity search = searchMsgTab("Slides");
        awaitShown(search, "Chat history");
        awaitShown(search, "Design team");
        awaitShown(search, "Book club");
        assertFalse(shownTexts(search).contains("Lunch"));
    }

    /**
     * Item 3: a found message of a chat with two hits opens the chat at that message; back in the chat from its
     * details, the list still stands at it, not at the newest message.
     */
    @Test
    public void foundMessageOpensTheChatAtIt() throws Exception {
        String[] texts = new String[30];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "note " + i;
        }
        texts[4] = "Slides draft";
        texts[6] = "Slides final";
        groupChat("g31", "Layout crew", texts);

        ConversationSearchActivity search = searchMsgTab("Slides");
        awaitShown(search, "Layout crew");
        ListView results = ((ConversationFolderBaseFragment) search.searchHandler).listView;
        for (int i = 0; i < results.getCount(); i++) {
            if (results.getItemAtPosition(i) instanceof MessageSearchResult
                    && "g31".equals(((MessageSearchResult) results.getItemAtPosition(i)).getId())) {
                Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL * 2);  // the list drops a tap within 1 s of the last one
                results.performItemClick(null, i, i);
            }
        }
        MsgRecordSearchResultActivity records = Robolectric.buildActivity(MsgRecordSearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        clickable(awaitShown(records, "Slides draft")).performClick();

        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(ChattingForSearchActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChattingForSearchActivity> screen = Robolectric.buildActivity(ChattingForSearchActivity.class,
                open).setup();
        ChattingForSearchActivity chat = screen.get();
        layOut(chat);
        chat.detailButton.performClick();  // the user looks at the group's details and comes back
        screen.pause().stop().restart().start().resume();
        awaitShown(chat, "Slides draft");
        assertFalse(shownTexts(chat).contains("note 29"));
    }

    /** A group chat of the user with those members, its details open as the chat's title button opens them. */
    private static ConversationGroupDetailActivity details(String id, String name, String... members) throws Exception {
        EMGroupManager.registerGroup(id, name, EMClient.getInstance().getCurrentUser(), Arrays.asList(members));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup(id));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class);
        intent.putExtra("imGroupName", id);
        return Robolectric.buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
    }

    /** Item 4: the member search of a group chat's details lists the member named, not others nor non-members. */
    @Test
    public void groupChatMemberSearchListsTheMemberFound() throws Exception {
        for (String[] person : new String[][]{{"3001", "Wang Lei"}, {"3002", "Li Na"}, {"3003", "Wang Fang"}}) {
            StandinServer.store().table("accounts").insert(Json.obj("uid", person[0], "puid", person[0], "name", person[1]));
        }
        ConversationGroupDetailActivity choir = details("g40", "Choir", "3003");
        await(() -> GroupChatDetailsJobTest.row(choir, "Wang Fang") != null);  // a person the phone knows from another chat
        ConversationGroupDetailActivity details = details("g41", "Reading club", "3001", "3002");
        await(() -> GroupChatDetailsJobTest.row(details, "Wang Lei") != null);  // the members' names, loaded for the details
        details.groupHeader.searchBar.performClick();
        SearchImGroupMemberActivity search = Robolectric.buildActivity(SearchImGroupMemberActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        search.keywordInput.setText("Wang");
        awaitShown(search, "Wang Lei");
        List<String> shown = shownTexts(search);
        assertFalse(shown.toString(), shown.contains("Li Na") || shown.contains("Wang Fang")
                || shown.contains("No results found"));
    }

    /** Item 5: a group chat's card joins the user to the chat (server and IM) and opens the chat. */
    @Test
    public void groupChatCardJoinsTheChatAndOpensIt() throws Exception {
        Map<String, Object> club = StandinServer.store().table("chatGroups").insert(Json.obj("owner", "2002",
                "groupname", "Chess club", "members", Collections.singletonList("2003"), "desc", ""));
        String id = String.valueOf(club.get("id"));
        EMGroupManager.registerGroup(id, "Chess club", "2002", Collections.singletonList("2003"));
        Attachment card = new Attachment();
        card.setAttachmentType(Attachment.TYPE_CHAT_GROUP);
        AttChatGroup group = new AttChatGroup();
        group.setGroupId(id);
        group.setGroupName("Chess club");
        card.setAtt_chat_group(group);

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentOpener.openAttachment(chat, card);  // the card tapped in a chat
        JoinChatMiddleActivity join = Robolectric.buildActivity(JoinChatMiddleActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        awaitShown(join, "Chess club");
        join.findViewById(R.id.btn_join).performClick();
        await(join::isFinishing);

        Intent opened = shadowOf(join).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("imGroupName"));
        String me = AccountManager.getInstance().getAccount().getUid();
        assertEquals(Arrays.asList("2003", me), StandinServer.store().table("chatGroups").get(id).get("members"));
        assertTrue(ChatManager.getGroup(id).getMembers().contains(me));
    }
}
