package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's members: a member leaves from the foot of the group's info page, the creator invites a person into the group,
 * and a search on the group's members lists the members whose name holds the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipJobTest {

    private Map<String, Object> chess;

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
        chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "9", "uid", "9", "name", "Zhao"));
    }

    private Group group() {
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        return group;
    }

    private int members(String puid) {
        return StandinServer.store().table("groupMembers").where(m -> String.valueOf(chess.get("id")).equals(String.valueOf(m.get("groupId")))
                && puid.equals(String.valueOf(m.get("puid")))).size();
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        StandinServer.store().table("groups").update(chess.get("id"), Json.obj("createrId", "8")); // 7 is a plain member
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7"));
        Bundle args = new Bundle(); // as TopicSubListFragment's openGroupInfoByGroup builds it
        args.putParcelable("group", group());
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("args", args)).setup().get();
        ListView list = screen.infoFragment.listView;
        String leave = screen.getString(R.string.something_xuexitong_quitgroups);
        await(() -> {
            list.setSelection(list.getCount() - 1); // scrolled down to the page's foot, as a user does
            return laidOutRow(list, leave) != null;
        });

        screen.infoFragment.footerProfile.quitButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick(); // "Leave"
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, members("7"));
    }

    @Test
    public void invitedPersonBecomesAMember() throws Exception {
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        Bundle args = new Bundle(); // as GroupProfileFragment2's openAddMember builds it
        args.putInt("from", 2);
        args.putParcelable("groupInfo", group());
        GroupAddMemberActivity adder = Robolectric.buildActivity(GroupAddMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupAddMemberActivity.class).putExtra("args", args)).setup().get();
        adder.searchBar.performClick();
        Intent search = shadowOf(adder).getNextStartedActivityForResult().intent;
        ContactPersonInfo wang = new ContactPersonInfo();
        wang.setUid("8");
        wang.setPuid("8");
        wang.setName("Wang");
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        picked.add(wang);
        shadowOf(adder).receiveResult(search, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", picked));

        adder.btnRight.performClick();
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class, shadowOf(adder).getNextStartedActivity()).setup().get();
        invite.messageInput.requestFocus();
        shadowOf(invite).setCurrentFocus(invite.messageInput); // the invitation typed into has the focus
        invite.rightButton.performClick();
        await(invite::isFinishing);
        assertEquals(1, members("8"));
        assertEquals(0, members("9"));
    }

    @Test
    public void unpickingEveryoneLeavesNoOneToInvite() throws Exception {
        Bundle args = new Bundle(); // as GroupProfileFragment2's openAddMember builds it
        args.putInt("from", 2);
        args.putParcelable("groupInfo", group());
        GroupAddMemberActivity adder = Robolectric.buildActivity(GroupAddMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupAddMemberActivity.class).putExtra("args", args)).setup().get();
        ContactPersonInfo wang = new ContactPersonInfo();
        wang.setUid("8");
        wang.setPuid("8");
        wang.setName("Wang");
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        picked.add(wang);
        adder.searchBar.performClick();
        shadowOf(adder).receiveResult(shadowOf(adder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", picked));
        adder.searchBar.performClick();
        shadowOf(adder).receiveResult(shadowOf(adder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<ContactPersonInfo>())); // Wang unticked

        assertFalse(adder.btnRight.isClickable());
    }

    @Test
    public void searchListsTheMembersWithTheName() throws Exception {
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "9"));
        Bundle args = new Bundle(); // as the search bar of GroupProfileFragment2 builds it
        args.putParcelable("group", group());
        args.putInt("from", 1);
        GroupMemberSearchActivity screen = Robolectric.buildActivity(GroupMemberSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMemberSearchActivity.class).putExtra("args", args)).setup().get();

        screen.keywordInput.setText("Wan");
        await(() -> screen.searchFragment2 != null && screen.searchFragment2.listView != null
                && laidOutRow(screen.searchFragment2.listView, "Wang") != null);
        assertNull(laidOutRow(screen.searchFragment2.listView, "Zhao"));
    }
}
