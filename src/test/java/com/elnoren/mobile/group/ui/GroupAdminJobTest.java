package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.group.GroupJobs.laidOutRow;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;
import topic.body.GroupAdminFragment;

/**
 * The admins screen of a group (opened with the group as the group's info page opens it) lists the group's
 * administrators from the server; its creator's remove takes the admin right away on the server and from the list.
 * Its "add" opens the group's members; the one tapped becomes an admin on the server and in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminJobTest {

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
    public void adminsAreListedAndRemoved() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        Map<String, Object> wang = StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8", "manager", 1));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setCreaterId("7");
        Bundle args = new Bundle(); // as GroupInfoFragment's onSetAdmin builds it
        args.putParcelable("groupInfo", group);
        SetGroupAdminActivity screen = Robolectric.buildActivity(SetGroupAdminActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetGroupAdminActivity.class).putExtra("args", args)).setup().get();
        GroupAdminFragment admins = (GroupAdminFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ListView list = admins.memberListView;
        await(() -> laidOutRow(list, "Wang") != null);

        laidOutRow(list, "Wang").findViewById(R.id.tvAdminRemove).performClick();
        await(() -> "0".equals(String.valueOf(StandinServer.store().table("groupMembers").get(wang.get("id")).get("manager"))));
        await(() -> laidOutRow(list, "Wang") == null);
        assertNotNull(laidOutRow(list, screen.getString(R.string.group_admin_add)));
        assertEquals(0, admins.members.size());
    }

    @Test
    public void pickedMemberBecomesAdmin() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "9", "uid", "9", "name", "Zhao"));
        Map<String, Object> wang = StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8"));
        Map<String, Object> zhao = StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "9"));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setCreaterId("7");
        Bundle args = new Bundle(); // as GroupInfoFragment's onSetAdmin builds it
        args.putParcelable("groupInfo", group);
        SetGroupAdminActivity screen = Robolectric.buildActivity(SetGroupAdminActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetGroupAdminActivity.class).putExtra("args", args)).setup().get();
        ListView admins = ((GroupAdminFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container)).memberListView;
        await(() -> laidOutRow(admins, screen.getString(R.string.group_admin_add)) != null);

        laidOutRow(admins, screen.getString(R.string.group_admin_add)).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        GroupMemberActivity picker = Robolectric.buildActivity(GroupMemberActivity.class, pick).setup().get();
        ListView members = (ListView) picker.memberFragment.getView();
        await(() -> laidOutRow(members, "Wang") != null && laidOutRow(members, "Zhao") != null);
        View row = laidOutRow(members, "Zhao");
        int at = members.getPositionForView(row);
        members.performItemClick(row, at, members.getItemIdAtPosition(at));
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        await(() -> laidOutRow(admins, "Zhao") != null);
        assertEquals(1, StandinServer.store().table("groupMembers").get(zhao.get("id")).get("manager"));
        assertNull(StandinServer.store().table("groupMembers").get(wang.get("id")).get("manager"));
        assertNull(laidOutRow(admins, "Wang"));
    }

    /** The Msg tab's group requests (GroupMessageActivity, as the conversation of type 7 opens it) list the join requests to my groups. */
    @Test
    public void joinRequestsToMyGroupAreListed() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("validateMsgs").insert(Json.obj("receiver", "7", "sender", "8", "groupId", chess.get("id"),
                "content", "Let me in", "status", 0));
        GroupMessageActivity screen = Robolectric.buildActivity(GroupMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMessageActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.lvMessage);
        await(() -> laidOutRow(list, "申请加入：Chess club") != null);
        assertTrue(GroupJobs.textOf(laidOutRow(list, "Chess club")).contains("验证信息：Let me in"));
    }

    /** A tap on the list's footer ("no more") leaves the group requests open. */
    @Test
    public void tapOnTheRequestsFooterKeepsTheScreen() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("validateMsgs").insert(Json.obj("receiver", "7", "sender", "8", "groupId", chess.get("id"),
                "content", "Let me in", "status", 0));
        GroupMessageActivity screen = Robolectric.buildActivity(GroupMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMessageActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.lvMessage);
        await(() -> laidOutRow(list, "申请加入：Chess club") != null);

        int footer = list.getCount() - 1;
        list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, footer);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The Msg tab's validation messages (CommentValidateMsgActivity, as the conversation list opens it) show the applicant's unit. */
    @Test
    public void joinRequestShowsTheApplicantsUnit() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        StandinServer.store().table("validateMsgs").insert(Json.obj("receiver", "7", "sender", 8, "sendername", "Wang", "fname", "No. 3 Middle School",
                "cataid", 2, "msgtype", 2, "status", 0, "gid", chess.get("id"), "gname", "Chess club", "msg", "Let me in"));
        CommentValidateMsgActivity screen = Robolectric.buildActivity(CommentValidateMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentValidateMsgActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.lvMessage);
        await(() -> laidOutRow(list, "Let me in") != null);
        assertTrue(GroupJobs.textOf(laidOutRow(list, "Let me in")).contains("No. 3 Middle School"));
    }
}
