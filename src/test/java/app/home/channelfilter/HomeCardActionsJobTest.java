package app.home.channelfilter;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.channelsLoaded;
import static com.elnoren.mobile.resource.ResourceScreens.recommendationsLoaded;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static standin.TestSession.await;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.webapp.preload.note.NoteCacheRepository;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The Home tab's recommendations: another's note card is fetched for the note cache when shown and counts the note's
 * praises; its praise button praises the note (the reloaded card counts it) and takes the praise back, and "not
 * interested" takes the card off the list, also on a reload.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardActionsJobTest {

    private ActivityController<MainTabActivity> hubController;

    @After
    public void closeHub() {
        if (hubController != null) {
            hubController.pause().stop().destroy();  // the hub counts its running instances
        }
    }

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
        account.setUid("17");  // not HomePageJobTest's account: the home page keeps each account's last channels
        account.setPuid("17");
        AccountManager.getInstance().completeLogin(account);
    }

    @Test
    public void aNoteCardIsPraisedThenPutAway() throws Exception {
        StandinServer.store().table("notes").insert(Json.obj("cid", "n1", "puid", "88", "title", "A note on maps", "version", 3,
                "praise_count", 1));
        StandinServer.store().table("notePraises").insert(Json.obj("cid", "n1", "puid", "90")); // another reader's
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 0, "channel", "推荐", "enable", 1));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "RESOURCE", "resourceType", "NOTE",
                "resourceId", "n1", "title", "A note on maps", "id", 1, "creatorPuid", 88, "other", Json.obj("isFocus", "0"),
                "sourceData", Json.write(Json.obj("cataid", "100000021", "content", Json.write(Json.obj("cid", "n1"))))));
        String webPage = Json.write(Json.obj("cataid", "100000015", "content",
                Json.write(Json.obj("resTitle", "A first book", "resUrl", "https://learn.example/page/b1"))));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "RESOURCE", "resourceType", "WEB",
                "resourceId", "b1", "title", "A first book", "id", 2, "sourceData", webPage));
        RecommendFragment recommend = openRecommendations();
        awaitShown(() -> row(recommend.recyclerView, "A note on maps") != null);
        ExecutorService worker = Executors.newSingleThreadExecutor();  // the note cache is not read on the main thread
        await(() -> worker.submit(() -> NoteCacheRepository.getInstance().getNoteVersion("n1")).get() == 3);
        worker.shutdown();

        awaitShown(() -> "1".equals(praises(recommend)));  // the server's count
        row(recommend.recyclerView, "A note on maps").findViewById(R.id.rl_btn2).performClick();  // praise
        await(() -> StandinServer.store().table("notePraises").size() == 2);
        assertEquals(2L, ((Number) StandinServer.store().table("notes").findOne("cid", "n1").get("praise_count")).longValue());
        hubController.pause().stop().destroy();

        RecommendFragment again = openRecommendations();  // the reloaded card counts the praise
        awaitShown(() -> "2".equals(praises(again)));
        row(again.recyclerView, "A note on maps").findViewById(R.id.rl_btn2).performClick();  // take it back
        await(() -> StandinServer.store().table("notePraises").size() == 1);

        row(again.recyclerView, "A note on maps").findViewById(R.id.iv_del).performClick();
        again.popup.uninterestedButton.performClick();
        awaitShown(() -> row(again.recyclerView, "A note on maps") == null);
        assertEquals("17", StandinServer.store().table("recommendDisinterests").all().get(0).get("uid"));
        hubController.pause().stop().destroy();

        RecommendFragment reloaded = openRecommendations();
        // the page may first show the list it kept from before; the server's list follows
        awaitShown(() -> row(reloaded.recyclerView, "A first book") != null && row(reloaded.recyclerView, "A note on maps") == null);
    }

    @Test
    public void aNoteCardWithoutItsAuthorsBlockIsShown() throws Exception {
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 0, "channel", "推荐", "enable", 1));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "RESOURCE", "resourceType", "NOTE",
                "resourceId", "n2", "title", "A note on rivers", "id", 3, "creatorPuid", 88,
                "sourceData", Json.write(Json.obj("cataid", "100000021", "content", Json.write(Json.obj("cid", "n2"))))));
        RecommendFragment recommend = openRecommendations();
        awaitShown(() -> row(recommend.recyclerView, "A note on rivers") != null);
    }

    /** The praise count the note card shows, or null while it is not shown. */
    private static String praises(RecommendFragment recommend) {
        View card = row(recommend.recyclerView, "A note on maps");
        return card == null ? null : ((TextView) card.findViewById(R.id.tv_btn2)).getText().toString();
    }

    private RecommendFragment openRecommendations() throws Exception {
        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        HomeFragment home = (HomeFragment) hubController.get().getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> channelsLoaded(home.recommendFragment));
        RecommendFragment recommend = (RecommendFragment) home.recommendFragment.pagerAdapter.getItem(0);
        awaitShown(() -> recommend.recyclerView != null && recommendationsLoaded(recommend));
        return recommend;
    }
}
