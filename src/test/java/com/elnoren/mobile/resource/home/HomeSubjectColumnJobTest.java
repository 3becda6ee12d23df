package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static standin.TestSession.await;

import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.home.channelfilter.RecommendFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A Home channel's special-topic column: the grey "subscribed" chip of a topic the account wrote, confirmed, deletes
 * the topic on the server, and that of another's topic takes the account's subscription off; the chip turns back to
 * the blue collect chip.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSubjectColumnJobTest {

    private ActivityController<MainTabActivity> hubController;

    @After
    public void closeHub() {
        if (hubController != null) {
            hubController.pause().stop().destroy();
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
        account.setUid("27"); // its own account: the home page keeps each account's channels from earlier tests
        account.setPuid("27");
        AccountManager.getInstance().completeLogin(account);
    }

    @Test
    public void theSubscribedChipOfAnOwnTopicDeletesIt() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("subjects").insert(Json.obj("name", "My topic"));
        RecommendFragment recommend = openColumnWith(topic, "My topic", "27");
        tapSubscribedChip(recommend, "My topic");
        awaitShown(() -> StandinServer.store().table("subjects").size() == 0);
        assertEquals(0, StandinServer.store().table("subscriptions").size());
        awaitCollectChip(recommend, "My topic");
    }

    /** Another's topic: the chip, confirmed, takes the account's subscription off; the topic stays. */
    @Test
    public void theSubscribedChipOfAnothersTopicUnsubscribes() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("subjects").insert(Json.obj("name", "Their topic"));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "28", "cataid", "100000001",
                "key", String.valueOf(topic.get("id")), "cfid", -1));
        RecommendFragment recommend = openColumnWith(topic, "Their topic", "28");
        tapSubscribedChip(recommend, "Their topic");
        awaitShown(() -> StandinServer.store().table("subscriptions").find("uid", "27").isEmpty());
        assertEquals(1, StandinServer.store().table("subjects").size());
        assertEquals(1, StandinServer.store().table("subscriptions").size()); // the author's own
        awaitCollectChip(recommend, "Their topic");
    }

    /** The Home tab's special-topic column with the topic (by that author), which the account (27) subscribed to. */
    private RecommendFragment openColumnWith(Map<String, Object> topic, String name, String author) throws Exception {
        String key = String.valueOf(topic.get("id"));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "27", "cataid", "100000001", "key", key, "cfid", -1));
        String source = Json.write(Json.obj("cataid", "100000001", "key", key,
                "content", Json.write(Json.obj("otherConfig", Json.obj("authorPuid", author)))));
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 0, "channel", "推荐", "enable", 1));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "CLOUMN", "columnType", "SPECIAL_REC",
                "title", "Topics", "id", 2, "data", Json.list(Json.obj("id", 5, "status", 1, "sourceData", source,
                        "info", Json.obj("title", name, "author", "Me")))));

        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        HomeFragment home = (HomeFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> home.recommendFragment != null && home.recommendFragment.pagerAdapter.getCount() >= 1);
        RecommendFragment recommend = (RecommendFragment) home.recommendFragment.pagerAdapter.getItem(0);
        awaitShown(() -> recommend.recyclerView != null && row(recommend.recyclerView, name) != null);
        return recommend;
    }

    private void tapSubscribedChip(RecommendFragment recommend, String name) {
        TextView chip = row(recommend.recyclerView, name).findViewById(R.id.tv_sub);
        assertEquals(hubController.get().getString(R.string.added_subscription), chip.getText().toString());
        chip.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    private void awaitCollectChip(RecommendFragment recommend, String name) throws Exception {
        awaitShown(() -> row(recommend.recyclerView, name) != null && hubController.get().getString(com.fanzhou.R.string.common_collection)
                .equals(((TextView) row(recommend.recyclerView, name).findViewById(R.id.tv_sub)).getText().toString()));
    }
}
