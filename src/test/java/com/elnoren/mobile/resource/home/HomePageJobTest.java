package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.channelsLoaded;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static standin.TestSession.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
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

import app.home.channelfilter.MainPageFragment;
import app.home.channelfilter.RecommendFragment;
import app.note.detail2.DynamicListFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The Home tab of the hub. With no unit home page the tab shows the recommendation page: one page per channel the
 * recommendation service lists, each showing that channel's recommendations; without the service it keeps the
 * recommend and focus pages. A recommendation opened is reported to the data service.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobTest {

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
        account.setUid("7");
        account.setPuid("7");
        AccountManager.getInstance().completeLogin(account);
    }

    @Test
    public void homeTabShowsTheChannelsAndTheirRecommendations() throws Exception {
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 0, "channel", "推荐", "enable", 1));
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 12, "channel", "读书", "enable", 1));
        // a web page: a catalog below the top level, whose open reads the catalog's login rules (resControl)
        String webPage = Json.write(Json.obj("cataid", "100000015", "content",
                Json.write(Json.obj("resTitle", "A first book", "resUrl", "https://learn.example/page/b1"))));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "RESOURCE", "resourceType", "WEB",
                "resourceId", "b1", "title", "A first book", "id", 1, "sourceData", webPage));

        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        HomeFragment home = (HomeFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> channelsLoaded(home.recommendFragment) && home.recommendFragment.pagerAdapter.getCount() == 2);
        MainPageFragment page = home.recommendFragment;
        assertEquals("读书", page.pagerAdapter.getChannels().get(1).getChannel());

        Fragment first = page.pagerAdapter.getItem(0);
        assertTrue(first instanceof RecommendFragment);
        RecommendFragment recommend = (RecommendFragment) first;
        awaitShown(() -> recommend.recyclerView != null && row(recommend.recyclerView, "A first book") != null);
        assertFalse("the pull's spinner ends once the recommendations are shown", page.refreshLayout.isRefreshing());
        Object item = recommend.viewModel.getDataHelper().getItem(0);
        assertEquals("A first book", ((RecommendData) item).getTitle());

        row(recommend.recyclerView, "A first book").performClick();
        awaitShown(() -> StandinServer.store().table("recommendClicks").size() == 1);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", StandinServer.store().table("recommendClicks").all().get(0).get("uid"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void withoutTheRecommendationServiceTheHomePageKeepsRecommendAndFocus() throws Exception {
        StandinServer.stop();
        try {
            hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
            MainTabActivity hub = hubController.get();
            HomeFragment home = (HomeFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
            await(() -> home.recommendFragment != null && home.recommendFragment.pagerAdapter.getCount() == 2);
            MainPageFragment page = home.recommendFragment;
            assertEquals(0, page.pagerAdapter.getChannels().get(0).getId());
            assertTrue(page.pagerAdapter.getItem(0) instanceof RecommendFragment);
            assertTrue(page.pagerAdapter.getItem(1) instanceof DynamicListFragment);
        } finally {
            StandinServer.start();
        }
    }
}
