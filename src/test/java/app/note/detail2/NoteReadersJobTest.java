package app.note.detail2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.ResourceScreens;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.attachment.AttachmentOpener;
import standin.server.Json;
import standin.server.StandinServer;

/** A note page's read count shows the note's readers kept by the server; tapped, it lists them and their number. */
@RunWith(RobolectricTestRunner.class)
public class NoteReadersJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("17");
        account.setPuid("17");
        AccountManager.getInstance().completeLogin(account);
    }

    @Test
    public void theReadersOfANoteAreListed() throws Exception {
        StandinServer.store().table("noteReads").insert(Json.obj("cid", "note-9", "uid", "31", "puid", "31", "name", "Lena Park"));
        StandinServer.store().table("noteReads").insert(Json.obj("cid", "note-9", "uid", "32", "puid", "32", "name", "Omar Reyes"));
        StandinServer.store().table("noteReads").insert(Json.obj("cid", "note-3", "uid", "33", "puid", "33", "name", "Ivo Stern"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "note-9", "puid", "u2", "title", "Field trip"));
        // the note shared in a chat, opened from its card: its header's read count opens the readers
        ShowNoteActivity note = openShared("note-9");
        await(() -> readCount(note) != null && readCount(note).getText().toString().endsWith("2"));
        readCount(note).performClick();
        Intent opened = shadowOf(note).getNextStartedActivity();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().visible().get();
        ReadUserFragment readers = (ReadUserFragment) screen.getSupportFragmentManager().getFragments().get(0);

        ResourceScreens.awaitShown(() -> ResourceScreens.row(readers.listView, "Lena Park") != null
                && ResourceScreens.row(readers.listView, "Omar Reyes") != null);
        assertEquals(2, readers.readCount);
        assertEquals(null, ResourceScreens.row(readers.listView, "Ivo Stern"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The note header names the people who liked the note; tapped, the row lists them. */
    @Test
    public void thePraisersOfANoteAreListed() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "41", "uid", "41", "name", "Mia Chen"));
        StandinServer.store().table("accounts").insert(Json.obj("puid", "42", "uid", "42", "name", "Tom Berg"));
        StandinServer.store().table("notePraises").insert(Json.obj("cid", "note-9", "puid", "41"));
        StandinServer.store().table("notePraises").insert(Json.obj("cid", "note-9", "puid", "42"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "note-9", "puid", "u2", "title", "Field trip", "praise_count", 2));
        ShowNoteActivity note = openShared("note-9");
        await(() -> header(note, R.id.tvPraiseUser) != null
                && ((TextView) header(note, R.id.tvPraiseUser)).getText().toString().contains("Tom Berg"));
        header(note, R.id.llPraiseUser).performClick();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(note).getNextStartedActivity()).setup().visible().get();
        PraiseUserFragment praisers = (PraiseUserFragment) screen.getSupportFragmentManager().getFragments().get(0);

        ResourceScreens.awaitShown(() -> ResourceScreens.row(praisers.listView, "Mia Chen") != null
                && ResourceScreens.row(praisers.listView, "Tom Berg") != null);
        assertEquals(2, praisers.praiseCount);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The note header's read count, once the note's list lays it out. */
    private static TextView readCount(ShowNoteActivity screen) {
        return (TextView) header(screen, R.id.tv_read_count);
    }

    /** The note shared in a chat, opened from its card (AttachmentOpener.openNote). */
    static ShowNoteActivity openShared(String cid) {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttNote shared = new AttNote();
        shared.setCid(cid);
        Attachment attachment = new Attachment();
        attachment.setAtt_note(shared);
        AttachmentOpener.openNote(chat, attachment);
        return Robolectric.buildActivity(ShowNoteActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** The note's list, laid out whole. */
    static RecyclerView laidOut(ShowNoteActivity screen) {
        RecyclerView list = screen.noteFragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** A view of the note header, once the note's list lays it out. */
    private static View header(ShowNoteActivity screen, int id) {
        RecyclerView list = laidOut(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
