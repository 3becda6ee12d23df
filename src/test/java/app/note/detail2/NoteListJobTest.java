package app.note.detail2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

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
import app.note.store.NoteStore;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J19: the Me tab's note list counts the account's cloud notes not yet on the device; a few (up to 20) are synced at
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
    public void signIn() {
        StandinServer.store().clear();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u1", "uid", "u1", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "u1"));
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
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
            names.add(row instanceof NoteBook ? ((NoteBook) row).getName() : ((com.elnoren.mobile.note.NoteInfo) row).getTitle());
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
}
