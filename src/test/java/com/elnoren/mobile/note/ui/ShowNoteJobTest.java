package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.attachment.AttachmentOpener;
import app.base.AppContext;
import app.note.store.NoteStore;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A note shared in a chat opens from its attachment (AttachmentOpener.openNote): the server's note is shown,
 * a tap on praise is kept by the server (a second tap takes it back), and the opener learns that the note changed;
 * its replies show under the reply bar and its order button turns them round; the reply bar opens the reply editor,
 * whose sent reply is kept and listed; one's own note opens in the editor from its edit button.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNoteJobTest {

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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "101", "uid", "101", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "101"));
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("101");
        AccountManager.getInstance().getCurrentAccount().setPuid("101");
    }

    private static ShowNoteActivity openShared(String cid) throws Exception {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttNote shared = new AttNote();
        shared.setCid(cid);
        Attachment attachment = new Attachment();
        attachment.setAtt_note(shared);
        AttachmentOpener.openNote(chat, attachment);
        Intent started = shadowOf(chat).getNextStartedActivity();
        ShowNoteActivity screen = Robolectric.buildActivity(ShowNoteActivity.class, started).setup().get();
        // the note is shown and its replies have answered (their order button shows): none comes after the test
        await(() -> screen.noteFragment.getNoteInfo() != null && find(screen, R.id.btnReplyOrder).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void tapPraise(ShowNoteActivity screen) {
        tapHeader(screen, R.id.btnPraise);
    }

    private static void tapHeader(ShowNoteActivity screen, int id) {
        find(screen, id).performClick();
    }

    /** The view of the given id in the first row of the note's list that has one. */
    private static View find(ShowNoteActivity screen, int id) {
        RecyclerView list = screen.noteFragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static String firstReply(ShowNoteActivity screen) {
        for (Object item : screen.noteFragment.items) {
            if (item instanceof TopicReply) {
                return ((TopicReply) item).getContent();
            }
        }
        return null;
    }

    @Test
    public void sharedNoteIsShownAndPraised() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-77", "puid", "u2", "title", "Field trip",
                "content", "Bring boots.", "createrName", "Bo", "createrPuid", "u2", "praise_count", 4));
        ShowNoteActivity screen = openShared("n-77");
        assertEquals("Field trip", screen.noteFragment.getNoteInfo().getTitle());

        tapPraise(screen);
        await(() -> screen.noteFragment.getNoteInfo().getIsPraise() == 1);

        assertEquals(5, screen.noteFragment.getNoteInfo().getPraise_count());
        assertEquals(1, StandinServer.store().table("notePraises").find("cid", "n-77").size());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isUpdate", false));
    }

    /** A note the reader praised before: the tap takes the praise back. */
    @Test
    public void secondTapTakesThePraiseBack() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-78", "puid", "u2", "title", "Lab", "praise_count", 1));
        StandinServer.store().table("notePraises").insert(Json.obj("cid", "n-78", "puid", "101"));
        ShowNoteActivity screen = openShared("n-78");
        assertEquals(1, screen.noteFragment.getNoteInfo().getIsPraise());

        tapPraise(screen);
        await(() -> screen.noteFragment.getNoteInfo().getIsPraise() == 0);

        assertEquals(0, screen.noteFragment.getNoteInfo().getPraise_count());
        assertEquals(0, StandinServer.store().table("notePraises").find("cid", "n-78").size());
    }

    /** A note with two pictures: a tap on the second opens the picture viewer over the note's pictures, at the second. */
    @Test
    public void pictureTapOpensTheViewerAtIt() throws Exception {
        String hill = kept("hill.jpg", 60, 40), lake = kept("lake.jpg", 40, 30);
        String hillCode = "hill-0000-0000-0000-000000000001", lakeCode = "lake-0000-0000-0000-000000000002"; // as the editor names pictures
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-82", "puid", "u2", "title", "Walk",
                "content", "Up " + NoteImage.MARK_PREFIX + hillCode + NoteImage.MARK_SUFFIX + " down " + NoteImage.MARK_PREFIX + lakeCode + NoteImage.MARK_SUFFIX,
                "files_url", Json.write(Json.obj(hillCode, hill, lakeCode, lake))));
        ShowNoteActivity screen = openShared("n-82");
        RecyclerView list = screen.noteFragment.recyclerView;
        find(screen, R.id.ivImage); // lays the list out
        List<View> pictures = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View picture = list.getChildAt(i).findViewById(R.id.ivImage);
            if (picture != null) {
                pictures.add(picture);
            }
        }
        assertEquals(2, pictures.size());
        assertTrue("the picture is laid out to be seen", pictures.get(1).getWidth() > 0 && pictures.get(1).getHeight() > 0);
        pictures.get(1).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the tap opens the picture viewer", opened);
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, opened).setup().get();
        assertEquals(Arrays.asList(hill, lake), viewer.imageUrls);
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }

    /** A picture of that size kept as the stand-in keeps an upload, and the address it serves it from. */
    private static String kept(String name, int width, int height) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return "https://pan.example/standin/blob/" + StandinServer.store().putBlob(jpeg.toByteArray(), name, "image/jpeg") + "/" + name;
    }

    /** The note's replies show newest first; the reply bar's order button shows them oldest first. */
    @Test
    public void repliesTurnRoundWithTheOrderButton() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-80", "puid", "u2", "title", "Quiz"));
        StandinServer.store().table("noteReplies").insert(Json.obj("noteCid", "n-80", "content", "first", "creater_name", "Bo"));
        StandinServer.store().table("noteReplies").insert(Json.obj("noteCid", "n-80", "content", "second", "creater_name", "Cy"));
        ShowNoteActivity screen = openShared("n-80");
        await(() -> "second".equals(firstReply(screen)));

        View order = find(screen, R.id.btnReplyOrder);
        assertEquals(View.VISIBLE, order.getVisibility());
        assertTrue(order.isEnabled());
        order.performClick();
        await(() -> "first".equals(firstReply(screen)));
    }

    /** The reply bar opens the note's reply editor; the reply sent there is kept by the server and listed under the note. */
    @Test
    public void replyFromTheReplyEditorIsListed() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-81", "puid", "u2", "title", "Picnic"));
        ShowNoteActivity screen = openShared("n-81");
        screen.findViewById(R.id.tvReply).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NoteReplyEditorActivity.class.getName(), started.getComponent().getClassName());

        NoteReplyEditorActivity editor = Robolectric.buildActivity(NoteReplyEditorActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Count me in");
        Thread.sleep(600); // the editor ignores a send within 0.5 s of the last tap anywhere (CommonUtils.isFastClick)
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);
        shadowOf(screen).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        await(() -> "Count me in".equals(firstReply(screen)));
        assertEquals(1, StandinServer.store().table("noteReplies").find("noteCid", "n-81").size());
    }

    /** One's own note, opened as the note list opens it: edit opens the editor on it; what the editor saved is shown and reported back. */
    @Test
    public void ownNoteOpensInTheEditor() throws Exception {
        NoteStore store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
        Note note = new Note();
        note.setCid("n-79");
        note.setTitle("Plan");
        note.setContent("<p>first</p>");
        store.saveNoteDirect(note);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-79");
        ShowNoteActivity screen = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().get();
        await(() -> screen.noteFragment.getNoteInfo() != null);

        tapHeader(screen, R.id.tv_edit);
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("n-79", editor.getStringExtra("noteId"));
        assertEquals(-1, editor.getIntExtra("editPos", 0));

        note.setTitle("Plan B");
        store.saveNoteDirect(note);
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent());
        await(() -> "Plan B".equals(screen.noteFragment.getNoteInfo().getTitle()));
        screen.onBackPressed();
        assertTrue(shadowOf(screen).getResultIntent().getBundleExtra("args").getBoolean("isUpdate"));
    }
}
