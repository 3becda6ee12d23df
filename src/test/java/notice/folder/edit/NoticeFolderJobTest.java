package notice.folder.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeListFolderActivity;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.study.account.AccountManager;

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

import app.base.AppContext;
import app.base2.Codes;
import app.base2.TextSource;
import app.contacts.select2.NoticeSyncTask;
import notice.db.NoticeOperDao;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The inbox (opened from the Msg tab) lists the account's folders and notices; a folder's edit opens the folder
 * editor, which renames it on the server; a notice's move puts it into a folder on the server; the batch editor
 * deletes the notices chosen there on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeFolderJobTest {

    private String me;
    private Object folderId;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        TestSession.signIn("13800000052");
        NoticeSyncTask.instance = null;
        me = AccountManager.getInstance().getAccount().getPuid();
        folderId = StandinServer.store().table("noticeFolders").insert(Json.obj("puid", me, "uuid", "fold-1",
                "folderName", "Exams", "pid", 0, "top", 0, "order", 0, "sendFolder", 0, "status", 0)).get("id");
        StandinServer.store().table("notices").insert(Json.obj("title", "Sports day", "content", "Bring your trainers.",
                "senderPuid", "p9", "topuids", me, "idCode", "c-1"));
        StandinServer.store().table("notices").insert(Json.obj("title", "Bus times", "content", "At 8.",
                "senderPuid", "p9", "topuids", me, "idCode", "c-2"));
    }

    /** Item 1: a folder row's edit opens the folder editor on it; the new name is kept on the server and listed. */
    @Test
    public void folderEditRenamesTheFolder() throws Exception {
        NoticeListFragment list = openInbox();
        Folders exams = (Folders) list.listView.getItemAtPosition(row(list, "Exams"));
        list.onEdit(exams);
        Intent edit = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(NoticeListFolderActivity.class.getName(), edit.getComponent().getClassName());

        NoticeListFolderActivity screen = Robolectric.buildActivity(NoticeListFolderActivity.class, edit).setup().get();
        NoticeFolderEditFragment2 editor = fragment(screen, NoticeFolderEditFragment2.class);
        assertNotNull(editor);
        assertEquals("Exams", editor.nameEdit.getText().toString());
        editor.nameEdit.setText("Exams 2027");
        Thread.sleep(600); // the editor ignores a tap within 300 ms of the last one (CommonUtils.isFastClick)
        editor.rightButton.performClick();
        TestSession.await(screen::isFinishing);
        assertEquals("Exams 2027", StandinServer.store().table("noticeFolders").get(folderId).get("folderName"));

        shadowOf(list.getActivity()).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(row(list, "Exams 2027") >= 0);
    }

    /** A folder row on a search screen (its context a TextSource) shows the searched text highlighted in the name. */
    @Test
    public void folderRowHighlightsTheSearchedText() {
        class Search extends ContextThemeWrapper implements TextSource {
            Search(Context base) {
                super(base, 0);
            }

            @Override
            public String getText() {
                return "Ex";
            }
        }
        Folders exams = new Folders();
        exams.setFolderName("Exams");
        ViewNoticeFolderItem row = new ViewNoticeFolderItem(new Search(Robolectric.buildActivity(Activity.class).setup().get()));
        row.bindFolder(exams, false);
        assertEquals(1, new SpannableString(row.nameText.getText()).getSpans(0, 5, ForegroundColorSpan.class).length);
    }

    /** Item 2: a notice's move, into the folder chosen (after a tap on the inbox it is in already), is kept on the server. */
    @Test
    public void noticeMovedIntoAFolderStaysThere() throws Exception {
        NoticeListFragment list = openInbox();
        list.onMove((NoticeInfo) list.listView.getItemAtPosition(row(list, "Sports day")));
        Intent move = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(MoveNoticeFolderActivity.class.getName(), move.getComponent().getClassName());
        MoveNoticeFolderActivity picker = Robolectric.buildActivity(MoveNoticeFolderActivity.class, move).setup().get();
        clickRow(picker, "收件箱");
        assertTrue(!picker.isFinishing());
        clickRow(picker, "Exams");
        shadowOf(list.getActivity()).receiveResult(move, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        TestSession.await(() -> StandinServer.store().table("noticePlaces").size() == 1);
        assertEquals(String.valueOf(folderId), String.valueOf(StandinServer.store().table("noticePlaces").all().get(0).get("folderId")));
        assertEquals(0, NoticeOperDao.getInstance(RuntimeEnvironment.getApplication()).getPendingOperInfos().size());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Item 3: a notice chosen in the batch editor (another chosen and unchosen again) is deleted on the server. */
    @Test
    public void batchEditorDeletesTheChosenNotice() throws Exception {
        NoticeListFragment list = openInbox();
        int sports = row(list, "Sports day");
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, sports, sports);
        Intent batch = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(NoticeFolderBatchEditingActivity.class.getName(), batch.getComponent().getClassName());
        NoticeFolderBatchEditingActivity screen = Robolectric.buildActivity(NoticeFolderBatchEditingActivity.class, batch).setup().get();
        NoticeFolderEditFragment editor = fragment(screen, NoticeFolderEditFragment.class);
        for (String title : new String[]{"Bus times", "Bus times", "Sports day"}) {
            int i = editorRow(editor, title);
            editor.listView.performItemClick(null, i, i);
        }
        Thread.sleep(400); // the editor ignores a tap within 300 ms of the last one (CommonUtils.isFastClick)
        editor.deleteButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();

        TestSession.await(() -> StandinServer.store().table("noticeDeletes").size() == 1);
        Object sportsId = StandinServer.store().table("notices").findOne("title", "Sports day").get("id");
        assertEquals(String.valueOf(sportsId), String.valueOf(StandinServer.store().table("noticeDeletes").all().get(0).get("noticeId")));
        assertEquals(me, StandinServer.store().table("noticeDeletes").all().get(0).get("puid"));
        assertEquals(0, NoticeOperDao.getInstance(RuntimeEnvironment.getApplication()).getPendingOperInfos().size());
    }

    /**
     * The inbox's swipe actions (read, pin, unpin) and the batch editor's folder order (a folder dragged above another,
     * then Save) are kept on the server, so the next pull lists them so.
     */
    @Test
    public void swipeActionsAndFolderOrderAreKept() throws Exception {
        Object clubs = StandinServer.store().table("noticeFolders").insert(Json.obj("puid", me, "uuid", "fold-2",
                "folderName", "Clubs", "pid", 0, "top", 0, "order", 1, "sendFolder", 0, "status", 0)).get("id");
        NoticeListFragment list = openInbox();
        Object sports = StandinServer.store().table("notices").findOne("title", "Sports day").get("id");
        Object bus = StandinServer.store().table("notices").findOne("title", "Bus times").get("id");
        list.onMarkRead((NoticeInfo) list.listView.getItemAtPosition(row(list, "Sports day")));
        TestSession.await(() -> StandinServer.store().table("noticeReads").find("noticeId", sports).size() == 1);
        list.onStick((NoticeInfo) list.listView.getItemAtPosition(row(list, "Bus times")));
        list.onStick((NoticeInfo) list.listView.getItemAtPosition(row(list, "Sports day")));
        TestSession.await(() -> StandinServer.store().table("noticeTops").size() == 2);
        list.onUnstick((NoticeInfo) list.listView.getItemAtPosition(row(list, "Sports day")));
        TestSession.await(() -> StandinServer.store().table("noticeTops").size() == 1);
        assertEquals(String.valueOf(bus), String.valueOf(StandinServer.store().table("noticeTops").all().get(0).get("noticeId")));

        int sportsRow = row(list, "Sports day");
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, sportsRow, sportsRow);
        NoticeFolderBatchEditingActivity screen = Robolectric.buildActivity(NoticeFolderBatchEditingActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        NoticeFolderEditFragment editor = fragment(screen, NoticeFolderEditFragment.class);
        int exams = -1, clubsAt = -1;
        for (int i = 0; i < editor.items.size(); i++) {
            if (editor.items.get(i) instanceof Folders) {
                if ("Exams".equals(((Folders) editor.items.get(i)).getFolderName())) exams = i;
                if ("Clubs".equals(((Folders) editor.items.get(i)).getFolderName())) clubsAt = i;
            }
        }
        editor.drop(Math.max(exams, clubsAt), Math.min(exams, clubsAt));
        Thread.sleep(400); // the editor ignores a tap within 300 ms of the last one (CommonUtils.isFastClick)
        editor.titleBar.confirmButton.performClick();
        boolean examsFirst = exams > clubsAt;
        TestSession.await(() -> ((Number) StandinServer.store().table("noticeFolders").get(examsFirst ? folderId : clubs).get("order")).intValue()
                > ((Number) StandinServer.store().table("noticeFolders").get(examsFirst ? clubs : folderId).get("order")).intValue());
        assertEquals(0, NoticeOperDao.getInstance(RuntimeEnvironment.getApplication()).getPendingOperInfos().size());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** A new folder the server cannot be reached for: the editor stays open, its wait spinner ends and a toast tells. */
    @Test
    public void folderCreationThatFailsEndsTheWait() throws Exception {
        NoticeListFolderActivity screen = Robolectric.buildActivity(NoticeListFolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeListFolderActivity.class)).setup().get();
        NoticeFolderEditFragment2 editor = fragment(screen, NoticeFolderEditFragment2.class);
        editor.nameEdit.setText("Trips");
        Thread.sleep(600); // the editor ignores a tap within 300 ms of the last one (CommonUtils.isFastClick)
        ShadowToast.reset();
        StandinServer.stop(); // the server cannot be reached
        try {
            editor.rightButton.performClick();
            TestSession.await(() -> ShadowToast.getLatestToast() != null);
        } finally {
            StandinServer.start();
        }
        assertEquals(View.GONE, editor.waitView.getVisibility());
        assertFalse(screen.isFinishing());
    }

    /** The folder editor's "+" adds the people picked as the folder's filters on the server; a filter tapped leaves it. */
    @Test
    public void folderEditorAddsAndRemovesFilters() throws Exception {
        NoticeListFragment list = openInbox();
        list.onEdit((Folders) list.listView.getItemAtPosition(row(list, "Exams")));
        NoticeListFolderActivity screen = Robolectric.buildActivity(NoticeListFolderActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        NoticeFolderEditFragment2 editor = fragment(screen, NoticeFolderEditFragment2.class);
        Thread.sleep(600); // the editor ignores a tap within 300 ms of the last one (CommonUtils.isFastClick)
        editor.addImage.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        com.elnoren.study.contacts.ContactPersonInfo wang = new com.elnoren.study.contacts.ContactPersonInfo();
        wang.setPuid("p5");
        wang.setName("Wang Fang");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems",
                new java.util.ArrayList<>(java.util.Collections.singletonList(wang))));
        TestSession.await(() -> editor.filters.size() == 1 && editor.filters.get(0).getId() > 0);
        assertTrue(String.valueOf(StandinServer.store().table("noticeFolders").get(folderId).get("rules")).contains("p5"));

        editor.adapter.listener.onFilterClick(editor.filters.get(0)); // what a tap on the filter's delete does
        TestSession.await(() -> !String.valueOf(StandinServer.store().table("noticeFolders").get(folderId).get("rules")).contains("p5"));
        assertTrue(editor.filters.isEmpty());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * The notice drafts screen sends the device's unsent draft to the draft server and lists the server's; a draft
     * deleted there, and then "clear", leave the server with none.
     */
    @Test
    public void noticeDraftsAreSentDeletedAndCleared() throws Exception {
        app.contacts.select2.NoticeDraftSync.instance = null;
        StandinServer.store().table("noticeDrafts").insert(Json.obj("puid", me, "uuid", "nd-1", "title", "Field trip",
                "content", "Bring lunch.", "sourceType", 0, "updateTime", 1000L, "deleted", 0));
        NoticeInfo mine = new NoticeInfo();
        mine.setUu_id("nd-2");
        mine.setTitle("Lab safety");
        mine.setContent("Goggles on.");
        mine.setCreaterPuid(Integer.parseInt(me));
        notice.db.DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication()).insertDraft(mine);
        com.elnoren.mobile.notify.ui.NoticeDraftListActivity screen = Robolectric.buildActivity(
                com.elnoren.mobile.notify.ui.NoticeDraftListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        com.elnoren.mobile.notify.ui.NoticeDraftListActivity.class)).setup().get();
        NoticeDraftFragment drafts = fragment(screen, NoticeDraftFragment.class);
        TestSession.await(() -> StandinServer.store().table("noticeDrafts").findOne("uuid", "nd-2") != null);
        assertEquals("Lab safety", StandinServer.store().table("noticeDrafts").findOne("uuid", "nd-2").get("title"));
        // its upload's answer is in (the device's copy kept as synced): one deleted before would be written back
        TestSession.await(() -> notice.db.DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication())
                .getDraftByUuid("nd-2").getIsSync() == 1);

        TestSession.await(() -> draftTitles(drafts).contains("Field trip") && draftTitles(drafts).contains("Lab safety"));
        for (android.os.Parcelable row : drafts.notices) {
            if ("Lab safety".equals(((NoticeInfo) row).getTitle())) {
                drafts.onDelete((NoticeInfo) row);
            }
        }
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        TestSession.await(() -> StandinServer.store().table("noticeDrafts").findOne("uuid", "nd-2") == null);
        drafts.rightButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        TestSession.await(() -> StandinServer.store().table("noticeDrafts").size() == 0);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    private static java.util.List<String> draftTitles(NoticeDraftFragment drafts) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (android.os.Parcelable row : new java.util.ArrayList<>(drafts.notices)) {
            titles.add(((NoticeInfo) row).getTitle());
        }
        return titles;
    }

    /** A folder pinned while offline is queued, and the next sync once online sends it (uploadFolder); the server keeps it. */
    @Test
    public void aFolderPinnedOfflineIsSentWithTheNextSync() throws Exception {
        NoticeListFragment list = openInbox();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list.onPin((Folders) list.listView.getItemAtPosition(row(list, "Exams")));
        assertEquals("0", String.valueOf(StandinServer.store().table("noticeFolders").get(folderId).get("top")));

        shadowOf(network).setActiveNetworkInfo(online);
        TestSession.await(() -> !NoticeSyncTask.getInstance(RuntimeEnvironment.getApplication()).syncing);
        list.listView.startRefresh(); // the inbox's pull
        TestSession.await(() -> "1".equals(String.valueOf(StandinServer.store().table("noticeFolders").get(folderId).get("top"))));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The inbox as the Msg tab opens it, once the folder and both notices are listed. */
    private static NoticeListFragment openInbox() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class)
                .putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        NoticeListActivity screen = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        NoticeListFragment list = fragment(screen, NoticeListFragment.class);
        TestSession.await(() -> row(list, "Exams") >= 0 && row(list, "Sports day") >= 0 && row(list, "Bus times") >= 0);
        Thread.sleep(600); // the list ignores a tap within 500 ms of the last one (CommonUtils.isFastClick)
        return list;
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static int row(NoticeListFragment list, String name) {
        for (int i = 0; i < list.listView.getCount(); i++) {
            Object item = list.listView.getItemAtPosition(i);
            if (item instanceof NoticeInfo && name.equals(((NoticeInfo) item).getTitle())
                    || item instanceof Folders && name.equals(((Folders) item).getFolderName())) {
                return i;
            }
        }
        return -1;
    }

    private static int editorRow(NoticeFolderEditFragment editor, String title) {
        for (int i = 0; i < editor.listView.getCount(); i++) {
            Object item = editor.listView.getItemAtPosition(i);
            if (item instanceof NoticeInfo && title.equals(((NoticeInfo) item).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /** Taps the picker's row that shows the name. */
    private static void clickRow(Activity picker, String name) {
        View view = find(picker.getWindow().getDecorView(), name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
