package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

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

import app.video.upload.ChatManager;
import standin.server.StandinServer;

/**
 * A group chat made from the Msg tab's "new group chat" screen is created on the server with the user as its
 * owner, shows its QR code setting, and its details screen lists its members; renamed from the details' name row,
 * the new name is kept on the server and in the IM service.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChatGroupJobTest {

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
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000010");
    }

    /** Makes the group chat on the "new group chat" screen; answers the intent of the details it opens. */
    private static Intent createGroup(String name) throws Exception {
        CreateChatGroupActivity screen = Robolectric.buildActivity(CreateChatGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editName)).setText(name);
        screen.rightButton.performClick();
        await(() -> screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The details scrolled, as a user does, past the settings to the member list, once the owner's row is laid out
     * (height &gt; 0) with the owner's name and tag.
     */
    private static ConversationGroupDetailActivity openDetails(Intent intent) throws Exception {
        ConversationGroupDetailActivity details = Robolectric.buildActivity(ConversationGroupDetailActivity.class, intent)
                .setup().get();
        String myName = AccountManager.getInstance().getAccount().getName();
        String ownerTag = details.getString(R.string.pcenter_wechat_Owner);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            details.memberListView.setSelection(details.memberListView.getHeaderViewsCount());
            for (int i = 0; i < details.memberListView.getChildCount(); i++) {
                View row = details.memberListView.getChildAt(i);
                TextView name = row.findViewById(R.id.tvMemberName);
                TextView tag = row.findViewById(R.id.tvMemberTag);
                if (name != null && row.getHeight() > 0 && myName.contentEquals(name.getText())
                        && tag.getVisibility() == View.VISIBLE && ownerTag.contentEquals(tag.getText())) {
                    return true;
                }
            }
            return false;
        });
        return details;
    }

    @Test
    public void namedGroupIsCreatedAndItsDetailsOpen() throws Exception {
        Intent next = createGroup("  Study group ");
        assertNotNull(next);
        assertEquals(ConversationGroupDetailActivity.class.getName(), next.getComponent().getClassName());
        String groupId = next.getStringExtra("imGroupName");
        EMGroup group = ChatManager.getGroup(groupId);
        assertEquals("Study group", group.getGroupName());
        assertEquals(AccountManager.getInstance().getAccount().getUid(), group.getOwner());
        assertEquals(1, new JSONObject(group.getDescription()).getInt("showQRCode"));

        ConversationGroupDetailActivity details = openDetails(next);
        assertFalse(details.isFinishing());
    }

    @Test
    public void renamedGroupIsKeptOnTheServerAndInTheIm() throws Exception {
        Intent next = createGroup("Study group");
        String groupId = next.getStringExtra("imGroupName");
        ConversationGroupDetailActivity details = openDetails(next);
        details.groupHeader.groupNameLayout.performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        GroupNameEditActivity editor = Robolectric.buildActivity(GroupNameEditActivity.class, edit).setup().get();
        editor.nameEdit.setText("Exam prep");
        editor.saveButton.performClick();
        await(editor::isFinishing);

        assertEquals("Exam prep", StandinServer.store().table("chatGroups").get(groupId).get("groupname"));
        assertEquals("Exam prep", EMClient.getInstance().groupManager().getGroupFromServer(groupId).getGroupName());
        shadowOf(details).receiveResult(edit, android.app.Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Exam prep", details.groupHeader.groupNameView.getText().toString());
    }
}
