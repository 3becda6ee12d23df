package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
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

import app.video.upload.ChatManager;
import standin.server.StandinServer;

/**
 * J10: a group chat made from the Msg tab's "new group chat" screen is created on the server with the user as its
 * owner, shows its QR code setting, and its details screen opens.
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
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000010");
    }

    @Test
    public void namedGroupIsCreatedAndItsDetailsOpen() throws Exception {
        CreateChatGroupActivity screen = Robolectric.buildActivity(CreateChatGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editName)).setText("  Study group ");
        screen.rightButton.performClick();
        await(() -> screen.isFinishing());

        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConversationGroupDetailActivity.class.getName(), next.getComponent().getClassName());
        String groupId = next.getStringExtra("imGroupName");
        EMGroup group = ChatManager.getGroup(groupId);
        assertEquals("Study group", group.getGroupName());
        assertEquals(AccountManager.getInstance().getAccount().getUid(), group.getOwner());
        assertEquals(1, new JSONObject(group.getDescription()).getInt("showQRCode"));

        ConversationGroupDetailActivity details = Robolectric.buildActivity(ConversationGroupDetailActivity.class, next)
                .setup().get();
        assertFalse(details.isFinishing());
    }
}
