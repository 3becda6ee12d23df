package notice.folder.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeUnreadRemindActivity;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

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
import java.util.List;

import app.attachment.AttachmentOpener;
import app.base2.Codes;
import app.chat.adapter.ConversationFolderBaseFragment;
import app.chat.adapter.MessageListFragment;
import app.contacts.select2.NoticeSyncTask;
import app.base.AppContext;
import notice.db.NoticeOperDao;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A notice folder shared as an attachment (AttachmentOpener.openNoticeFolder) opens NoticeListActivity, which
 * lists the folder's notices the server has for the signed-in account; the Msg tab's inbox row opens the notice list,
 * which syncs the account's notices from the server; a notice opens its body, which marks it read, and its reader
 * count opens the readers, where the reading counts; the inbox opened again shows it read.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListJobTest {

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

    @Test
    public void folderNoticeForTheAccountIsListed() throws Exception {
        StandinServer.store().table("notices").insert(Json.obj("title", "Exam moved", "content", "The exam is on Friday.",
                "senderPuid", "p9", "topuids", "u1", "folderUUID", "f-1"));
        StandinServer.store().table("notices").insert(Json.obj("title", "Not mine", "content", "x",
                "senderPuid", "p9", "topuids", "p8", "folderUUID", "f-1"));

        NoticeListFragment fragment = openSharedFolder("f-1");
        TestSession.await(() -> fragment.adapter.getCount() != 0);

        assertEquals(1, fragment.adapter.getCount());
        assertEquals("Exam moved", ((NoticeInfo) fragment.adapter.getItem(0)).getTitle());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void msgTabInboxSyncsNoticesAndOpensOne() throws Exception {
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000023");
        NoticeSyncTask.instance = null;
        String me = AccountManager.getInstance().getAccount().getPuid();
        Object noticeId = StandinServer.store().table("notices").insert(Json.obj("title", "Sports day", "content",
                "Bring your trainers.", "senderPuid", "p9", "topuids", me, "idCode", "c-1")).get("id");
        StandinServer.store().table("noticeReplies").insert(Json.obj("noticeId", noticeId, "content", "Got mine.",
                "creater_name", "Li Lei"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment tab = MessageListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ConversationFolderBaseFragment conversations = (ConversationFolderBaseFragment)
                tab.getChildFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_message_list);
        TestSession.await(() -> inboxRow(conversations) >= 0);
        int row = inboxRow(conversations);
        Thread.sleep(1100); // the conversation list ignores a tap within 1 s of the last one (CommonUtils.isFastClick)
        conversations.listView.performItemClick(null, row, row);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Codes.FROM_MESSAGE, started.getIntExtra(Codes.EXTRA_FROM, 0));

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, started).setup().get();
        NoticeListFragment fragment = (NoticeListFragment) list.getSupportFragmentManager().getFragments().get(0);
        TestSession.await(() -> noticeRow(fragment, "Sports day") >= 0);
        int noticeRow = noticeRow(fragment, "Sports day");
        Thread.sleep(600); // the list ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        fragment.listView.performItemClick(null, noticeRow, noticeRow);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), opened.getComponent().getClassName());

        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, opened).setup().get();
        NoticeDetailFragment detail = body.detailFragment;
        TestSession.await(() -> detail.notice != null);
        assertEquals("Bring your trainers.", detail.bodyView.contentView.getText().toString());
        TestSession.await(() -> StandinServer.store().table("noticeReads").size() > 0);
        // the comments (apis/notice/getReplys) follow the sort bar
        TestSession.await(() -> detail.replies.size() == 1);
        View replyRow = detail.noticeAdapter.getView(1, null, detail.topicListView);
        assertTrue(hasText(replyRow, "Got mine.") && hasText(replyRow, "Li Lei"));

        detail.bodyView.readerCountLayout.performClick();
        Intent readers = shadowOf(body).getNextStartedActivity();
        assertEquals(NoticeReadersActivity.class.getName(), readers.getComponent().getClassName());
        NoticeReadersActivity readerScreen = Robolectric.buildActivity(NoticeReadersActivity.class, readers).setup().get();
        TestSession.await(() -> hasText(readerScreen.getWindow().getDecorView(), "已读 1"));
        assertTrue(hasText(readerScreen.getWindow().getDecorView(), "已读 1"));

        // the inbox opened again (once the first one's sync is over) syncs the notice as read
        TestSession.await(() -> !NoticeSyncTask.getInstance(RuntimeEnvironment.getApplication()).isSyncing());
        NoticeListActivity again = Robolectric.buildActivity(NoticeListActivity.class, started).setup().get();
        NoticeListFragment reloaded = (NoticeListFragment) again.getSupportFragmentManager().getFragments().get(0);
        TestSession.await(() -> noticeRow(reloaded, "Sports day") >= 0 && !shownUnread(reloaded, "Sports day"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Rule: the filter menu closed by a tap outside it opens again at the next tap on the title. */
    @Test
    public void filterMenuClosedOutsideOpensAgainOnTitleTap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class)
                .putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        NoticeListFragment fragment = (NoticeListFragment) list.getSupportFragmentManager().getFragments().get(0);
        Thread.sleep(600); // the title ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        fragment.titleText.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // a tap outside the menu's window (the window manager hands it ACTION_OUTSIDE)
        menu.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(menu.isShowing());

        Thread.sleep(600);
        fragment.titleText.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Rule: the search bar opens the search screen; the list itself stays a plain list. */
    @Test
    public void searchBarTapLeavesTheListAPlainList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class)
                .putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        NoticeListFragment fragment = (NoticeListFragment) list.getSupportFragmentManager().getFragments().get(0);
        Thread.sleep(600); // the search bar ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        fragment.searchBar.performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isSearch", false));
        assertFalse(fragment.getArguments().getBoolean("isSearch"));
    }

    /** Whether the notice's row shows it unread (its unread mark). */
    private static boolean shownUnread(NoticeListFragment fragment, String title) {
        int row = noticeRow(fragment, title);
        ViewNoticeItem view = (ViewNoticeItem) fragment.listView.getAdapter().getView(row, null, fragment.listView);
        return view.unreadCountText.getVisibility() == View.VISIBLE;
    }

    /** Rule: the sort bar's order button lists the notice's comments again, newest first. */
    @Test
    public void replyOrderButtonListsNewestFirst() throws Exception {
        Object noticeId = StandinServer.store().table("notices").insert(Json.obj("title", "Trip", "content", "Bus at 8.",
                "senderPuid", "p9", "topuids", "u1", "idCode", "c-2")).get("id");
        StandinServer.store().table("noticeReplies").insert(Json.obj("noticeId", noticeId, "content", "first", "createTime", 1000));
        StandinServer.store().table("noticeReplies").insert(Json.obj("noticeId", noticeId, "content", "second", "createTime", 2000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", Integer.parseInt(String.valueOf(noticeId)));
        NoticeDetailFragment detail = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get().detailFragment;
        TestSession.await(() -> detail.replies.size() == 2);
        assertEquals("first", detail.replies.get(0).getContent());

        View sortBar = detail.noticeAdapter.getView(0, null, detail.topicListView);
        sortBar.findViewById(com.elnoren.mobile.R.id.btnReplyOrder).performClick();
        TestSession.await(() -> "second".equals(detail.replies.get(0).getContent()));
        assertEquals(2, detail.replies.size());
        assertEquals("first", detail.replies.get(1).getContent());
    }

    /** A notice with more comments than fit one page (20) lists them all, the second page's too. */
    @Test
    public void commentsPastTheFirstPageAreListed() throws Exception {
        Object noticeId = StandinServer.store().table("notices").insert(Json.obj("title", "Trip", "content", "Bus at 8.",
                "senderPuid", "p9", "topuids", "u1", "idCode", "c-3")).get("id");
        for (int i = 0; i < 25; i++) {
            StandinServer.store().table("noticeReplies").insert(Json.obj("noticeId", noticeId, "content", "c" + i, "createTime", 1000 + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", Integer.parseInt(String.valueOf(noticeId)));
        NoticeDetailFragment detail = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get().detailFragment;
        TestSession.await(() -> detail.replies.size() == 25);
        assertEquals("c24", detail.replies.get(24).getContent());
    }

    /** "edit" in a comment's menu opens the notice's reply editor on that comment. */
    @Test
    public void replyEditOpensTheEditorOnThatReply() throws Exception {
        Object noticeId = StandinServer.store().table("notices").insert(Json.obj("title", "Trip", "content", "Bus at 8.",
                "senderPuid", "p9", "topuids", "u1", "idCode", "c-3")).get("id");
        StandinServer.store().table("noticeReplies").insert(Json.obj("noticeId", noticeId, "content", "mine", "createrPuid", "u1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", Integer.parseInt(String.valueOf(noticeId)));
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        NoticeDetailFragment detail = body.detailFragment;
        TestSession.await(() -> detail.replies.size() == 1);

        detail.onReplyPageChanged(detail.replies.get(0), -1, 1);
        Intent started = shadowOf(body).getNextStartedActivity();
        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, started).setup().get();
        assertEquals(detail.replies.get(0).getId(), editor.editReply.getId());
        assertEquals(detail.notice.getId(), editor.noticeInfo.getId());

        ((EditText) editor.findViewById(com.elnoren.mobile.R.id.etReplyText)).setText("mine, edited");
        Thread.sleep(600); // the editor ignores a send within 0.5 s of the last tap anywhere (CommonUtils.isFastClick)
        editor.findViewById(com.elnoren.mobile.R.id.btnSubmit).performClick();
        TestSession.await(editor::isFinishing);
        assertEquals("mine, edited", StandinServer.store().table("noticeReplies").all().get(0).get("content"));
    }

    /** The reply bar under the notice opens the reply editor; the comment sent there is kept and listed. */
    @Test
    public void replyBarSendsANewComment() throws Exception {
        AccountManager.getInstance().getCurrentAccount().setUid("1001"); // the editor lists the sent reply under the account's number
        AccountManager.getInstance().getCurrentAccount().setPuid("1001");
        Object noticeId = StandinServer.store().table("notices").insert(Json.obj("title", "Trip", "content", "Bus at 8.",
                "senderPuid", "p9", "topuids", "1001", "idCode", "c-5")).get("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", Integer.parseInt(String.valueOf(noticeId)));
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        NoticeDetailFragment detail = body.detailFragment;
        TestSession.await(() -> detail.notice != null);

        View replyBar = body.findViewById(com.elnoren.mobile.R.id.tvReply);
        assertTrue(replyBar.isShown() && replyBar.getHeight() > 0);
        replyBar.performClick();
        Intent started = shadowOf(body).getNextStartedActivityForResult().intent;
        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, started).setup().get();
        ((EditText) editor.findViewById(com.elnoren.mobile.R.id.etReplyText)).setText("See you there");
        Thread.sleep(600); // the editor ignores a send within 0.5 s of the last tap anywhere (CommonUtils.isFastClick)
        editor.findViewById(com.elnoren.mobile.R.id.btnSubmit).performClick();
        TestSession.await(editor::isFinishing);
        shadowOf(body).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        TestSession.await(() -> detail.replies.size() == 1 && "See you there".equals(detail.replies.get(0).getContent()));
        assertEquals("1001", StandinServer.store().table("noticeReplies").all().get(0).get("createrPuid"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * Rules: the sender's buttons on the notice body. Praise is kept and taken back; edit opens the notice
     * editor on it, which updates it; the unread reminder, once its ways are chosen, reminds those who have not read
     * it; recall, once confirmed, recalls it and hides recall and reminder.
     */
    @Test
    public void sendersBodyButtonsPraiseEditRemindAndRecall() throws Exception {
        Object noticeId = StandinServer.store().table("notices").insert(Json.obj("title", "Trip", "content", "Bus at 8.",
                "senderPuid", "u1", "topuids", "p8,p9", "idCode", "c-4")).get("id");
        StandinServer.store().table("noticeReads").insert(Json.obj("noticeId", noticeId, "puid", "p8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class)
                .putExtra("noticeId", Integer.parseInt(String.valueOf(noticeId)));
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        NoticeDetailFragment detail = body.detailFragment;
        TestSession.await(() -> detail.notice != null);

        detail.bodyView.praiseButton2.performClick();
        TestSession.await(() -> detail.notice.getPraise_count() == 1);
        assertEquals("u1", StandinServer.store().table("noticePraises").all().get(0).get("puid"));
        detail.bodyView.praiseButton2.performClick();
        TestSession.await(() -> detail.notice.getPraise_count() == 0);
        assertEquals(0, StandinServer.store().table("noticePraises").size());

        detail.bodyView.editView.performClick();
        Intent edit = shadowOf(body).getNextStartedActivity();
        assertEquals(Codes.FROM_EDIT_NOTICE, edit.getIntExtra(Codes.EXTRA_FROM, 0));
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeActivity2.class, edit).setup().get();
        editor.titleEdit.setText("Trip moved");
        editor.sendButton.performClick();
        TestSession.await(editor::isFinishing);
        assertEquals("Trip moved", StandinServer.store().table("notices").get(noticeId).get("title"));

        TestSession.await(() -> detail.bodyView.unreadReminderView.getVisibility() == View.VISIBLE);
        detail.bodyView.unreadReminderView.performClick();
        Intent remind = shadowOf(body).getNextStartedActivity();
        NoticeUnreadRemindActivity ways = Robolectric.buildActivity(NoticeUnreadRemindActivity.class, remind).setup().get();
        ((CheckBox) ((ViewGroup) ways.findViewById(com.elnoren.mobile.R.id.btn_confirm).getParent()).getChildAt(4)).setChecked(true);
        ways.findViewById(com.elnoren.mobile.R.id.btn_confirm).performClick();
        shadowOf(body).receiveResult(remind, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
        TestSession.await(() -> StandinServer.store().table("noticeReminds").size() > 0);
        assertEquals("p9", StandinServer.store().table("noticeReminds").all().get(0).get("puid"));
        assertEquals(1, StandinServer.store().table("noticeReminds").all().get(0).get("send_msg_app"));

        detail.bodyView.retracementView.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        TestSession.await(() -> detail.notice.getStatus() == 1);
        assertEquals(1, StandinServer.store().table("notices").get(noticeId).get("status"));
        assertEquals(View.GONE, detail.bodyView.retracementView.getVisibility());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Opens a notice folder shared in a chat as AttachmentOpener does; the list screen's NoticeListFragment. */
    private static NoticeListFragment openSharedFolder(String uuid) {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttNoticeFolder folder = new AttNoticeFolder();
        folder.setFileId(7);
        folder.setName("Exams");
        folder.setUuid(uuid);
        Attachment attachment = new Attachment();
        attachment.setAtt_noticefile(folder);
        AttachmentOpener.openNoticeFolder(chat, attachment);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), started.getComponent().getClassName());

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, started).setup().get();
        NoticeListFragment fragment = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoticeListFragment) {
                fragment = (NoticeListFragment) f;
            }
        }
        return fragment;

    }

    /**
     * Rule: a notice deleted from the list leaves the list and is deleted on the server; a delete the server
     * refuses (the notice is gone there) is kept as a pending operation for the next sync.
     */
    @Test
    public void refusedDeleteIsKeptForTheNextSync() throws Exception {
        Object kept = StandinServer.store().table("notices").insert(Json.obj("title", "Kept", "content", "a",
                "senderPuid", "p9", "topuids", "u1", "folderUUID", "f-2")).get("id");
        Object gone = StandinServer.store().table("notices").insert(Json.obj("title", "Gone", "content", "b",
                "senderPuid", "p9", "topuids", "u1", "folderUUID", "f-2")).get("id");
        NoticeListFragment fragment = openSharedFolder("f-2");
        TestSession.await(() -> fragment.adapter.getCount() == 2);
        StandinServer.store().table("notices").delete(gone);

        for (int i = fragment.adapter.getCount() - 1; i >= 0; i--) {
            fragment.onDelete((NoticeInfo) fragment.adapter.getItem(i));
            ((CustomerDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        }
        NoticeOperDao pending = NoticeOperDao.getInstance(RuntimeEnvironment.getApplication());
        TestSession.await(() -> pendingIds(pending).contains(String.valueOf(gone)));

        assertEquals(0, fragment.adapter.getCount());
        assertEquals(String.valueOf(kept), String.valueOf(StandinServer.store().table("noticeDeletes").all().get(0).get("noticeId")));
        assertEquals(1, StandinServer.store().table("noticeDeletes").size());
        assertTrue(pendingIds(pending).contains(String.valueOf(gone)));
        assertFalse(pendingIds(pending).contains(String.valueOf(kept)));
    }

    private static List<String> pendingIds(NoticeOperDao dao) {
        List<String> ids = new ArrayList<>();
        for (NoticeOperInfo op : dao.getPendingOperInfos()) {
            ids.add(String.valueOf(op.getId()));
        }
        return ids;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static int inboxRow(ConversationFolderBaseFragment conversations) {
        for (int i = 0; i < conversations.listView.getCount(); i++) {
            Object item = conversations.listView.getItemAtPosition(i);
            if (item instanceof ConversationInfo && ((ConversationInfo) item).getType() == 3) {
                return i;
            }
        }
        return -1;
    }

    private static int noticeRow(NoticeListFragment fragment, String title) {
        for (int i = 0; i < fragment.listView.getCount(); i++) {
            Object item = fragment.listView.getItemAtPosition(i);
            if (item instanceof NoticeInfo && title.equals(((NoticeInfo) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
