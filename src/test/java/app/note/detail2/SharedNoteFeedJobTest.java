package app.note.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShareNoteSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.FragmentTabHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.base.AppContext;
import app.lifecycle.FragmentLauncher;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The hub's Notes tab lists the notes shared by the people the account follows, with their pictures; a note's notebook opens the
 * shared notebook's notes; the block list lists the people blocked and unblocks them, and the groups blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedNoteFeedJobTest {

    private String me;
    private ActivityController<MainTabActivity> hubController;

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
        TestSession.signIn("13800000121");
        me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "f1", "uid", "f1", "name", "Fay"));
        StandinServer.store().table("notebooks").insert(Json.obj("cid", "b-1", "puid", "f1", "name", "Trips", "openedState", 1));
        String peak = "https://pan.example/standin/blob/" + StandinServer.store().putBlob(new byte[1], "peak.jpg", "image/jpeg") + "/peak.jpg";
        String lake = "https://pan.example/standin/blob/" + StandinServer.store().putBlob(new byte[1], "lake.jpg", "image/jpeg") + "/lake.jpg";
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-1", "puid", "f1", "notebookCid", "b-1",
                "title", "Hiking plan", "content", "<p>meet at nine</p>", "deleted", 0, // its pictures as the note's upload sent them
                "files_url", Json.write(Json.obj("c-peak", peak, "c-lake", lake))));
    }

    /** The hub counts its running instances in a static: each test's hub is closed again. */
    @After
    public void closeHub() {
        if (hubController != null) {
            hubController.pause().stop().destroy();
            hubController = null;
        }
    }

    private MainTabActivity openNotesTab(String title) throws Exception {
        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        ((FragmentTabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabActivity.TAB_NOTE);
        await(() -> feed(hub) != null && row(feed(hub).listView, title) != null);
        return hub;
    }

    private static ShareDynamicListFragment feed(MainTabActivity hub) {
        HomeTabFragment tab = (HomeTabFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        return tab == null || tab.dynamicFragment == null || tab.dynamicFragment.listView == null ? null : tab.dynamicFragment;
    }

    @Test
    public void notesTabListsTheNotesSharedByThoseFollowed() throws Exception {
        StandinServer.store().table("follows").insert(Json.obj("puid", me, "followedPuid", "f1"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-2", "puid", "f1", "title", "Diary", "content", "x", "deleted", 0));
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "s1", "uid", "s1", "name", "Sam"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-3", "puid", "s1", "notebookCid", "b-1",
                "title", "Not followed", "content", "y", "deleted", 0));

        MainTabActivity hub = openNotesTab("Hiking plan");
        assertNotNull(row(feed(hub).listView, "meet at nine"));
        ViewGroup pictures = row(feed(hub).listView, "Hiking plan").findViewById(R.id.vg_images);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getChildCount()); // the note's two pictures
        assertNull(row(feed(hub).listView, "Diary"));
        assertNull(row(feed(hub).listView, "Not followed"));
        assertEquals(1, feed(hub).dataList.size());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aNotesNotebookOpensTheSharedNotebook() throws Exception {
        StandinServer.store().table("follows").insert(Json.obj("puid", me, "followedPuid", "f1"));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-4", "puid", "f1", "notebookCid", "b-1",
                "title", "Packing list", "content", "boots", "deleted", 0, "updateTime", 1L));
        MainTabActivity hub = openNotesTab("Hiking plan");
        row(feed(hub).listView, "Hiking plan").findViewById(R.id.ll_Note_Topic).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShareNoteListActivity.class.getName(), started.getComponent().getClassName());

        ShareNoteListActivity book = Robolectric.buildActivity(ShareNoteListActivity.class, started).setup().get();
        ListView list = book.findViewById(R.id.listView);
        await(() -> row(list, "Packing list") != null && row(list, "Hiking plan") != null);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void noteSearchListsOnlyTheNotesOfTheKeyword() throws Exception {
        StandinServer.store().table("notebooks").insert(Json.obj("cid", "b-2", "puid", me, "name", "Mine", "openedState", 1));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-5", "puid", me, "notebookCid", "b-2",
                "title", "Alpine route", "content", "ridge", "deleted", 0));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n-6", "puid", me, "notebookCid", "b-2",
                "title", "Packing list", "content", "boots", "deleted", 0));
        ShareNoteSearchActivity search = Robolectric.buildActivity(ShareNoteSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.listView);
        await(() -> row(list, "Alpine route") != null && row(list, "Packing list") != null);

        ((EditText) search.findViewById(R.id.et_keyword)).setText("Alpine");
        await(() -> row(list, "Alpine route") != null && row(list, "Packing list") == null);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void blockListUnblocksAPerson() throws Exception {
        StandinServer.store().table("shieldingUsers").insert(Json.obj("puid", me, "shieldUserPuid", "f1"));
        StandinServer.store().table("shieldedGroups").insert(Json.obj("puid", me, "name", "Chess club", "bbsid", "b301"));
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentLauncher.startFragment(caller, ShieldTabFragment.class, new Bundle());
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ShieldTabFragment tabs = (ShieldTabFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> tabs.peopleFragment != null && BlockedContactListFragment.getListView(tabs.peopleFragment) != null
                && row(BlockedContactListFragment.getListView(tabs.peopleFragment), "Fay") != null);

        View fay = row(BlockedContactListFragment.getListView(tabs.peopleFragment), "Fay");
        fay.findViewById(R.id.tv_attention).performClick();
        await(() -> StandinServer.store().table("shieldingUsers").size() == 0);
        await(() -> row(BlockedContactListFragment.getListView(tabs.peopleFragment), "Fay") == null);
        tabs.tabGroup.check(com.fanzhou.R.id.rb_tab02); // the groups tab lists the groups blocked
        await(() -> tabs.groupFragment != null && tabs.groupFragment.listView != null
                && row(tabs.groupFragment.listView, "Chess club") != null);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The laid-out row (height &gt; 0) of the list that shows the text, or null. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getHeight() > 0 && child.isShown() && hasText(child, text)) {
                return child;
            }
        }
        return null;
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
