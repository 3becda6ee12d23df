package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.laidOutRow;
import static app.group.GroupJobs.tapInRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import java.util.Map;

import app.group.GroupJobs;
import topic.body.GroupEditFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A group's creator opens the settings from the group's info page and flips its switches (public, validation,
 * topic review, only managers score, member ranking, chat room, avatars, members visible, lock adding, units shown);
 * the server keeps each and the settings read back after its reload show them flipped; the group notice row opens the
 * notice editor and "clear members of other units" (the creator is of a unit) takes those members out. A member is deleted from the
 * member list (the row's swipe Delete), and the group renamed with a new logo.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsJobTest {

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
    public void switchesAreKeptAndShownAfterReload() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "createrId", "7", "mem_count", 2));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "7", "uid", "7", "name", "Li", "fid", 1));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang", "fid", 2));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8")); // of another unit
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
        String[][] flips = {{"publicSwitch", "isShow"}, {"validateSwitch", "isCheck"}, {"topicCheckSwitch", "topicNeedCheck"},
                {"onlyMgrScoreSwitch", "onlyMgrScore"}, {"showRankSwitch", "memberShowRank"}, {"chatRoomSwitch", "showChatRoom"}, {"headImgSwitch", "showPic"},
                {"qrCodeVisibleSwitch", "memberVisible"}, {"adminBanSwitch", "lock_add"}, {"headUnitSwitch", "isShowCompanyValue"}};
        boolean[] before = new boolean[flips.length];
        for (int i = 0; i < flips.length; i++) {
            String field = flips[i][1];
            CompoundButton button = ReflectionHelpers.getField(settings, flips[i][0]);
            before[i] = button.isChecked();
            button.setChecked(!before[i]); // each switch is flipped; the member ranking one shows "hide ranking"
            await(() -> "1".equals(String.valueOf(StandinServer.store().table("groups").get(chess.get("id")).get(field)))
                    && settings.loadingView.getVisibility() != View.VISIBLE);
        }
        for (int i = 0; i < flips.length; i++) { // as the settings read them back from the server
            assertTrue(flips[i][0], ((CompoundButton) ReflectionHelpers.getField(settings, flips[i][0])).isChecked() != before[i]);
        }

        assertTrue(settings.notifyLayout.isShown());
        settings.notifyLayout.performClick(); // the group notice row
        assertEquals(CreateNoticeEditorActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(settings.autoClearLayout.isShown());
        settings.autoClearLayout.performClick(); // "clear members of other units", confirmed
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> ShadowToast.getLatestToast() != null && "已清理1位成员".equals(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString())); // the server's answer
        assertEquals(1, StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).size());
    }

    @Test
    public void memberIsDeletedAndTheGroupRenamedWithALogo() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess",
                "createrId", "7", "mem_count", 2));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "8", "uid", "8", "name", "Wang"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "7", "role", 1));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", chess.get("id"), "puid", "8"));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("args", args)).setup().get();
        await(() -> info.infoFragment.members.size() == 3); // the count row and the two members

        GroupMember wang = info.infoFragment.members.stream().filter(m -> "Wang".equals(m.getName())).findFirst().get();
        for (int i = 0; i < info.infoFragment.listView.getCount(); i++) {
            if (info.infoFragment.listView.getItemAtPosition(i) == wang) {
                info.infoFragment.listView.setSelection(i); // scrolled down to the members, below the group's rows
            }
        }
        await(() -> laidOutRow(info.infoFragment.listView, "Wang") != null);
        tapInRow(laidOutRow(info.infoFragment.listView, "Wang"), info.getString(R.string.grouplist_Delete)); // the row's swipe "Delete"
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> !info.infoFragment.members.contains(wang));
        assertEquals(1, StandinServer.store().table("groupMembers").find("groupId", chess.get("id")).size());

        info.infoFragment.headerProfile.nameRow.performClick();
        GroupNameEditActivity editor = Robolectric.buildActivity(GroupNameEditActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        GroupEditFragment edit = (GroupEditFragment) editor.getSupportFragmentManager().getFragments().get(0);
        File picture = File.createTempFile("logo", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        edit.localAvatarPath = picture.getPath(); // as the picture picker and cropper leave it
        edit.nameEdit.setText("Chess and Go");
        edit.rightButton.performClick();
        await(editor::isFinishing);
        Map<String, Object> kept = StandinServer.store().table("groups").get(chess.get("id"));
        assertEquals("Chess and Go", kept.get("name"));
        assertTrue(String.valueOf(((Map<?, ?>) kept.get("logo_img")).get("imgUrl")).contains("/standin/blob/"));
    }

    /** The new logo keeps the width and height its address gives (?w=300&h=300), as the group's page is handed it back. */
    @Test
    public void newLogoKeepsTheSizeItsAddressGives() throws Exception {
        Map<String, Object> chess = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess", "createrId", "7"));
        Group group = new Group();
        group.setId(String.valueOf(chess.get("id")));
        group.setBbsid("b-chess");
        group.setName("Chess club");
        Bundle args = new Bundle(); // as GroupProfileFragment's onNameClick builds it
        args.putParcelable("group", group);
        GroupNameEditActivity editor = Robolectric.buildActivity(GroupNameEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupNameEditActivity.class).putExtra("args", args)).setup().get();
        GroupEditFragment edit = (GroupEditFragment) editor.getSupportFragmentManager().getFragments().get(0);
        File picture = File.createTempFile("logo", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        edit.localAvatarPath = picture.getPath(); // as the picture picker and cropper leave it
        edit.rightButton.performClick();
        await(editor::isFinishing);
        Group saved = shadowOf(editor).getResultIntent().getBundleExtra("data").getParcelable("group");
        assertEquals(300, saved.getLogo_img().getWidth());
        assertEquals(300, saved.getLogo_img().getHeight());
    }

    /** The topics waiting for review, pulled to refresh while the server gives no list: the spinner stops. */
    @Test
    public void aFailedRefreshOfTheTopicsForReviewStopsTheSpinner() throws Exception {
        Group group = new Group();
        group.setId("1");
        group.setBbsid("b-chess");
        Bundle args = new Bundle(); // as GroupProfileEditorActivity's openTopicCheckList builds it
        args.putParcelable("group", group);
        TopicCheckListActivity list = Robolectric.buildActivity(TopicCheckListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCheckListActivity.class).putExtra("args", args)).setup().get();
        View reload = list.findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        assertTrue(refresh.autoRefresh()); // pulled down
        await(() -> reload.getVisibility() == View.VISIBLE);
        assertFalse(refresh.isRefreshing());
    }
}
