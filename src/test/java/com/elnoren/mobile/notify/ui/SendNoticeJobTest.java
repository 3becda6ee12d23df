package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.base.AppContext;
import app.base2.Codes;
import app.note.detail2.SharedNoteFeedJobTest;
import app.user.detail.UserNavigator;
import notice.db.DraftNoticeDao;
import notice.folder.edit.NoticeToBeSentFragment;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A notice written to a person from their profile (UserNavigator.openNoticeEditor) is sent with its title,
 * text and receiver, and the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeJobTest {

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
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
        AccountManager.getInstance().getCurrentAccount().setUnitConfigInfo(new UnitConfigInfo());
    }

    /** Signs u1 in through the passport, an account of unit 1 (the unit comes with the sign-in's answer). */
    private static void signInToUnit1() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "u1", "uid", "u1", "name", "Wang", "phone",
                "13800000120", "fid", 1, "unitConfigInfo", Json.obj()));
        TestSession.signIn("13800000120");
    }

    @Test
    public void noticeToAPersonReachesTheServer() throws Exception {
        signInToUnit1();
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

        Intent started = shadowOf(profile).getNextStartedActivity();
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, started).setup().get();
        editor.titleEdit.setText("Exam moved");
        editor.contentEdit.setText("The exam is on Friday.");
        editor.noticeReceiver.rightReceiverView.addButton.performClick(); // a copy to Cy
        Intent ccPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
        SelReceiverScActivity picker = Robolectric.buildActivity(SelReceiverScActivity.class, ccPicker).setup().get();
        ContactPersonInfo cc = new ContactPersonInfo();
        cc.setPuid("p3");
        cc.setName("Cy");
        picker.selPersonInfo.addItem(cc);
        picker.finish();
        shadowOf(editor).receiveResult(ccPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        editor.sendButton.performClick();
        TestSession.await(editor::isFinishing);

        List<Map<String, Object>> sent = StandinServer.store().table("notices").all();
        assertEquals(1, sent.size());
        assertEquals("Exam moved", sent.get(0).get("title"));
        assertEquals("The exam is on Friday.", sent.get(0).get("content"));
        assertEquals("p2", sent.get(0).get("topuids"));
        assertTrue(editor.isFinishing());

        // the sent notice's body names its receiver and copy; a name opens that person's profile
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", Integer.parseInt(String.valueOf(sent.get(0).get("id"))));
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, open).setup().get();
        TestSession.await(() -> body.detailFragment.notice != null);
        TextView to = body.detailFragment.bodyView.readerNamesView;
        assertEquals("Bo", to.getText().toString());
        assertEquals("Cy", body.detailFragment.bodyView.readerNamesCsView.getText().toString());
        assertTrue(to.isShown());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on "Bo"
            to.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, to.getTotalPaddingLeft() + 1, to.getTotalPaddingTop() + 1, 0));
        }
        Intent profileOpened = shadowOf(body).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profileOpened.getComponent().getClassName());
        assertEquals("p2", profileOpened.getStringExtra("puid"));
    }

    /** The reply mode chosen in the editor's reply-mode settings is the one the notice is sent with. */
    @Test
    public void chosenReplyModeIsSent() throws Exception {
        signInToUnit1();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid("p2");
        SelPersonInfo receivers = new SelPersonInfo();
        receivers.addItem(person);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeEditorActivity.class)
                .putExtra("canChangeReceiver", true).putExtra("selPersonInfo", receivers);  // as UserNavigator.openNoticeEditor
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, open).setup().get();
        editor.contentEdit.setText("The exam is on Friday.");
        editor.findViewById(R.id.iv_reply_mode).performClick();
        Intent settings = shadowOf(editor).getNextStartedActivityForResult().intent;
        NoticeReplyModeActivity modes = Robolectric.buildActivity(NoticeReplyModeActivity.class, settings).setup().get();
        modes.findViewById(R.id.rl_comment).performClick(); // from the default "reply" (1) to "comment" (0)
        modes.findViewById(R.id.tvBack).performClick();
        shadowOf(editor).receiveResult(settings, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
        Thread.sleep(600); // the editor ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        editor.sendButton.performClick();
        TestSession.await(editor::isFinishing);

        assertEquals("0", StandinServer.store().table("notices").all().get(0).get("letter_mode"));
    }

    /** A new notice the editor has autosaved is given up on back ("give up"): no draft of it is left. */
    @Test
    public void givenUpNoticeLeavesNoDraft() throws Exception {
        AccountManager.getInstance().getCurrentAccount().setPuid("103");
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeEditorActivity.class)).setup().get();
        editor.titleEdit.setText("Bus times");
        DraftNoticeDao drafts = DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication());
        TestSession.await(() -> drafts.getDraftsByType(0).size() == 1 && !editor.isDraftSaving); // the autosave, 1 s in
        editor.onBackPressed();
        editor.draftMenuPopup.giveUpView.performClick();

        assertTrue(editor.isFinishing());
        assertEquals(0, drafts.getDraftsByType(0).size());
    }

    /** A new notice can be sent only once it has some content and at least one receiver. */
    @Test
    public void sendingNeedsContentAndAReceiver() {
        ActivityController<CreateNoticeEditorActivity> screen = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeEditorActivity.class)).setup();
        CreateNoticeActivity2 editor = screen.get();
        editor.titleEdit.setText("Exam moved");
        assertFalse(editor.sendButton.isClickable());

        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid("p2");
        editor.receiverInfo.addItem(person);
        editor.contentEdit.setText("The exam is on Friday.");
        assertTrue(editor.sendButton.isClickable());
        screen.pause().stop().destroy(); // ends the editor's autosave timer, which would save into later tests' drafts
    }

    /** The receivers' "add" opens the receiver picker with the current receivers; what it hands back is taken. */
    @Test
    public void receiverPickerResultBecomesTheReceivers() throws Exception {
        signInToUnit1();
        ActivityController<CreateNoticeEditorActivity> screen = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeEditorActivity.class)).setup();
        CreateNoticeActivity2 editor = screen.get();
        editor.noticeReceiver.leftReceiverView.addButton.performClick();
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelReceiverActivity.class.getName(), started.getComponent().getClassName());

        SelReceiverActivity picker = Robolectric.buildActivity(SelReceiverActivity.class, started).setup().get();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid("p3");
        picker.selPersonInfo.addItem(person);
        picker.finish();
        shadowOf(editor).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("p3", editor.receiverInfo.getList_person_all().get(0).getPuid());
        screen.pause().stop().destroy();
    }

    /** A notice kept to be sent later is listed, laid out, on the to-be-sent screen the notice list opens. */
    @Test
    public void noticeWaitingToBeSentIsListed() throws Exception {
        AccountManager.getInstance().getCurrentAccount().setPuid("101");
        NoticeInfo draft = new NoticeInfo();
        draft.setTitle("Exam moved");
        draft.setContent("The exam is on Friday.");
        draft.setCreaterPuid(101);
        draft.setDraft_type(1);
        DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication()).insertDraft(draft);

        NoticeToBeSendActivity screen = Robolectric.buildActivity(NoticeToBeSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeToBeSendActivity.class)).setup().get();
        NoticeToBeSentFragment list = (NoticeToBeSentFragment) screen.getSupportFragmentManager().getFragments().get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen fills its list 500 ms after it asks
        TestSession.await(() -> SharedNoteFeedJobTest.row(list.listView, "Exam moved") != null);
    }

    /**
     * An edit of a sent notice waiting in "to be sent" is sent when the inbox opens that screen to send its queue
     * (NoticeListFragment.autoSendToBeSent); the server keeps the new text and the queue empties.
     */
    @Test
    public void editWaitingToBeSentIsSent() throws Exception {
        // not 101: the draft of noticeWaitingToBeSentIsListed may still be in the device's draft database
        AccountManager.getInstance().getCurrentAccount().setPuid("102");
        Object id = StandinServer.store().table("notices").insert(Json.obj("title", "Exam moved", "content", "To Friday.",
                "senderPuid", "102", "topuids", "p2", "idCode", "c-9")).get("id");
        NoticeInfo edit = new NoticeInfo();
        edit.setTitle("Exam moved again");
        edit.setContent("To Monday.");
        edit.setCreaterPuid(102);
        edit.setDraft_type(1);
        edit.setType_notice("1");
        edit.setIsRtf(1);
        edit.setId(Integer.parseInt(String.valueOf(id)));
        edit.setIdCode("c-9");
        DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication()).insertDraft(edit);

        NoticeToBeSendActivity screen = Robolectric.buildActivity(NoticeToBeSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeToBeSendActivity.class).putExtra("autoSend", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen fills its list 500 ms after it asks
        TestSession.await(() -> "Exam moved again".equals(StandinServer.store().table("notices").get(id).get("title")));
        assertEquals("To Monday.", StandinServer.store().table("notices").get(id).get("content"));
        TestSession.await(screen::isFinishing);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** "Groups I manage" of the receiver picker (as SelReceiverActivity.startGroupSelect opens it) offers the groups the account manages. */
    @Test
    public void groupsIManageAreOffered() throws Exception {
        signInToUnit1();
        StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "isFolder", 0, "createrId", "u1"));
        StandinServer.store().table("groups").insert(Json.obj("name", "Choir", "isFolder", 0, "createrId", "u9"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelGroupReceiverActivity.class)
                .putParcelableArrayListExtra("selectedGroupItems", new ArrayList<Group>())
                .putParcelableArrayListExtra("selectedItems", new ArrayList<ContactPersonInfo>())
                .putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        SelGroupReceiverActivity picker = Robolectric.buildActivity(SelGroupReceiverActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        TestSession.await(() -> SharedNoteFeedJobTest.row(list, "Chess club") != null);
        assertNull(SharedNoteFeedJobTest.row(list, "Choir"));
    }

    /** A topic discussion (the editor as HtmlEditorFragment.startScreenCast opens it) is sent with no receiver and the editor ends. */
    @Test
    public void topicDiscussionIsSentWithoutReceivers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDiscussionActivity.class)
                .putExtra("selPersonInfo", new SelPersonInfo())
                .putExtra(Codes.EXTRA_FROM4, Codes.CODE_36);
        TopicDiscussionActivity editor = Robolectric.buildActivity(TopicDiscussionActivity.class, intent).setup().get();
        editor.contentEdit.setText("Which opening is best?");
        editor.sendButton.performClick();
        TestSession.await(editor::isFinishing);

        List<Map<String, Object>> sent = StandinServer.store().table("notices").all();
        assertEquals(1, sent.size());
        assertEquals("topicDiscuss", sent.get(0).get("tag"));
    }
}
