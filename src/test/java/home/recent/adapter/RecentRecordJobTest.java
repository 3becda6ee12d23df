package home.recent.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static com.elnoren.mobile.resource.ResourceScreens.shows;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.ui.HomeManageActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.home.channelfilter.MainPageFragment;
import app.recent.RecentManager;
import standin.server.StandinServer;

/**
 * What the user opened shows among the recent records of the Home tab; pinned there, it becomes a common-use
 * record, is sent to the server, and the records screen the Home page opens (one title per page) lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentRecordJobTest {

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
        account.setUid("8");
        account.setPuid("8");
        AccountManager.getInstance().completeLogin(account);
    }

    @Test
    public void anOpenedGroupIsRecordedPinnedAndListed() throws Exception {
        Group group = new Group();
        group.setBbsid("bbs-5");
        group.setName("Reading club");
        RecentManager.getInstance().addGroup(RuntimeEnvironment.getApplication(), group);

        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        HomeFragment home = (HomeFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> home.recommendFragment != null && home.recommendFragment.recordAdapter != null
                && home.recommendFragment.recordAdapter.records.size() > 1);
        MainPageFragment page = home.recommendFragment;
        awaitShown(() -> row(page.homeRecyclerView, "Reading club") != null);
        ResourceLog log = page.recordAdapter.records.get(1); // after the divider
        assertEquals("bbs-5", log.getKey());

        page.recordListener.onResourceLog(log);
        // the pin is kept on the phone too (the page opened next reads it there): the reloaded list shows it pinned
        awaitShown(() -> page.recordAdapter.records.stream().anyMatch(l -> "bbs-5".equals(l.getKey()) && l.getTopSign() == 1));
        await(() -> StandinServer.store().table("commonUse").size() == 1);
        Map<String, Object> sent = StandinServer.store().table("commonUse").all().get(0);
        assertEquals("bbs-5", sent.get("key"));

        home.inviteListener.onRecentsClicked();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(HomeManageActivity.class.getName(), next.getComponent().getClassName());
        HomeManageActivity manage = Robolectric.buildActivity(HomeManageActivity.class, next).setup().get();
        assertEquals(manage.pagerAdapter.getCount(),
                ((CommonNavigator) manage.indicator.getNavigator()).getAdapter().getCount());  // a title per page
        awaitShown(() -> manage.firstFragment.recyclerView != null
                && row(manage.firstFragment.recyclerView, "Reading club") != null);
        assertEquals("bbs-5", manage.firstFragment.adapter.getItem(1).getKey());
        assertEquals(1, manage.firstFragment.adapter.getItem(1).getTopSign());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aRecordPinnedOnTheHomeTabIsUnpinnedThereAfterAskingAboutIt() throws Exception {
        String[][] groups = {{"bbs-6", "Chess club"}, {"bbs-7", "Go club"}};
        for (String[] g : groups) {
            Group group = new Group();
            group.setBbsid(g[0]);
            group.setName(g[1]);
            RecentManager.getInstance().addGroup(RuntimeEnvironment.getApplication(), group);
        }
        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        HomeFragment home = (HomeFragment) hubController.get().getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> home.recommendFragment != null && home.recommendFragment.homeRecyclerView != null);
        MainPageFragment page = home.recommendFragment;
        for (String[] g : groups) {  // pinned with each row's pin button; the reloaded list shows it pinned
            awaitShown(() -> row(page.homeRecyclerView, g[1]) != null);
            row(page.homeRecyclerView, g[1]).findViewById(R.id.iv_option).performClick();
            awaitShown(() -> row(page.homeRecyclerView, g[1]) != null && page.recordAdapter.records.stream()
                    .anyMatch(log -> g[0].equals(log.getKey()) && log.getTopSign() == 1));
        }
        await(() -> StandinServer.store().table("commonUse").size() == 2);

        row(page.homeRecyclerView, "Chess club").findViewById(R.id.iv_option).performClick();
        awaitShown(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove this record?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(() -> StandinServer.store().table("commonUse").size() == 1);
        assertEquals("bbs-7", StandinServer.store().table("commonUse").all().get(0).get("key"));
    }

    /** A micro course kept with no time shows no time line, on the Home tab nor, pinned, on the records screen. */
    @Test
    public void aMicroCourseWithoutTimeShowsNoTimeLine() throws Exception {
        Resource course = new Resource();
        course.setCataid("100000026");
        course.setKey("mc-1");
        course.setContent("{\"uuid\":\"mc-1\",\"title\":\"Knot tying\"}");
        RecentManager.getInstance().addResourceAsync(RuntimeEnvironment.getApplication(), course);

        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        HomeFragment home = (HomeFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> home.recommendFragment != null && home.recommendFragment.homeRecyclerView != null);
        MainPageFragment page = home.recommendFragment;
        awaitShown(() -> row(page.homeRecyclerView, "Knot tying") != null);
        assertEquals(View.GONE, row(page.homeRecyclerView, "Knot tying").findViewById(R.id.tv_content).getVisibility());

        row(page.homeRecyclerView, "Knot tying").findViewById(R.id.iv_option).performClick();  // pinned: listed on the records screen
        awaitShown(() -> page.recordAdapter.records.stream().anyMatch(l -> "mc-1".equals(l.getKey()) && l.getTopSign() == 1));
        home.inviteListener.onRecentsClicked();
        HomeManageActivity manage = Robolectric.buildActivity(HomeManageActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        awaitShown(() -> manage.firstFragment.recyclerView != null
                && row(manage.firstFragment.recyclerView, "Knot tying") != null);
        assertEquals(View.GONE, row(manage.firstFragment.recyclerView, "Knot tying").findViewById(R.id.tv_content)
                .getVisibility());
    }
}
