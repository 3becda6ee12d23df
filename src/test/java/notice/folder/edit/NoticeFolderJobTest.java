package notice.folder.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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

import app.base.AppContext;
import app.base2.Codes;
import app.contacts.select2.NoticeSyncTask;
import notice.db.NoticeOperDao;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J23: the inbox (opened from the Msg tab) lists the account's folders and notices; a folder's edit opens the folder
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
