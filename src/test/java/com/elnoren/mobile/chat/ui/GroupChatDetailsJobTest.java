package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.chat.EMGroupManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import app.video.upload.ChatManager;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * On a group chat's details the owner sees the group's QR code (a picture of its join address), removes a member
 * (swipe, delete) and switches the QR code off; a
 * member quits the group; all of it is kept on the server. A unit-1385 owner's group management clears the
 * members of other units.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDetailsJobTest {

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
    }

    /** The account's puid, signed in once so the passport knows it. */
    private static String account(String phone) throws Exception {
        TestSession.initAccounts();
        TestSession.signIn(phone);
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /** The owner makes a group chat on the "new group chat" screen, and the people join it; answers its id. */
    private static String groupWith(String owner, String... people) throws Exception {
        List<String> members = new ArrayList<>();
        for (String phone : people) {
            members.add(account(phone));
        }
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), owner);
        CreateChatGroupActivity screen = Robolectric.buildActivity(CreateChatGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editName)).setText("Study group");
        screen.rightButton.performClick();
        await(screen::isFinishing);
        String groupId = shadowOf(screen).getNextStartedActivity().getStringExtra("imGroupName");
        StandinServer.store().table("chatGroups").update(groupId, Json.obj("members", members)); // as joining keeps them
        EMGroupManager.addMembers(groupId, members);
        return groupId;
    }

    /** The details as the chat's title button opens them, scrolled to the row named name (laid out). */
    private static ConversationGroupDetailActivity details(String groupId, String name) throws Exception {
        ChatManager.fetchGroupFromServer(groupId, true);
        ConversationGroupDetailActivity details = Robolectric.buildActivity(ConversationGroupDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                        .putExtra("imGroupName", groupId)).setup().get();
        await(() -> row(details, name) != null);
        return details;
    }

    static View row(ConversationGroupDetailActivity details, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        details.memberListView.setSelection(details.memberListView.getHeaderViewsCount());
        for (int i = 0; i < details.memberListView.getChildCount(); i++) {
            View row = details.memberListView.getChildAt(i);
            TextView shown = row.findViewById(R.id.tvMemberName);
            if (shown != null && row.getHeight() > 0 && name.contentEquals(shown.getText())) {
                return row;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> members(String groupId) {
        return (List<Object>) StandinServer.store().table("chatGroups").get(groupId).get("members");
    }

    @Test
    public void ownerRemovesAMemberAndClosesTheQrCode() throws Exception {
        String groupId = groupWith("13800000031", "13800000032", "13800000033");
        Object staying = members(groupId).get(1);
        ConversationGroupDetailActivity details = details(groupId, "13800000032");
        await(() -> details.groupHeader.qrCodeSwitch.isChecked() && details.groupHeader.inviteCodeInfo != null);
        // the QR picture the header loads (Glide does not finish under Robolectric): read as its address answers it
        ImInviteCodeInfo code = details.groupHeader.inviteCodeInfo;
        BufferedImage picture = ImageIO.read(new URL(code.getCode2Url()));
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        assertTrue(read, read.endsWith("/chat/join?inviteCode=" + code.getInviteCode()));

        row(details, "13800000032").findViewById(R.id.btnRight2).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> members(groupId).size() == 1 && row(details, "13800000032") == null);
        assertEquals(staying, members(groupId).get(0));

        details.groupHeader.qrCodeSwitch.setChecked(false);
        await(() -> StandinServer.store().table("chatInviteCodes").size() == 0);
        await(() -> String.valueOf(StandinServer.store().table("chatGroups").get(groupId).get("desc")).contains("\"showQRCode\":0"));
        assertFalse(details.groupHeader.qrCodeSwitch.isChecked());
    }

    @Test
    public void memberQuits() throws Exception {
        String groupId = groupWith("13800000031", "13800000032");
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000032");
        ConversationGroupDetailActivity details = details(groupId, "13800000032");

        details.groupFooter.quitGroupButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(details::isFinishing);
        assertTrue(members(groupId).isEmpty());
    }

    /** A member shares the group from its instructions row, where no QR code was loaded. */
    @Test
    public void memberSharesTheGroup() throws Exception {
        String groupId = groupWith("13800000031", "13800000032");
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000032");
        ConversationGroupDetailActivity details = details(groupId, "13800000032");

        details.groupHeader.instructionsView.performClick();
        assertEquals(ForwardActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerClearsMembersOfOtherUnits() throws Exception {
        String groupId = groupWith("13800000031", "13800000032", "13800000033");
        Object sameUnit = members(groupId).get(0);
        for (Object puid : new Object[]{sameUnit, StandinServer.store().table("chatGroups").get(groupId).get("owner")}) {
            StandinServer.store().table("accounts").update(puid, Json.obj("fid", 1385L));
        }
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000031"); // now in unit 1385
        ConversationGroupDetailActivity details = details(groupId, "13800000033");

        details.groupHeader.groupManageView.performClick();
        FragmentContainerActivity manage = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.tvClearNotInMyUnit).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> shadowOf(manage).getResultCode() == Activity.RESULT_OK);
        assertEquals(Collections.singletonList(sameUnit), members(groupId));
        assertEquals(2, ChatManager.getGroup(groupId).getMemberCount());
    }
}
