package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertTrue;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.group.Group;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;
import topic.body.GroupProfileFragment;

/**
 * A new group's info page (opened as the group's creator opens it after creating it): the creator turns the
 * invitation code on; the server keeps it.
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
    public void newGroupsInvitationCodeIsKept() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "createrId", "7", "mem_count", 1));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        Bundle data = new Bundle(); // as CreateNewGroupActivity's openGroupInfo builds it
        data.putParcelable("groupInfo", group);
        data.putString("deptId", null); // no opener of CreateNewGroupActivity gives it one
        data.putInt("newGroup_flag", 1);
        NewGroupInfoActivity screen = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class).putExtra("data", data)).setup().get();
        GroupProfileFragment page = (GroupProfileFragment) screen.getSupportFragmentManager().getFragments().get(0);
        HeaderGroupProfile header = ReflectionHelpers.getField(page, "headerView");
        await(() -> ((Group) ReflectionHelpers.getField(page, "group")).getGroupAuth() != null
                && header.qrCodeSwitchRow.getVisibility() == View.VISIBLE);

        header.qrCodeSwitch.setChecked(true); // the invitation code on
        await(() -> "1".equals(String.valueOf(StandinServer.store().table("groups").get(chess.get("id")).get("showQrcode")))
                && ((View) ReflectionHelpers.getField(page, "loadingView2")).getVisibility() != View.VISIBLE);
        assertTrue(header.qrCodeSwitch.isChecked()); // as the page read it back
    }
}
