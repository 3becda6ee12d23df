package app.note.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static standin.TestSession.await;


import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.base.AppContext;
import app.core.task.TaskCallback;
import app.note.store.NoteStore;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/** The note sync's merge rules: what the server deleted goes locally; a local edit not yet sent is pushed and wins. */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncRulesTest {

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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u1", "uid", "u1", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "u1"));
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
    }

    private static Note note(String cid, String content) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(cid);
        note.setContent(content);
        note.setVersion(1);
        return note;
    }

    @Test
    public void serverDeletionsGoAndUnsentLocalEditsStay() throws Exception {
        NoteStore store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveNoteDirect(note("d0000000-0000-0000-0000-000000000001", "old"));
        Note edited = note("e0000000-0000-0000-0000-000000000002", "mine");
        edited.setEditStatus(1);
        store.upsertNote(edited);
        StandinServer.store().table("notes").insert(Json.obj("cid", "d0000000-0000-0000-0000-000000000001", "puid", "u1",
                "version", 2, "deleted", 1));
        StandinServer.store().table("notes").insert(Json.obj("cid", "e0000000-0000-0000-0000-000000000002", "puid", "u1",
                "title", "e0000000-0000-0000-0000-000000000002", "content", "theirs", "version", 5));

        NoteSyncLoader2.instance = null;  // an earlier test's sync, whose end that test's main looper never ran, stays "syncing"
        NoteSyncLoader2 sync = NoteSyncLoader2.getInstance(RuntimeEnvironment.getApplication());
        AtomicReference<Object> done = new AtomicReference<>();
        sync.syncNotes(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                done.set(result);
            }
        });
        await(() -> done.get() != null);

        assertNotNull(done.get());
        assertNull(store.getNote("d0000000-0000-0000-0000-000000000001"));
        assertEquals("mine", store.getNote("e0000000-0000-0000-0000-000000000002").getContent());
        assertEquals("mine", StandinServer.store().table("notes").findOne("cid", "e0000000-0000-0000-0000-000000000002").get("content"));
    }

    /** An unsent note whose voice attachment lost its voice object is still sent; the sync does not stop at it. */
    @Test
    public void aNoteWhoseVoiceAttachmentHasNoVoiceIsStillSent() throws Exception {
        Note voiceless = note("f0000000-0000-0000-0000-000000000003", "said aloud");
        voiceless.setEditStatus(1);
        voiceless.setAttachments("[{\"attachmentType\":26}]");
        NoteStore.getInstance(RuntimeEnvironment.getApplication()).upsertNote(voiceless);

        NoteSyncLoader2.instance = null;
        AtomicReference<Object> done = new AtomicReference<>();
        NoteSyncLoader2.getInstance(RuntimeEnvironment.getApplication()).syncNotes(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                done.set(result);
            }
        });
        await(() -> done.get() != null);

        assertNotNull(StandinServer.store().table("notes").findOne("cid", "f0000000-0000-0000-0000-000000000003"));
        assertEquals("said aloud", StandinServer.store().table("notes").findOne("cid", "f0000000-0000-0000-0000-000000000003").get("content"));
    }
}
