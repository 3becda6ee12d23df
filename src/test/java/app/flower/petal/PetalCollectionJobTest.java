package app.flower.petal;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.resource.list.ChatLauncher;
import app.resource.list.ResourceContainerFragment;
import app.study.mobile.webapp.ProtocolRegistry;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A page's CLIENT_SHOW_PETAL shows a friend's petals; his subscriptions open his collection, which lists
 * his own items (not the viewer's, nor those inside his folders) with the petals of his collected apps; his subjects
 * count opens his subjects.
 */
@RunWith(RobolectricTestRunner.class)
public class PetalCollectionJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private FragmentActivity page;

    /** A friend (6402, followed back) with his collection; the page's CLIENT_SHOW_PETAL shows his petals. */
    private FlowerDetailDialog2 showLiNasPetals() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        page = TestSession.signIn("13800006401");
        String me = AccountManager.getInstance().getAccount().getPuid();
        String myUid = AccountManager.getInstance().getAccount().getUid();
        StandinServer.store().table("accounts").insert(Json.obj("puid", "6402", "uid", "6402", "name", "Li Na", "sex", 0));
        StandinServer.store().table("follows").insert(Json.obj("puid", "6402", "followedPuid", me));
        StandinServer.store().table("follows").insert(Json.obj("puid", me, "followedPuid", "6402"));
        StandinServer.store().table("userStats").insert(Json.obj("puid", "6402", "subCount", 3, "mySpecialCount", 1));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "6402", "cataid", "100000017", "key", "88",
                "cfid", -1, "content", Json.obj("cfid", 88, "folderName", "Trips", "shareType", 0)));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "6402", "cataid", "100000001", "key", "a1",
                "cfid", -1, "content", Json.obj("aid", "a1", "appname", "Star map")));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "6402", "cataid", "100000001", "key", "a2",
                "cfid", 88, "content", Json.obj("aid", "a2", "appname", "Bus times")));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", myUid, "cataid", "100000001", "key", "a1",
                "cfid", -1, "content", Json.obj("aid", "a1", "appname", "Star map")));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", myUid, "cataid", "100000001", "key", "a3",
                "cfid", -1, "content", Json.obj("aid", "a3", "appname", "My diary")));
        StandinServer.store().table("recDataCounts").insert(Json.obj("cataid", "100000001", "key", "a1",
                "praiseCount", 5, "readCount", 40, "topicCount", 2));

        StandinServer.store().table("petalStandards").insert(Json.obj("type", 1, "petals", 4, "svalue", 1, "evalue", 10,
                "percentage", 40, "stage", 2));
        StandinServer.store().table("petalStandards").insert(Json.obj("type", 2, "petals", 2, "svalue", 1, "evalue", 10,
                "percentage", 50, "stage", 3));
        boolean[] standards = new boolean[1];
        FlowerManager.getInstance().loadStandardValue(page, new FlowerManager.StandardValueListener() {
            public void onSuccess(int result) { standards[0] = true; }  // as the Group tab loads them on its start
            public void onError() { }
        });
        await(() -> standards[0]);

        // the page's CLIENT_SHOW_PETAL with the friend's petal info
        new ProtocolRegistry().getProtocol("CLIENT_SHOW_PETAL", page, new WebClient(new WebView(page))).execute(
                Json.write(Json.obj("type", 1, "petalInfo", Json.obj("puid", 6402, "count", Json.obj("subCount", 3),
                        "userInfo", Json.obj("uid", 6402, "name", "Li Na", "sex", 0)))));
        FlowerDetailDialog2 petals = (FlowerDetailDialog2) ShadowDialog.getLatestDialog();
        await(() -> petals.followingState == 1 && petals.followedState == 1);
        return petals;
    }

    private FragmentContainerActivity startedScreen() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(FragmentContainerActivity.class, started[0]).setup().visible().get();
    }

    @Test
    public void aFriendsCollectionShowsHisItemsAndTheirPetals() throws Exception {
        FlowerDetailDialog2 petals = showLiNasPetals();
        petals.listView.performItemClick(null, 3, 3);  // subscriptions
        FragmentContainerActivity screen = startedScreen();
        await(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        ResourceContainerFragment collection = (ResourceContainerFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await(() -> collection.shelfFragment != null && collection.shelfFragment.listView != null);
        FolderShelfFragment shelf = collection.shelfFragment;
        awaitShown(() -> row(shelf.listView, "Star map") != null && row(shelf.listView, "Trips") != null);
        assertNull(row(shelf.listView, "Bus times"));
        assertNull(row(shelf.listView, "My diary"));

        SubFlowerData[] star = new SubFlowerData[1];
        awaitShown(() -> {
            for (SubFlowerData flower : shelf.resourceOperator.subFlowers) {
                if ("a1".equals(flower.getKey())) star[0] = flower;
            }
            return star[0] != null;
        });
        assertEquals(5, star[0].getPraiseCount());
        assertEquals(40, star[0].getReadCount());
        assertEquals(2, star[0].getTopicCount());
        assertEquals(2, star[0].getSubCount());  // he and the viewer collected it
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** His subjects count (shown once his figures load) opens his subjects: the subject folders of his collection. */
    @Test
    public void hisSubjectsCountOpensHisSubjects() throws Exception {
        FlowerDetailDialog2 petals = showLiNasPetals();
        View count = petals.findViewById(R.id.llCount);
        await(() -> count.getVisibility() == View.VISIBLE);
        count.performClick();
        FragmentContainerActivity screen = startedScreen();
        assertFalse(screen.isFinishing());
        ChatLauncher subjects = (ChatLauncher) screen.contentFragment;
        assertEquals("6402", subjects.getArguments().getString("hisUid"));
        awaitShown(() -> !subjects.names.isEmpty());
        assertEquals("[Trips]", subjects.names.toString());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Her empty apps count, tapped, tells that she has used none, named by the sex the page gives. */
    @Test
    public void herEmptyAppsCountNamesHer() throws Exception {
        FlowerDetailDialog2 petals = showLiNasPetals();
        petals.listView.performItemClick(null, 0, 0);  // apps used: none
        assertEquals("Her has not used any apps yet",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }
}
