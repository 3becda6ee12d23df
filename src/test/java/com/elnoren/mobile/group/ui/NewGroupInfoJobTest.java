package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertTrue;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;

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

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;
import topic.body.GroupProfileFragment;

/**
 * J13: a new group's info page (opened as the group's creator opens it after creating it): the creator turns the
 * invitation code on, sets an avatar and removes a member; the server keeps each.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGroupInfoJobTest {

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

    @Test
    public void newGroupsCodeAvatarAndMembersAreKept() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "createrId", "7", "mem_count", 2));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8"));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        Bundle data = new Bundle(); // as CreateNewGroupActivity's openGroupInfo builds it
        data.putParcelable("groupInfo", group);
        data.putInt("newGroup_flag", 1);
        NewGroupInfoActivity screen = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("data", data)).setup().get();
        GroupProfileFragment page = (GroupProfileFragment) screen.getSupportFragmentManager().getFragments().get(0);
        HeaderGroupProfile header = ReflectionHelpers.getField(page, "headerView");
        List<GroupMember> members = ReflectionHelpers.getField(page, "members");
        await(() -> ((Group) ReflectionHelpers.getField(page, "group")).getGroupAuth() != null
                && header.qrCodeSwitchRow.getVisibility() == View.VISIBLE);

        header.qrCodeSwitch.setChecked(true); // the invitation code on
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("groups").get(chess.get("id")).get("showQrcode")))
                && ((View) ReflectionHelpers.getField(page, "loadingView2")).getVisibility() != View.VISIBLE);
        assertTrue(header.qrCodeSwitch.isChecked()); // as the page read it back

        File picture = File.createTempFile("logo", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        ReflectionHelpers.setField(page, "avatarPath", picture.getPath()); // as the cropper hands the picture back
        ReflectionHelpers.callInstanceMethod(page, "uploadAvatar");
        await(() -> StandinServer.store().table("groups").get(chess.get("id")).get("logo_img") != null);

        ReflectionHelpers.callInstanceMethod(page, "loadMembers"); // the member list's footer
        await(() -> members.stream().anyMatch(m -> "Wang".equals(m.getName())));
        GroupMember wang = members.stream().filter(m -> "Wang".equals(m.getName())).findFirst().get();
        ReflectionHelpers.callInstanceMethod(page, "confirmRemoveMember", ReflectionHelpers.ClassParameter.from(GroupMember.class, wang)); // the row's "Delete"
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).size() == 1);
        await(() -> !members.contains(wang));
    }
}
