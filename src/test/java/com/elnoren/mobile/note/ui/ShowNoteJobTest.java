package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.study.account.AccountManager;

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
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J20: a note shared in a chat opens from its attachment (AttachmentOpener.openNote): the server's note is shown,
 * a tap on praise is kept by the server (a second tap takes it back), and the opener learns that the note changed.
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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u1", "uid", "u1", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "u1"));
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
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
        await(() -> screen.noteFragment.getNoteInfo() != null);
        return screen;
    }

    private static void tapPraise(ShowNoteActivity screen) {
        RecyclerView list = screen.noteFragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(R.id.btnPraise).performClick();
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
        StandinServer.store().table("notePraises").insert(Json.obj("cid", "n-78", "puid", "u1"));
        ShowNoteActivity screen = openShared("n-78");
        assertEquals(1, screen.noteFragment.getNoteInfo().getIsPraise());

        tapPraise(screen);
        await(() -> screen.noteFragment.getNoteInfo().getIsPraise() == 0);

        assertEquals(0, screen.noteFragment.getNoteInfo().getPraise_count());
        assertEquals(0, StandinServer.store().table("notePraises").find("cid", "n-78").size());
    }
}
