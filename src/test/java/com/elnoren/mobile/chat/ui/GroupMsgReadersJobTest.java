package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;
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

import java.util.Collections;
import java.util.Map;

import app.contacts.dao.ContactPersonInfoDao;
import app.video.upload.ChatManager;
import standin.server.StandinServer;

/**
 * The readers of a group message that asks for read receipts: its unread page's "remind" reaches the server with
 * the unread members and the group's name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMsgReadersJobTest {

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
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000014");
    }

    @Test
    public void unreadMembersAreReminded() throws Exception {
        EMGroupManager.registerGroup("g9", "Reading club", EMClient.getInstance().getCurrentUser(), Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g9"));
        ContactPersonInfo bo = new ContactPersonInfo();
        bo.setUid("2002");
        bo.setPuid("2002");
        bo.setName("Bo");
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveContact(bo);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("meeting at five"));
        message.setTo("g9");
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("showRead", 1);
        EMClient.getInstance().chatManager().sendMessage(message);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupMsgReadersActivity.class) // as ChatRecordItemView's read status opens it
                .putExtra("groupId", "g9").putExtra("msgId", message.getMsgId());
        GroupMsgReadersActivity screen = Robolectric.buildActivity(GroupMsgReadersActivity.class, open).setup().get();
        screen.unreadTab.performClick();
        await(() -> screen.unreadFragment != null && screen.unreadFragment.remindButton != null
                && screen.unreadFragment.remindButton.getVisibility() == View.VISIBLE);
        screen.unreadFragment.remindButton.performClick();

        await(() -> StandinServer.store().table("reminds").size() == 1);
        Map<String, Object> remind = StandinServer.store().table("reminds").all().get(0);
        assertEquals("Reading club", remind.get("groupName"));
        assertEquals("2002,", remind.get("tuids"));
    }
}
