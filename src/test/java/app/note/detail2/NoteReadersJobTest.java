package app.note.detail2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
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

import app.lifecycle.FragmentLauncher;
import standin.server.Json;
import standin.server.StandinServer;

/** Issue 66: a note's read count, tapped, lists the note's readers and their number from the server. */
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
        // as the note page's read count (NoteHeaderHolder) opens it
        Activity note = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("noteId", "note-9");
        bundle.putInt("readCount", 1);
        FragmentLauncher.startFragment(note, ReadUserFragment.class, bundle);
        Intent opened = shadowOf(note).getNextStartedActivity();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().visible().get();
        ReadUserFragment readers = (ReadUserFragment) screen.getSupportFragmentManager().getFragments().get(0);

        ResourceScreens.awaitShown(() -> ResourceScreens.row(readers.listView, "Lena Park") != null
                && ResourceScreens.row(readers.listView, "Omar Reyes") != null);
        assertEquals(2, readers.readCount);
        assertEquals(null, ResourceScreens.row(readers.listView, "Ivo Stern"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
