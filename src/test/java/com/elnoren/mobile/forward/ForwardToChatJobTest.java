package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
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

import java.util.Collections;
import java.util.List;

import app.chat.adapter.ForwardSelectFragment;
import app.forward.AttachmentFactory;
import app.video.upload.ChatManager;
import standin.server.StandinServer;

/**
 * J12: a web page forwarded from the attachment popup goes "send to chat": the user picks a group chat of the list,
 * adds a message on the share page, and the page and the message arrive in that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardToChatJobTest {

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
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000012");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void webPageAndMessageReachThePickedChat() throws Exception {
        String me = EMClient.getInstance().getCurrentUser();
        EMGroupManager.registerGroup("g1", "Class A", me, Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g1"));
        EMMessage earlier = EMMessage.createSendMessage(EMMessage.Type.TXT);
        earlier.addBody(new EMTextMessageBody("hi"));
        earlier.setTo("g1");
        earlier.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(earlier);

        Attachment page = new Attachment();
        page.setAttachmentType(Attachment.TYPE_WEB);
        AttWebPage web = new AttWebPage();
        web.setTitle("Timetable");
        web.setUrl("https://www.example/timetable");
        page.setAtt_web(web);
        SourceData source = new SourceData();
        source.setSourceType(9);
        source.setChatAttachment(page);
        Activity popup = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentFactory.forward(popup, source);

        ForwardActivity sheet = Robolectric.buildActivity(ForwardActivity.class,
                shadowOf(popup).getNextStartedActivity()).setup().get();
        sheet.onSendToChat();
        Intent pickIntent = shadowOf(sheet).getNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(pickIntent.getComponent().getClassName()), pickIntent).setup().get();
        ForwardSelectFragment select = (ForwardSelectFragment) picker.getSupportFragmentManager().getFragments().get(0);
        await(() -> !select.conversations.isEmpty());

        ListView list = select.listView.getListView();
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ConversationInfo
                    && "g1".equals(((ConversationInfo) list.getItemAtPosition(i)).getId())) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);

        Intent shareIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ShareToChatActivity share = Robolectric.buildActivity(ShareToChatActivity.class, shareIntent).setup().get();
        EditText message = findEdit(share.getWindow().getDecorView());
        message.setText("see this");
        clickSend(share);
        shadowOf(picker).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        await(picker::isFinishing);

        EMConversation chat = EMClient.getInstance().chatManager().getConversation("g1");
        List<EMMessage> all = chat.getAllMessages();
        assertEquals(3, all.size());
        JSONObject sent = all.get(1).getJSONObjectAttribute("attachment");
        assertEquals("Timetable", sent.getJSONObject("att_web").getString("title"));
        assertEquals("see this", ((EMTextMessageBody) all.get(2).getBody()).getMessage());
        assertTrue(picker.isFinishing());
    }

    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The share page's send button: the button beside "cancel". */
    private static void clickSend(ShareToChatActivity share) {
        android.view.ViewGroup buttons = (android.view.ViewGroup) share.findViewById(com.elnoren.mobile.R.id.btnLeft).getParent();
        buttons.getChildAt(1).performClick();
    }
}
