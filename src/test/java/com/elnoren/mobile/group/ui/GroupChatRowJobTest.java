package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import app.group.GroupJobs;
import app.video.upload.ChatManager;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's creator makes the group's chat from the settings' "group chat" row: the chat opens with the group's
 * other members in it and the group keeps it, so the row opens the same chat next time.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRowJobTest {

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
        GroupJobs.freshProgramWithAccount7();
        ChattingJobTest.forgetContacts();
    }

    @Test
    public void groupChatIsMadeFromTheSettings() throws Exception {
        TestSession.signIn("13800000042");
        String member = AccountManager.getInstance().getAccount().getPuid();
        TestSession.initAccounts();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000041");
        String me = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "createrId", me, "mem_count", 2));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", me, "role", 1));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", member));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        Bundle args = new Bundle(); // as TopicSubListFragment's openGroupInfoByGroup builds it
        args.putParcelable("group", group);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("args", args)).setup().get();
        await(() -> info.infoFragment.headerProfile.groupSettingRow.isShown());

        info.infoFragment.headerProfile.groupSettingRow.performClick(); // the "group settings" row
        GroupProfileEditorActivity settings = Robolectric.buildActivity(GroupProfileEditorActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        await(() -> settings.groupChatLayout.getVisibility() == View.VISIBLE);
        settings.groupChatLayout.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        CreateChatOrAddMemberActivity creator = Robolectric.buildActivity(CreateChatOrAddMemberActivity.class, create).setup().get();
        await(creator::isFinishing);

        Intent chat = shadowOf(creator).getNextStartedActivity();
        while (chat != null && !ChattingActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(creator).getNextStartedActivity(); // past the settings' start of the creator
        }
        String chatId = chat.getStringExtra("imGroupName");
        assertEquals(chatId, StandinServer.store().table("groups").get(chess.get("id")).get("groupChatId"));
        assertEquals(Collections.singletonList(member), StandinServer.store().table("chatGroups").get(chatId).get("members"));
        assertEquals("Chess club", ChatManager.getGroup(chatId).getGroupName());
        shadowOf(settings).receiveResult(create, android.app.Activity.RESULT_OK, shadowOf(creator).getResultIntent());
        assertEquals(chatId, ReflectionHelpers.<Group>getField(settings, "group").getGroupChatId());
    }
}
