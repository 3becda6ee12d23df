package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.resource.ui.ResourceSelectorActivity;
import com.elnoren.study.account.AccountManager;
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

import java.time.Duration;
import java.util.HashMap;

import app.course.list.CourseJobs;

import standin.server.Json;
import standin.server.StandinServer;

/**
 * The actions of a chat's attachment rows: a note shared into a one-to-one chat says whether the reader may edit it;
 * a shared resource folder's card opens the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionJobTest {

    private Application app;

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
        app = RuntimeEnvironment.getApplication();
        ChattingJobTest.signInAndConnect(app, "13800000059");
    }

    private static Attachment note(String cid, String title) {
        AttNote note = new AttNote();
        note.setCid(cid);
        note.setTitle(title);
        note.setCreatorId("u-zhao");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_NOTE);
        attachment.setAtt_note(note);
        return attachment;
    }

    /** Zhao's note that names this account a cooperator shows "you may edit"; his other note shows no tip. */
    @Test
    public void sharedNoteSaysWhetherItMayBeEdited() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-shared", "puid", "p-zhao", "title", "Lab plan",
                "cooperators", "p-li," + me));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-own", "puid", "p-zhao", "title", "Diary",
                "cooperators", ""));
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2005");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (Attachment attachment : new Attachment[]{note("n-shared", "Lab plan"), note("n-own", "Diary")}) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new EMTextMessageBody(" "));
            chat.sendMessage3(message, attachment, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chat.chatAdapter.getCount());
        View shared = chat.chatAdapter.getView(0, null, chat.messageList);
        View own = chat.chatAdapter.getView(1, null, chat.messageList);
        TextView sharedTip = shared.findViewById(R.id.tv_edit_tip);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return sharedTip.getVisibility() == View.VISIBLE;
        });
        assertEquals("你可编辑该笔记", sharedTip.getText().toString());
        assertEquals(View.GONE, ((TextView) own.findViewById(R.id.tv_edit_tip)).getVisibility());
    }

    /** A shared resource folder's card, tapped, opens the folder with what it holds. */
    @Test
    public void sharedResourceFolderOpensWithItsContents() throws Exception {
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "5002", "cataid", "100000017", "key", "78",
                "cfid", 77, "content", Json.obj("cfid", 78, "folderName", "Week one", "shareType", 0)));
        AttResource shared = new AttResource();
        shared.setCreatorId("5002");
        shared.setContent(Json.write(Json.obj("cfid", 77, "folderName", "Maps", "shareType", 0)));
        Attachment folder = new Attachment();
        folder.setAttachmentType(Attachment.TYPE_RESOURCE_FOLDER);
        folder.setAtt_resource(shared);
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2007");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(" "));
        chat.sendMessage3(message, folder, true);
        shadowOf(Looper.getMainLooper()).idle();

        chat.onAttachmentClick(null, message, chat.chatAdapter.getItem(0).attachment);
        ResourceSelectorActivity opened = Robolectric.buildActivity(ResourceSelectorActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        CourseJobs.awaitShown(opened, "Week one");
    }

    /** A live's card in a chat says the live is on, as the server's status list tells it. */
    @Test
    public void aLiveCardSaysTheLiveIsOn() throws Exception {
        StandinServer.store().table("lives").insert(Json.obj("streamName", "s59", "vdoid", "v59", "liveId", "59", "livestatus", 1));
        AttChatCourse live = new AttChatCourse();
        live.setType(4);
        live.setSubTitle("Maths live");
        live.setDescription(new HashMap<>(Json.obj("streamName", "s59", "vdoid", "v59", "liveId", "59", "puid", 900,
                "userName", "Mr Zhao")));
        Attachment card = new Attachment();
        card.setAttachmentType(15);
        card.setAtt_chat_course(live);
        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2009");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(" "));
        chat.sendMessage3(message, card, true);
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView tip = chat.messageList.findViewById(R.id.tvTip);
            return tip != null && app.getString(R.string.lib_attachment_live_status_living).equals(tip.getText().toString());
        });
    }
}
