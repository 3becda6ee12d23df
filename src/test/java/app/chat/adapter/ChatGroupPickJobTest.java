package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroupManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.base2.Codes;
import app.lifecycle.FragmentLauncher;
import app.note.detail2.SharedNoteFeedJobTest;
import app.video.upload.GroupCache;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The user's group chats (MyChatGroupsActivity) as its openers use them: a web page's "select chats"
 * (CLIENT_SELECT_CHAT) picks the tapped chat itself, and a red packet's "choose a group chat" takes the tapped chat as
 * the packet's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupPickJobTest {

    private String groupId;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signInWithAGroupChat() throws Exception {
        StandinServer.store().clear();
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000755");
        String me = AccountManager.getInstance().getAccount().getUid();
        groupId = String.valueOf(StandinServer.store().table("chatGroups").insert(Json.obj("owner", "8756",
                "groupname", "Chess chat", "members", Collections.singletonList(me), "desc", "")).get("id"));
        EMGroupManager.registerGroup(groupId, "Chess chat", "8756", Collections.singletonList(me)); // Bo added the user
        GroupCache.instance = null; // the program starts again, with no groups in memory,
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000755"); // and loads the user's groups
    }

    /** A web page's "select chats": the tapped group chat is ticked (not opened for its members) and Done returns it. */
    @Test
    public void webPagePicksTheTappedGroupChat() throws Exception {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://learn.example/vote.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_SELECT_CHAT", "{\"maxSelectLimitCount\":10}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        MyChatGroupsActivity picker = Robolectric.buildActivity(MyChatGroupsActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        GroupSelectFragment chats = (GroupSelectFragment) picker.getSupportFragmentManager().getFragments().get(0);
        tap(chats, "Chess chat");
        assertNull(shadowOf(picker).getNextStartedActivity());

        chats.titleBar.rightButton.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<ConversationInfo> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedItems");
        assertEquals(1, picked.size());
        assertEquals(groupId, picked.get(0).getId());
    }

    /** A red packet's "choose a group chat": the tapped chat is returned and the packet names it as its receiver. */
    @Test
    public void redPacketTakesTheTappedGroupChat() throws Exception {
        FragmentActivity editor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        TorviLinParam target = new TorviLinParam();
        target.setStype("3");
        args.putParcelable("attachs", target);
        args.putInt("memberCount", 5);
        args.putInt(Codes.EXTRA_FROM, Codes.FROM_GROUP_REPLY);
        FragmentLauncher.startFragmentForResult(editor, SendRedPacketFragment.class, args, 1); // as the group reply editor
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        SendRedPacketFragment packet = (SendRedPacketFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> packet.binding.loadingView.getVisibility() != View.VISIBLE);
        packet.binding.choosePersonText.performClick();
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;

        MyChatGroupsActivity picker = Robolectric.buildActivity(MyChatGroupsActivity.class, choose).setup().get();
        tap((GroupSelectFragment) picker.getSupportFragmentManager().getFragments().get(0), "Chess chat");
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Chess chat", packet.binding.receiverNameText.getText().toString());
    }

    /** Taps the laid-out row of the chat, as the user does. */
    private static void tap(GroupSelectFragment chats, String name) throws Exception {
        await(() -> SharedNoteFeedJobTest.row(chats.listView, name) != null);
        View row = SharedNoteFeedJobTest.row(chats.listView, name);
        int position = chats.listView.getPositionForView(row);
        chats.listView.performItemClick(row, position, chats.listView.getItemIdAtPosition(position));
    }
}
