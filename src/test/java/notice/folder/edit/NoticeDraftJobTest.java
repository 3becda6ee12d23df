package notice.folder.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeDraftListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeToBeSendActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.base.AppContext;
import app.chat.adapter.ConversationFolderBaseFragment;
import app.chat.adapter.MessageListFragment;
import app.contacts.select2.NoticeDraftSync;
import app.course.list.CourseJobs;
import app.note.detail2.SharedNoteFeedJobTest;
import app.user.detail.UserNavigator;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The Msg tab's notice inbox shows the drafts and "to be sent" headers; a notice draft tapped in the drafts list,
 * and a notice kept "to be sent" tapped to edit, open the editor with the notice loaded (the lists send the editor's
 * draft code); the draft is then sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDraftJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        NoticeDraftSync.instance = null;
    }

    /** A draft kept on the server is listed in the drafts list; tapped, it opens loaded and Send sends it. */
    @Test
    public void draftTappedInTheDraftsListIsLoadedAndSent() throws Exception {
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000751");
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table("noticeDrafts").insert(Json.obj("puid", me, "uuid", "d-751", "noticeId", 0,
                "title", "Exam moved", "content", "The exam is on Friday.", "isRtf", 0, "sourceType", 0,
                "toreceiver", "[{\"type\":1,\"name\":\"Bo\",\"puid\":\"p2\"}]", "updateTime", 1L, "deleted", 0));

        // the Msg tab's inbox shows the drafts header (FROM_MESSAGE is the CODE_17 the inbox checks); tapped, the list
        NoticeListActivity inbox = openInbox();
        tapShown(inbox, inbox.getString(com.elnoren.mobile.R.string.comment_draftbox));
        NoticeDraftListActivity screen = Robolectric.buildActivity(NoticeDraftListActivity.class,
                shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
        ListView list = ((NoticeDraftFragment) screen.getSupportFragmentManager().getFragments().get(0)).listView;
        CreateNoticeActivity2 editor = tap(screen, list, "Exam moved").get();

        assertEquals("Exam moved", editor.titleEdit.getText().toString());
        assertEquals("The exam is on Friday.", editor.contentEdit.getText().toString());
        assertEquals("p2", editor.receiverInfo.getList_person_all().get(0).getPuid());
        assertShownInToRow(editor, "Bo");
        Thread.sleep(600); // the editor ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        editor.sendButton.performClick();
        TestSession.await(editor::isFinishing);

        List<Map<String, Object>> sent = StandinServer.store().table("notices").all();
        assertEquals(1, sent.size());
        assertEquals("Exam moved", sent.get(0).get("title"));
        assertEquals("The exam is on Friday.", sent.get(0).get("content"));
        assertEquals("p2", sent.get(0).get("topuids"));
    }

    /** A notice written offline is kept "to be sent"; tapped there to edit, it opens in the editor loaded. */
    @Test
    public void noticeToBeSentTappedToEditIsLoaded() throws Exception {
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000752");
        FragmentActivity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        profile.getSupportFragmentManager().beginTransaction().add(page, "profile").commitNow();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("u2");
        person.setPuid("p2");
        person.setName("Bo");
        SelPersonInfo receivers = new SelPersonInfo();
        receivers.addItem(person);
        UserNavigator.openNoticeEditor(page, receivers);
        CreateNoticeActivity2 written = Robolectric.buildActivity(CreateNoticeActivity2.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        written.titleEdit.setText("Bus times");
        written.contentEdit.setText("The bus leaves at 8.");
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Thread.sleep(600); // the editor ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        written.sendButton.performClick();
        TestSession.await(written::isFinishing);

        // still offline, the Msg tab's inbox shows the "to be sent" header; tapped, the list
        NoticeListActivity inbox = openInbox();
        tapShown(inbox, "待发送");
        shadowOf(net).setActiveNetworkInfo(online);
        NoticeToBeSendActivity screen = Robolectric.buildActivity(NoticeToBeSendActivity.class,
                shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen fills its list 500 ms after it asks
        ListView list = ((NoticeToBeSentFragment) screen.getSupportFragmentManager().getFragments().get(0)).listView;
        ActivityController<? extends CreateNoticeActivity2> opened = tap(screen, list, "Bus times");
        CreateNoticeActivity2 editor = opened.get();

        assertEquals("Bus times", editor.titleEdit.getText().toString());
        assertEquals("The bus leaves at 8.", editor.contentEdit.getText().toString());
        assertEquals("p2", editor.receiverInfo.getList_person_all().get(0).getPuid());
        assertShownInToRow(editor, "Bo");
        assertTrue(editor.sendButton.isClickable());
        opened.pause().stop().destroy(); // ends the editor's autosave timer, which would save into later tests' drafts
    }

    /** The Msg tab as the hub adds it; its inbox row, tapped, opens the notice inbox. */
    private static NoticeListActivity openInbox() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment tab = MessageListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ConversationFolderBaseFragment conversations = (ConversationFolderBaseFragment)
                tab.getChildFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_message_list);
        TestSession.await(() -> NoticeListJobTest.inboxRow(conversations) >= 0);
        int row = NoticeListJobTest.inboxRow(conversations);
        Thread.sleep(1100); // the conversation list ignores a tap within 1 s of the last one (CommonUtils.isFastClick)
        conversations.listView.performItemClick(null, row, row);
        return Robolectric.buildActivity(NoticeListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The editor's "To:" row shows the receiver's name. */
    private static void assertShownInToRow(CreateNoticeActivity2 editor, String name) throws Exception {
        View v = CourseJobs.awaitShown(editor, name);
        while (v != null && v != editor.noticeReceiver.leftReceiverView) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue(name + " is not shown in the To row", v != null);
    }

    /** Taps the header showing text once the inbox shows it. */
    private static void tapShown(FragmentActivity screen, String text) throws Exception {
        View header = CourseJobs.clickable(CourseJobs.awaitShown(screen, text));
        Thread.sleep(600); // the inbox ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        header.performClick();
    }

    /** Taps the laid-out row showing text, as the user does, and opens the editor the list starts. */
    private static ActivityController<? extends CreateNoticeActivity2> tap(FragmentActivity screen, ListView list, String text) throws Exception {
        TestSession.await(() -> SharedNoteFeedJobTest.row(list, text) != null);
        View row = SharedNoteFeedJobTest.row(list, text);
        int position = list.getPositionForView(row);
        Thread.sleep(600); // the lists ignore a tap within 500 ms of the last one (CommonUtils.isFastClick)
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends CreateNoticeActivity2> type = (Class<? extends CreateNoticeActivity2>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }
}
