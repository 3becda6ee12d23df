package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.CreateConversationFolderActivity;
import com.elnoren.mobile.group.ui.AtMeActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.base2.Codes;
import app.core.AppConfig;

import app.video.upload.ChatManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The Msg tab's list shows the user's group chat under its name, and tapping it opens that chat; the account's
 * conversation folders from the server become rows; a new folder is kept on the server; the @me row lists the
 * account's mentions.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobTest {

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
        ConversationFolderManager.clearCache();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000013");
    }

    /** The Msg tab as the hub adds it; answers its conversation list. */
    private static ConversationFolderBaseFragment openTab(FragmentActivity host) {
        MessageListFragment tab = MessageListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return (ConversationFolderBaseFragment)
                tab.getChildFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_message_list);
    }

    /** The account's folders on the server become rows when they arrive, also after the list was first built. */
    @Test
    public void serverFoldersBecomeRowsWhenTheyArrive() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFolderBaseFragment list = openTab(host);
        ConversationFolderManager folders = ConversationFolderManager.getInstance(host);
        await(() -> folders.folderLoaded);
        // the list's reloads are coalesced through delayed messages: the looper's clock goes on while it settles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        StandinServer.store().table("conversationFolders").insert(Json.obj("puid",
                AccountManager.getInstance().getAccount().getPuid(), "name", "Work chats", "pid", "0", "level", 1));
        folders.refreshFolders();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shownRow(list.listView, "Work chats") >= 0;
        });
        assertEquals(21, ((ConversationInfo) list.listView.getItemAtPosition(shownRow(list.listView, "Work chats")))
                .getType());
    }

    /** The tab's @me row opens the mentions of the account (a reply that named it in a group). */
    @Test
    public void atMeRowListsTheMentionsOfTheAccount() throws Exception {
        StandinServer.store().table("messageSpecies").insert(Json.obj("id", 9001, "uniqueId", "at-me", "type", 9,
                "name", "@me", "allCount", 1, "noRead", 1, "showNum", 1, "updateTime", System.currentTimeMillis()));
        StandinServer.store().table("messageNews").insert(Json.obj("puid",
                AccountManager.getInstance().getAccount().getPuid(), "type", 5, "atType", 1, "topic_id", 7, "isRead", 0,
                "circle", Json.obj("id", 31, "name", "Book club"), "users", Collections.singletonList(Json.obj("name", "Lee"))));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFolderBaseFragment list = openTab(host);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shownRow(list.listView, "@me") >= 0;
        });
        int row = shownRow(list.listView, "@me");
        list.listView.performItemClick(null, row, row);

        AtMeActivity atMe = Robolectric.buildActivity(AtMeActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        await(() -> shownText(atMe.listView, "Book club") && shownText(atMe.listView, "@Lee"));
    }

    /** A new folder (the tab's menu "new folder"), then renamed from its row's edit: both kept on the server. */
    @Test
    public void newFolderIsKeptOnTheServerAndRenamed() throws Exception {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateConversationFolderActivity.class);
        create.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        CreateConversationFolderActivity editor = Robolectric.buildActivity(CreateConversationFolderActivity.class,
                create).setup().get();
        editor.nameEdit.setText("Family");
        editor.saveButton.performClick();
        await(editor::isFinishing);
        Map<String, Object> kept = StandinServer.store().table("conversationFolders").findOne("name", "Family");
        assertEquals(AccountManager.getInstance().getAccount().getPuid(), kept.get("puid"));
        ConversationFolder saved = ConversationFolderManager.getInstance(editor).getFolderList("").get(0);
        assertEquals(String.valueOf(kept.get("id")), saved.getId());

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateConversationFolderActivity.class);
        edit.putExtra("conversationFolder", saved);
        CreateConversationFolderActivity rename = Robolectric.buildActivity(CreateConversationFolderActivity.class,
                edit).setup().get();
        rename.nameEdit.setText("Home");
        rename.saveButton.performClick();
        await(rename::isFinishing);
        assertEquals("Home", StandinServer.store().table("conversationFolders").get(kept.get("id")).get("name"));
    }

    @Test
    public void groupChatIsListedAndOpens() throws Exception {
        String me = EMClient.getInstance().getCurrentUser();
        EMGroupManager.registerGroup("g8", "Reading club", me, Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g8"));
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("welcome"));
        message.setTo("g8");
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFolderBaseFragment list = openTab(host);
        await(() -> shownRow(list.listView, "Reading club") >= 0);

        int row = shownRow(list.listView, "Reading club");
        assertEquals("g8", ((ConversationInfo) list.listView.getItemAtPosition(row)).getId());
        list.listView.performItemClick(null, row, row);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g8", opened.getStringExtra("imGroupName"));
    }

    /** A chat whose last message is a red packet lists it as one where red packets are supported, whatever the voice switch. */
    @Test
    public void aRedPacketIsListedAsOne() throws Exception {
        EMGroupManager.registerGroup("g7", "Lunch club", EMClient.getInstance().getCurrentUser(), Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g7"));
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("red packet"));
        message.setAttribute("attachment", new JSONObject("{\"attachmentType\":19,\"att_red_packet\":{\"id\":\"r1\"}}"));
        message.setFrom("2002");
        message.setTo("g7");
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(message));
        AppConfig.voiceEnabled = false;
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ConversationFolderBaseFragment list = openTab(host);
            await(() -> shownRow(list.listView, "Lunch club") >= 0);
            ConversationInfo row = (ConversationInfo) list.listView.getItemAtPosition(shownRow(list.listView, "Lunch club"));
            assertTrue(String.valueOf(row.getContent()), String.valueOf(row.getContent()).contains("[蓝鲸红包]"));
        } finally {
            AppConfig.voiceEnabled = true;
        }
    }

    /** A chat moved into a sub-folder is listed in its level-1 folder's row, which takes its time, not at the root. */
    @Test
    public void aSubFolderChatIsListedInItsFolderRow() throws Exception {
        EMGroupManager.registerGroup("g9", "Poetry", EMClient.getInstance().getCurrentUser(), Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g9"));
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("new poem"));
        message.setFrom("2002");
        message.setTo("g9");
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(message));
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Object reading = StandinServer.store().table("conversationFolders").insert(Json.obj("puid", puid,
                "name", "Reading", "pid", "0", "level", 1)).get("id");
        Object poems = StandinServer.store().table("conversationFolders").insert(Json.obj("puid", puid,
                "name", "Poems", "pid", String.valueOf(reading), "level", 2)).get("id");
        StandinServer.store().table("conversationFolderItems").insert(Json.obj("conversationId", "g9", "type", 1002,
                "folderId", String.valueOf(poems)));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFolderBaseFragment list = openTab(host);
        ConversationFolderManager folders = ConversationFolderManager.getInstance(host);
        await(() -> folders.folderLoaded);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shownRow(list.listView, "Reading") >= 0;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, shownRow(list.listView, "Poetry"));
        ConversationInfo folderRow = (ConversationInfo) list.listView.getItemAtPosition(shownRow(list.listView, "Reading"));
        assertEquals(message.getMsgTime(), folderRow.getLastMsgTime());
    }

    /** Whether a laid-out row (height &gt; 0) of the list shows the text. */
    private static boolean shownText(ListView listView, String text) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (row.getHeight() > 0 && holdsText(row, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The position of the laid-out row (height &gt; 0) of the conversation with that title, or -1. */
    public static int shownRow(ListView listView, String title) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = listView.getFirstVisiblePosition() + i;
            Object item = listView.getItemAtPosition(position);
            if (item instanceof ConversationInfo && title.equals(((ConversationInfo) item).getTitle())
                    && listView.getChildAt(i).getHeight() > 0) {
                return position;
            }
        }
        return -1;
    }
}
