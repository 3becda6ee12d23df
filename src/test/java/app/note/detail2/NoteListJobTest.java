package app.note.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteBatchEditSearchActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteCooperateSearchActivity;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.AppContext;
import app.lifecycle.FragmentLauncher;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The Me tab's note list counts the account's cloud notes not yet on the device; a few (up to 20) are synced at
 * once without asking, kept in the local store and listed after the draft box.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListJobTest {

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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u1", "uid", "u1", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "u1"));
        // the note stores are singletons: an earlier test's would still hold that test's database
        reset(app.cache2.BaseDao.DbHelper.class, "instance", null);
        app.cache2.NoteImageDao.instance = null;
        NoteStore.instance = null;
        NoteBookDao.instance = null;
        app.note.store.NoteDraftDao.instance = null;
        app.note.sync.NoteManager.instance = null;
        app.note.sync.NoteSyncLoader2.instance = null;
        reset(app.note.sync.NoteSyncLoader.class, "instance", null);
        reset(app.note.sync.NotebookSyncLoader.class, "instance", null);
        reset(app.note.sync.NotebookSyncLoader.class, "running", false);
        reset(app.note.sync.DraftSyncLoader.class, "instance", null);
        app.attachment.popup.NoteDraftSync.instance = null;
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
    }

    @After
    public void letTheSyncEnd() throws Exception {
        // the list's sync goes on after the test; it ends here, not in the next test's database
        // (the sync sets isSyncing on its pool thread, so the pool is waited for too, until all is quiet for 200 ms)
        app.note.sync.NoteSyncLoader2 sync = app.note.sync.NoteSyncLoader2.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) e.g.i.e.e.c.TaskExecutor.getInstance().executor;
        for (int i = 0, quiet = 0; i < 1000 && quiet < 20; i++) {
            Thread.sleep(10);
            boolean busy = sync.isSyncing || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static NoteListFragment open(Bundle args) throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentLauncher.startFragment(caller, NoteListFragment.class, args);
        Intent started = shadowOf(caller).getNextStartedActivity();
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        NoteListFragment list = (NoteListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> list.loadingView.getVisibility() != android.view.View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static List<String> names(List<Parcelable> rows) {
        List<String> names = new ArrayList<>();
        for (Parcelable row : rows) {
            names.add(row instanceof NoteBook ? ((NoteBook) row).getName() : row instanceof com.elnoren.mobile.note.Note
                    ? ((com.elnoren.mobile.note.Note) row).getTitle() : ((com.elnoren.mobile.note.NoteInfo) row).getTitle());
        }
        return names;
    }

    @Test
    public void notesSyncedFromTheServerAppearInTheList() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000001",
                "puid", "u1", "title", "Lecture 3", "content", "<p>entropy</p>", "version", 2));
        NoteListFragment list = open(new Bundle());
        await(() -> list.dataList.size() == 2 && list.listLoaded);

        String draftBox = RuntimeEnvironment.getApplication().getString(R.string.comment_draftbox);
        assertEquals(Arrays.asList(draftBox, "Lecture 3"), names(list.dataList));
        assertEquals("<p>entropy</p>", NoteStore.getInstance(RuntimeEnvironment.getApplication())
                .getNote("c0ffee00-0000-0000-0000-000000000001").getContent());
        assertEquals(android.view.View.GONE, list.updateHeaderView.getVisibility());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** A note's row in the list previews its text, not its HTML. */
    @Test
    public void rowPreviewsTheNotesText() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000002",
                "puid", "u1", "title", "Shopping", "content", "<ul><li>milk</li><li>eggs</li></ul>", "version", 1));
        NoteListFragment list = open(new Bundle());
        View[] row = new View[1];
        await(() -> (row[0] = SharedNoteFeedJobTest.row(list.listView, "Shopping")) != null);

        TextView preview = row[0].findViewById(R.id.tv_note_content);
        assertEquals("milk\neggs", preview.getText().toString().trim());
    }

    /** A row's shortened copy of the note keeps the note's relation id, not its resources id. */
    @Test
    public void rowKeepsTheNotesRelationId() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000009",
                "puid", "u1", "title", "Linked", "content", "x", "version", 1, "relationId", "r1", "resourcesId", "res1"));
        NoteListFragment list = open(new Bundle());
        View[] row = new View[1];
        await(() -> (row[0] = SharedNoteFeedJobTest.row(list.listView, "Linked")) != null);

        assertEquals("r1", ((com.elnoren.mobile.note.widget.NewNoteItem) row[0]).noteInfo.getRelationId());
    }

    /** The list's search bar, its top row, opens the note search, which lists the notes the keyword finds. */
    @Test
    public void searchFindsANoteByItsText() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000003",
                "puid", "u1", "title", "Lecture 4", "content", "<p>thermodynamics</p>", "version", 1));
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000004",
                "puid", "u1", "title", "Lecture 5", "content", "<p>optics</p>", "version", 1));
        NoteListFragment list = open(new Bundle());
        await(() -> list.dataList.size() == 3 && SharedNoteFeedJobTest.row(list.listView, "Lecture 4") != null);
        // the search bar is the list's top row: the pull-to-refresh header takes no room until it is pulled
        View top = null;
        for (int i = 0; top == null && i < list.listView.getChildCount(); i++) {
            top = list.listView.getChildAt(i).getHeight() > 0 ? list.listView.getChildAt(i) : null;
        }
        assertSame(list.searchBar, top.findViewById(com.fanzhou.R.id.searchBar));
        assertTrue(top.getTop() <= list.listView.getDividerHeight());

        list.searchBar.performClick();
        Intent started = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        NoteSearchActivity search = Robolectric.buildActivity(NoteSearchActivity.class, started).setup().get();
        ListView results = ((NoteListFragment) search.searchHandler).listView;
        // the search opens on the whole list; the keyword's own load then leaves only what it finds
        await(() -> SharedNoteFeedJobTest.row(results, "Lecture 5") != null);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("thermo");
        await(() -> SharedNoteFeedJobTest.row(results, "Lecture 4") != null
                && SharedNoteFeedJobTest.row(results, "Lecture 5") == null);
    }

    /** The list's new-notebook entry opens the notebook editor; the notebook saved there is kept and sent to the server. */
    @Test
    public void aNewNotebookIsMade() throws Exception {
        NoteListFragment list = open(new Bundle());
        list.createNoteBook();
        Intent started = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        NoteBookEditActivity editor = Robolectric.buildActivity(NoteBookEditActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.editName)).setText("Recipes");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> StandinServer.store().table("notebooks").findOne("name", "Recipes") != null);

        List<String> books = new ArrayList<>();
        for (NoteBook book : NoteBookDao.getInstance(RuntimeEnvironment.getApplication()).listBooks(false)) {
            books.add(book.getName());
        }
        assertEquals(true, books.contains("Recipes"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * The list's menu opens the batch editor, whose search bar opens the batch search; the keyword typed there
     * (after one that finds nothing) leaves only the notes it finds.
     */
    @Test
    public void batchEditorSearchFiltersTheNotes() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000005",
                "puid", "u1", "title", "Zebra facts", "content", "<p>stripes</p>", "version", 1));
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000006",
                "puid", "u1", "title", "Haiku draft", "content", "<p>autumn</p>", "version", 1));
        NoteListFragment list = open(new Bundle());
        await(() -> SharedNoteFeedJobTest.row(list.listView, "Zebra facts") != null
                && SharedNoteFeedJobTest.row(list.listView, "Haiku draft") != null);

        list.rightAction2.performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("批量编辑".contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        Intent started = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        NoteBatchEditFragment batch = (NoteBatchEditFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> batch.noteList.size() == 2);

        batch.searchBar.performClick();
        Intent search = shadowOf(host).getNextStartedActivityForResult().intent;
        NoteBatchEditSearchActivity screen = Robolectric.buildActivity(NoteBatchEditSearchActivity.class, search).setup().get();
        NoteBatchEditFragment results = (NoteBatchEditFragment) screen.searchHandler;
        await(() -> results.progressView.getVisibility() != View.VISIBLE);  // its own first load has answered
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("Zebu");
        await(() -> results.noteList.isEmpty() && results.progressView.getVisibility() != View.VISIBLE);
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("Zebra");
        await(() -> names(results.noteList).equals(Arrays.asList("Zebra facts")));
    }

    /**
     * The co-operative notes show their next page when the list's footer is tapped; the search, which searches
     * on each change of the text and again on the search key, lists a keyword's notes once, and not those of a
     * keyword typed over before its answer came.
     */
    @Test
    public void cooperativeNotesPageOnAndASearchListsItsNotesOnce() throws Exception {
        for (String title : Arrays.asList("Haiku", "Entropy", "Optics")) {
            StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-0000000001" + title.length()
                    + title.charAt(0), "puid", "p7", "title", title, "content", "<p>" + title + "</p>", "cooperators", "u1"));
        }
        int pageSize = NoteBookResultFragment.pageSize;
        NoteBookResultFragment.pageSize = 2;
        try {
            FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            new app.note.protocol.OpenCooperateNoteFolderProtocol(page, null).execute("{}");
            FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            NoteBookResultFragment notes = (NoteBookResultFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            await(() -> names(notes.items).equals(Arrays.asList("Haiku", "Entropy")) && answered());
            notes.listView.getFooter().getChildAt(0).performClick();
            await(() -> notes.items.size() > 2 && answered());
            assertEquals(Arrays.asList("Haiku", "Entropy", "Optics"), names(notes.items));

            notes.searchBar.performClick();
            NoteCooperateSearchActivity search = Robolectric.buildActivity(NoteCooperateSearchActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
            NoteBookResultFragment results = (NoteBookResultFragment) search.searchHandler;
            await(() -> !results.items.isEmpty() && answered());
            EditText keyword = search.findViewById(R.id.et_keyword);
            keyword.setText("Haiku");
            keyword.setText("Entropy");
            keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            await(() -> !results.items.isEmpty() && answered());
            assertEquals(Arrays.asList("Entropy"), names(results.items));
        } finally {
            NoteBookResultFragment.pageSize = pageSize;
        }
    }

    /** Every request sent has been answered and its answer handed to the screen. */
    private static boolean answered() {
        okhttp3.Dispatcher sent = app.network.ApiClients.ClientHolder.interceptedClient.dispatcher();
        return sent.runningCallsCount() == 0 && sent.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * The co-operative notes (a web page's CLIENT_OPEN_COOPERATE_NOTE_FOLDER) list the notes shared with the
     * account for writing together; their search (after a keyword that finds nothing) lists those the keyword finds.
     */
    @Test
    public void cooperativeNotesAreListedAndSearched() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000007",
                "puid", "p7", "title", "Group essay", "content", "<p>drafting</p>", "cooperators", "u1,p8"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000008",
                "puid", "u1", "title", "Lab report", "content", "<p>titration</p>", "cooperators", "p7"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000009",
                "puid", "u1", "title", "Diary", "content", "<p>mine only</p>"));
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new app.note.protocol.OpenCooperateNoteFolderProtocol(page, null).execute("{}");
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        NoteBookResultFragment notes = (NoteBookResultFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> names(notes.items).size() == 2);
        assertTrue(names(notes.items).containsAll(Arrays.asList("Group essay", "Lab report")));

        notes.searchBar.performClick();
        NoteCooperateSearchActivity search = Robolectric.buildActivity(NoteCooperateSearchActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        NoteBookResultFragment results = (NoteBookResultFragment) search.searchHandler;
        ((EditText) search.findViewById(R.id.et_keyword)).setText("poetry");
        await(() -> names(results.items).isEmpty());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("titration");
        await(() -> names(results.items).equals(Arrays.asList("Lab report")));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * The draft box: a device draft holding a video taken on the phone is sent once the video is uploaded, carrying the
     * uploaded video (the draft is updated with it, not a note of that id).
     */
    @Test
    public void draftWithAVideoIsSentWithTheUploadedVideo() throws Exception {
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[4096]);
        com.elnoren.mobile.attachment.Attachment video = new com.elnoren.mobile.attachment.Attachment();
        video.setAttachmentType(29);
        com.elnoren.mobile.attachment.model.AttVideo file = new com.elnoren.mobile.attachment.model.AttVideo();
        file.setFile_path(clip.getPath());
        file.setFileTitle("trip.mp4");
        video.setAtt_video(file);
        com.elnoren.mobile.note.Note mine = new com.elnoren.mobile.note.Note();
        mine.setCid("d-video");
        mine.setTitle("Field trip");
        mine.setContent("<p>the river</p>");
        mine.setEditStatus(5);
        mine.setUserId("u1");
        mine.setAttachment(new ArrayList<>(Arrays.asList(video)));
        app.note.store.NoteDraftDao.getInstance(RuntimeEnvironment.getApplication()).saveDraft(mine);
        NoteBook draftBox = new NoteBook();
        draftBox.setCid("-2");
        Bundle args = new Bundle();
        args.putParcelable("noteBook", draftBox);
        NoteListFragment box = open(args);

        box.listView.startRefresh();
        await(() -> StandinServer.store().table("noteDrafts").findOne("noteCid", "d-video") != null);
        Object uploaded = StandinServer.store().table("cloudFiles").all().get(0).get("objectId");
        String attachment = Json.write(StandinServer.store().table("noteDrafts").findOne("noteCid", "d-video").get("attachment"));
        assertTrue(attachment, attachment.contains(String.valueOf(uploaded)));
        assertFalse(attachment, attachment.contains(clip.getPath()));
    }

    /**
     * The draft box: a pull sends the device's unsent draft to the draft server and lists the server's; "clear" empties
     * it on the server too, so the next pull brings nothing back.
     */
    @Test
    public void draftBoxSendsItsDraftsAndIsCleared() throws Exception {
        StandinServer.store().table("noteDrafts").insert(Json.obj("puid", "u1", "cid", "d-uuid-1", "noteCid", "d-local-1",
                "title", "From the web", "content", "<p>typed elsewhere</p>", "deleted", 0, "updateTime", 1000L));
        com.elnoren.mobile.note.Note mine = new com.elnoren.mobile.note.Note();
        mine.setCid("d-local-2");
        mine.setTitle("On the bus");
        mine.setContent("<p>half a thought</p>");
        mine.setEditStatus(5);
        mine.setUserId("u1");
        app.note.store.NoteDraftDao.getInstance(RuntimeEnvironment.getApplication()).saveDraft(mine);
        NoteBook draftBox = new NoteBook();
        draftBox.setCid("-2");
        Bundle args = new Bundle();
        args.putParcelable("noteBook", draftBox);
        NoteListFragment box = open(args);

        box.listView.startRefresh();
        await(() -> StandinServer.store().table("noteDrafts").findOne("noteCid", "d-local-2") != null);
        assertEquals("On the bus", StandinServer.store().table("noteDrafts").findOne("noteCid", "d-local-2").get("title"));
        box.listView.startRefresh();
        await(() -> names(box.dataList).containsAll(Arrays.asList("From the web", "On the bus")));

        box.rightAction2.performClick();
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> box.dataList.isEmpty());
        assertEquals(2, StandinServer.store().table("noteDrafts").where(d -> Integer.valueOf(1).equals(d.get("deleted"))).size());
        // a pull while the last one still merges is dropped (NoteDraftSync.syncing), so the user pulls after it
        await(() -> !app.attachment.popup.NoteDraftSync.getInstance(RuntimeEnvironment.getApplication()).syncing);
        box.listView.startRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // the dao is static, so it may also hold drafts an earlier test left
        await(() -> app.note.store.NoteDraftDao.getInstance(RuntimeEnvironment.getApplication()).listByEditStatus(5).stream()
                .noneMatch(n -> "d-local-2".equals(n.getCid())));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** A note the editor kept as a draft is offered when the note list opens; "go on" opens it in the editor. */
    @Test
    public void aDraftKeptByTheEditorIsOfferedWhenTheListOpens() throws Exception {
        com.elnoren.mobile.note.Note kept = new com.elnoren.mobile.note.Note();
        kept.setCid("d-kept-1");
        kept.setTitle("Half done");
        kept.setContent("<p>to be</p>");
        kept.setEditStatus(5);
        kept.setIsNormalSave(1);
        kept.setUserId("u1");
        app.note.store.NoteDraftDao.getInstance(RuntimeEnvironment.getApplication()).saveDraft(kept);
        NoteListFragment list = open(new Bundle());

        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.elnoren.core.widget.CustomerDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        Intent editor = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.note.ui.CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("d-kept-1", editor.getStringExtra("noteId"));
    }

    /** Two unsent drafts: the second waits while the first is pushed, then is sent too. */
    @Test
    public void draftBoxSendsEveryUnsentDraft() throws Exception {
        for (String cid : Arrays.asList("d-two-1", "d-two-2")) {
            com.elnoren.mobile.note.Note mine = new com.elnoren.mobile.note.Note();
            mine.setCid(cid);
            mine.setTitle("Draft " + cid);
            mine.setContent("<p>words</p>");
            mine.setEditStatus(5);
            mine.setUserId("u1");
            app.note.store.NoteDraftDao.getInstance(RuntimeEnvironment.getApplication()).saveDraft(mine);
        }
        NoteBook draftBox = new NoteBook();
        draftBox.setCid("-2");
        Bundle args = new Bundle();
        args.putParcelable("noteBook", draftBox);
        NoteListFragment box = open(args);

        box.listView.startRefresh();
        await(() -> StandinServer.store().table("noteDrafts").findOne("noteCid", "d-two-1") != null
                && StandinServer.store().table("noteDrafts").findOne("noteCid", "d-two-2") != null);
    }

    /**
     * A new notebook shared with a person keeps that person in a users group on the server; the notebook's edit (the
     * list's swipe "edit") lists the group's people again.
     */
    @Test
    public void aNotebookSharedWithAPersonListsThemWhenEdited() throws Exception {
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "p5", "uid", "p5", "name", "Wang Fang"));
        NoteListFragment list = open(new Bundle());
        list.createNoteBook();
        Intent started = shadowOf(list.getActivity()).getNextStartedActivityForResult().intent;
        NoteBookEditActivity editor = Robolectric.buildActivity(NoteBookEditActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.editName)).setText("Study group");
        NoteEditFragment form = (NoteEditFragment) editor.getSupportFragmentManager().getFragments().get(0);
        form.statusRadioGroup.check(R.id.rb_share_note);
        com.elnoren.study.contacts.ContactPersonInfo wang = new com.elnoren.study.contacts.ContactPersonInfo();
        wang.setPuid("p5");
        wang.setName("Wang Fang");
        form.onActivityResult(NoteEditFragment.REQUEST_SELECT_SHARE, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("isFromGroup", 3).putParcelableArrayListExtra("selectedItems", new ArrayList<>(Arrays.asList(wang))));
        form.rightButton.performClick();
        await(() -> StandinServer.store().table("notebooks").findOne("name", "Study group") != null);
        assertEquals("p5", StandinServer.store().table("usersGroups").all().get(0).get("puids"));

        NoteBook kept = null;
        for (NoteBook book : NoteBookDao.getInstance(RuntimeEnvironment.getApplication()).listBooks(false)) {
            kept = "Study group".equals(book.getName()) ? book : kept;
        }
        assertEquals(String.valueOf(StandinServer.store().table("usersGroups").all().get(0).get("id")), kept.getUsersGroupId());
        // back in the list (the editor's result), the notebook's row, swiped: its Edit
        shadowOf(list.getActivity()).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        View[] row = new View[1];
        await(() -> (row[0] = SharedNoteFeedJobTest.row(list.listView, "Study group")) != null);
        com.elnoren.mobile.note.widget.NoteBookItem item = (com.elnoren.mobile.note.widget.NoteBookItem) row[0];
        assertEquals(View.VISIBLE, item.editButton.getVisibility());
        item.editButton.performClick();
        NoteBookEditActivity again = Robolectric.buildActivity(NoteBookEditActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        NoteEditFragment edit = (NoteEditFragment) again.getSupportFragmentManager().getFragments().get(0);
        await(() -> edit.selectedPersons.size() == 1 && "Wang Fang".equals(edit.selectedPersons.get(0).getName()));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * A page's note actions on the account's fixed notebook (type 3, the resume): CLIENT_OPEN_NOTE_FOLDER_BYTYPE opens
     * it, CLIENT_WRITE_NOTE_COMMON opens the editor in it, CLIENT_WEBPAGE_INFOLDER hands the page its notes.
     */
    @Test
    public void aPagesNoteActionsFindTheFixedNotebook() throws Exception {
        StandinServer.store().table("notebooks").insert(Json.obj("cid", "nb-resume", "puid", "u1", "name", "My resume",
                "noteBookType", 3, "version", 1));
        StandinServer.store().table("notes").insert(Json.obj("cid", "c0ffee00-0000-0000-0000-000000000020", "puid", "u1",
                "title", "CV 2026", "notebookCid", "nb-resume", "url", "https://notes.example/share/cv", "version", 1));
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        app.lifecycle.AppManager.initialize(RuntimeEnvironment.getApplication(), new app.lifecycle.AppInfo2.Builder().build());
        com.elnoren.mobile.webapp.WebViewerParams params = new com.elnoren.mobile.webapp.WebViewerParams();
        params.setUrl("https://apps.example/portfolio.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class).putExtra("webViewerParams", params));
        com.elnoren.mobile.webapp.ui.WebAppViewerActivity viewer = Robolectric.buildActivity(
                com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = viewer.fragment.getRootView().findViewById(R.id.webView);
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment.JsInterfaceBridge page = (com.elnoren.mobile.webapp.ui.WebAppViewerFragment.JsInterfaceBridge)
                shadowOf(web).getJavascriptInterface(com.elnoren.mobile.webapp.ui.WebAppViewerFragment.JS_BRIDGE_NAME);

        page.postNotification("CLIENT_OPEN_NOTE_FOLDER_BYTYPE", "{\"type\":3}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals("nb-resume", ((NoteBook) shadowOf(viewer).getNextStartedActivity().getParcelableExtra("noteBook")).getCid());
        page.postNotification("CLIENT_WRITE_NOTE_COMMON", "{\"type\":3,\"tag\":\"nb-resume\"}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(com.elnoren.mobile.note.ui.CreateNoteActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        page.postNotification("CLIENT_WEBPAGE_INFOLDER", "{\"folderid\":\"notebook_nb-resume\"}");
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("CV 2026"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * A note deleted from the list (long press, Delete) and one deleted in the batch editor are sent to the server,
     * which keeps them in the recycle bin (the list's "-3" entry); one is put back (the next sync brings it into the
     * list again), the other deleted for good.
     */
    @Test
    public void recycleBinRestoresANoteAndDeletesOneForGood() throws Exception {
        for (String[] n : new String[][]{{"c0ffee00-0000-0000-0000-000000000010", "Old essay"},
                {"c0ffee00-0000-0000-0000-000000000011", "Scratch"}}) {
            StandinServer.store().table("notes").insert(Json.obj("cid", n[0], "puid", "u1", "title", n[1],
                    "content", "<p>gone</p>", "version", 3));
        }
        NoteListFragment deleting = open(new Bundle());
        View[] essay = new View[1];
        await(() -> (essay[0] = SharedNoteFeedJobTest.row(deleting.listView, "Old essay")) != null);
        int at = deleting.listView.getPositionForView(essay[0]);
        deleting.listView.getOnItemLongClickListener().onItemLongClick(deleting.listView, essay[0], at, at);  // a long press
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> StandinServer.store().table("recycleBin").findOne("title", "Old essay") != null);

        deleting.rightAction2.performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("批量编辑".contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        FragmentContainerActivity editing = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(deleting.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        NoteBatchEditFragment batch = (NoteBatchEditFragment) editing.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        View[] scratch = new View[1];
        await(() -> (scratch[0] = SharedNoteFeedJobTest.row(batch.listView, "Scratch")) != null);
        int position = batch.listView.getPositionForView(scratch[0]);
        batch.listView.performItemClick(scratch[0], position, position);
        batch.deleteView.performClick();
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> StandinServer.store().table("recycleBin").findOne("title", "Scratch") != null);

        NoteListFragment list = open(new Bundle());
        NoteBook[] bin = new NoteBook[1];
        await(() -> (bin[0] = (NoteBook) list.dataList.stream().filter(p -> p instanceof NoteBook
                && "-3".equals(((NoteBook) p).getCid())).findFirst().orElse(null)) != null);
        int binAt = 0;
        while (list.listView.getItemAtPosition(binAt) != bin[0]) {
            binAt++;
        }
        list.listView.performItemClick(null, binAt, binAt);  // a tap on the recycle bin's row
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        RecycleBinFragment recycled = (RecycleBinFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> recycled.items.size() == 2);

        for (String[] step : new String[][]{{"Old essay", "restore"}, {"Scratch", "delete"}}) {
            for (int i = 0; i < recycled.listView.getCount(); i++) {
                Object row = recycled.listView.getItemAtPosition(i);
                if (row instanceof com.elnoren.mobile.note.bean.RecycleBean && step[0].equals(((com.elnoren.mobile.note.bean.RecycleBean) row).getTitle())) {
                    recycled.listView.performItemClick(null, i, i);
                }
            }
            com.elnoren.core.widget.CustomerDialog dialog = (com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ("restore".equals(step[1]) ? dialog.confirmButton : dialog.cancelButton).performClick();
            await(() -> recycled.items.stream().noneMatch(b -> step[0].equals(b.getTitle())));
        }
        assertEquals(0, StandinServer.store().table("recycleBin").size());
        assertEquals(null, StandinServer.store().table("notes").findOne("title", "Scratch"));
        NoteListFragment again = open(new Bundle());
        await(() -> names(again.dataList).contains("Old essay"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /**
     * The Notes list asks for the note editor's newest plug-in; its zip (the page and the md5 list) is downloaded,
     * checked and installed, and a new note's editor then loads the installed page.
     */
    @Test
    public void theListInstallsTheEditorPluginWhichANewNoteLoads() throws Exception {
        app.editor.html.EditorUpdateManager.instance = null; // it would still hold an earlier test's folders
        String html = "<html><body><div id=\"editor\" contenteditable=\"true\"></div></body></html>";
        Object plugin = StandinServer.store().table("editorPlugins").insert(Json.obj("type", 1, "version", 400)).get("id");
        StandinServer.store().table("editorPluginFiles").insert(Json.obj("pluginId", plugin, "name", "editor.html", "content", html));
        NoteListFragment list = open(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list's check waits a second
        await(() -> app.util2.SharedPrefs.getInt(list.getActivity(), app.editor.html.EditorUpdateManager.VERSION_KEY, 0) == 400);
        app.resources.DownloadManager downloads = app.resources.DownloadManager.getInstance(list.getActivity());
        downloads.getTasks().stream().filter(t -> "tempEditor.zip".equals(t.getFileName())).forEach(downloads::removeTask); // static: out of later tests' lists
        java.io.File page = new java.io.File(list.getActivity().getFilesDir(), "htmlEditor/editor.html");
        assertEquals(html, new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8"));

        list.createNote();
        com.elnoren.mobile.note.ui.CreateNoteActivity screen = Robolectric.buildActivity(com.elnoren.mobile.note.ui.CreateNoteActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.net.Uri.fromFile(page).toString(),
                shadowOf(screen.editorFragment.editorFragment.editorWebView).getLastLoadedUrl());
    }

    /** A plug-in holding an empty file (an empty stylesheet) is checked and installed too. */
    @Test
    public void aPluginWithAnEmptyFileInstalls() throws Exception {
        app.editor.html.EditorUpdateManager.instance = null;
        Object plugin = StandinServer.store().table("editorPlugins").insert(Json.obj("type", 1, "version", 401)).get("id");
        StandinServer.store().table("editorPluginFiles").insert(Json.obj("pluginId", plugin, "name", "editor.html", "content", "<html></html>"));
        StandinServer.store().table("editorPluginFiles").insert(Json.obj("pluginId", plugin, "name", "blank.css", "content", ""));
        NoteListFragment list = open(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> app.util2.SharedPrefs.getInt(list.getActivity(), app.editor.html.EditorUpdateManager.VERSION_KEY, 0) == 401);
        app.resources.DownloadManager downloads = app.resources.DownloadManager.getInstance(list.getActivity());
        downloads.getTasks().stream().filter(t -> "tempEditor.zip".equals(t.getFileName())).forEach(downloads::removeTask);
        assertTrue(new java.io.File(list.getActivity().getFilesDir(), "htmlEditor/blank.css").isFile());
    }
}
