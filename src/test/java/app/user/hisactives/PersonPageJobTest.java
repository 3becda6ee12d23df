package app.user.hisactives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceFolderEditorActivity;
import com.elnoren.mobile.resource.ResourceScreens;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.course.list.CollectionManager;
import app.course.list.ResourceListFragment;
import app.groupaction.SelfActionFragment;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A person's page (UserInfoActivity, as an avatar opens it): a friend's shared collection opens, his groups list;
 * on one's own page the actions list one's topics, the notes show their praise and read figures, and a collected
 * folder is renamed from "my collection".
 */
@RunWith(RobolectricTestRunner.class)
public class PersonPageJobTest {

    private FragmentActivity list;
    private String me;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        list = TestSession.signIn("13800000005");
        me = AccountManager.getInstance().getAccount().getPuid();
    }

    @Test
    public void aFriendsPageOpensHisSharedCollectionAndHisGroups() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "5002", "uid", "5002", "name", "Wang Fang", "sex", 1));
        StandinServer.store().table("follows").insert(Json.obj("puid", "5002", "followedPuid", me));
        StandinServer.store().table("follows").insert(Json.obj("puid", me, "followedPuid", "5002"));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "5002", "cataid", "100000017", "key", "77",
                "cfid", -1, "content", Json.obj("cfid", 77, "folderName", "Maps", "shareType", 0)));
        Object hiking = StandinServer.store().table("groups").insert(Json.obj("name", "Hiking", "bbsid", "b1")).get("id");
        StandinServer.store().table("groups").insert(Json.obj("name", "Chess", "bbsid", "b2"));
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", hiking, "puid", "5002"));
        UserHisActivesFragment page = open("5002");
        await(() -> page.followerState != UserHisActivesFragment.FOLLOW_NONE);

        click(page, UserHisActivesFragment.HIS_SUBSCRIP);
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(page.getActivity()).getNextStartedActivity()) != null);
        Intent collection = started[0];
        assertEquals("5002", collection.getBundleExtra("data").getString("uid"));

        click(page, UserHisActivesFragment.ADDED_GROUP);
        UserGroupListFragment groups = (UserGroupListFragment) opened(shadowOf(page.getActivity()).getNextStartedActivity());
        await(() -> !groups.groups.isEmpty());
        assertEquals(1, groups.groups.size());
        assertEquals("Hiking", groups.groups.get(0).getName());
    }

    /** Tapping "join" on one of his groups asks to join it, never to quit it. */
    @Test
    public void joiningOneOfHisGroupsDoesNotQuitIt() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "5002", "uid", "5002", "name", "Wang Fang", "sex", 1));
        Object hiking = StandinServer.store().table("groups").insert(Json.obj("name", "Hiking", "bbsid", "b1")).get("id");
        StandinServer.store().table("groupMembers").insert(Json.obj("groupId", hiking, "puid", "5002"));
        UserHisActivesFragment page = open("5002");
        click(page, UserHisActivesFragment.ADDED_GROUP);
        UserGroupListFragment groups = (UserGroupListFragment) opened(shadowOf(page.getActivity()).getNextStartedActivity());
        await(() -> !groups.groups.isEmpty());
        RecyclerView rows = groups.recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        int toasts = ShadowToast.shownToastCount();
        rows.getLayoutManager().findViewByPosition(groups.adapter.getHeaderCount()).findViewById(R.id.tv_addedStatus).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(StandinServer.get().misses().toString().contains("quitCircle"));
    }

    @Test
    public void myPageListsMyActionsAndMyNotesFigures() throws Exception {
        Object hiking = StandinServer.store().table("groups").insert(Json.obj("name", "Hiking", "bbsid", "b1")).get("id");
        StandinServer.store().table("topics").insert(Json.obj("title", "Route for Sunday", "circleId", hiking,
                "createrId", me, "create_time", System.currentTimeMillis()));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n1", "puid", me, "title", "A", "praise_count", 3, "read_count", 40));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n2", "puid", me, "title", "B", "praise_count", 2, "read_count", 7));
        UserHisActivesFragment page = open(me);

        click(page, UserHisActivesFragment.HIS_ACTION);
        SelfActionFragment actions = (SelfActionFragment) opened(shadowOf(page.getActivity()).getNextStartedActivity());
        await(() -> !actions.actions.isEmpty());
        assertEquals("Route for Sunday", actions.actions.get(0).getTopic().getTitle());
        assertEquals("Hiking", actions.actions.get(0).getCircle().getName());

        click(page, UserHisActivesFragment.HIS_NOTE);
        Fragment notes = opened(shadowOf(page.getActivity()).getNextStartedActivity());
        TextView praises = notes.getView().getRootView().findViewById(R.id.tvPraiseCount);
        TextView reads = notes.getView().getRootView().findViewById(R.id.tvReadCount);
        await(() -> "5".equals(praises.getText().toString()));
        assertEquals("47", reads.getText().toString());
    }

    @Test
    public void aCollectedFolderIsRenamed() throws Exception {
        CollectionManager.getInstance(list).clearCache(list);
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", me, "cataid", "100000017", "key", "501",
                "cfid", -1, "content", Json.obj("cfid", 501, "folderName", "Books", "shareType", 0)));
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        ResourceActivity screen = Robolectric.buildActivity(ResourceActivity.class,
                new Intent(list, ResourceActivity.class).putExtra("args", args)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ResourceListFragment folders = (ResourceListFragment) screen.resourceFragment.getChildFragmentManager().getFragments().get(0);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(folders.recyclerView, "Books") != null);

        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        SwipeMenuView menu = ResourceScreens.row(folders.recyclerView, "Books").findViewById(R.id.swipe_right);
        menu.getChildAt(2).performClick();  // modify
        ResourceFolderEditorActivity editor = Robolectric.buildActivity(ResourceFolderEditorActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        editor.nameEdit.setText("Old books");
        editor.toolbar.getRightAction().performClick();
        ResourceScreens.awaitShown(editor::isFinishing);
        Map<?, ?> content = (Map<?, ?>) StandinServer.store().table("subscriptions").findOne("key", "501").get("content");
        assertEquals("Old books", content.get("folderName"));
        assertFalse(StandinServer.get().misses().toString().contains("queryResource"));
    }

    private UserHisActivesFragment open(String puid) throws Exception {
        UserInfoActivity.startUserInfoWithPuid(list, "", puid);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        await(() -> screen.infoFragment.isAdded()
                && screen.infoFragment.getChildFragmentManager().findFragmentById(R.id.container) != null);
        return (UserHisActivesFragment) screen.infoFragment.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the page's row of that tag. */
    private static void click(UserHisActivesFragment page, String tag) {
        RecyclerView rows = page.recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < page.itemList.size(); i++) {
            HashMap<String, Object> item = page.itemList.get(i);
            if (tag.equals(item.get("tag"))) {
                View row = rows.getLayoutManager().findViewByPosition(i);
                assertNotNull(tag, row);
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    /** The fragment a ContainerFragmentActivity intent shows. */
    private static Fragment opened(Intent intent) throws Exception {
        assertNotNull(intent);
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().visible().get();
        await(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        return screen.getSupportFragmentManager().getFragments().get(0);
    }
}
