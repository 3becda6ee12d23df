package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.clickRow;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.channelsLoaded;
import static com.elnoren.mobile.resource.ResourceScreens.recommendationsLoaded;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static standin.TestSession.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.Resource;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.file.picker.FolderPickerFragment;
import app.resource.table.CourseResourceCache;
import app.home.channelfilter.RecommendFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A Home channel's special-topic column: the grey "subscribed" chip of a topic the account wrote, confirmed, deletes
 * the topic on the server, and that of another's topic takes the account's subscription off; the chip turns back to
 * the blue collect chip. The blue chip keeps the topic as a row in a cloud folder the user picks; the Home tab
 * opened again shows each chip as the last collect or removal left it.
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

    /** A course the account teaches, in the column: the chip, confirmed, deletes it and drops it from the course cache. */
    @Test
    public void theSubscribedChipOfAnOwnCourseDeletesItFromTheCourseCache() throws Exception {
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "27", "cataid", "100000002", "key", "tea_9", "cfid", -1));
        CourseResourceCache.instance = null;
        Resource cached = new Resource();
        cached.setOwner("27");
        cached.setCataid("100000002");
        cached.setKey("tea_9");
        Course course = new Course();
        course.cpi = "p27";
        cached.setContents(course);
        CourseResourceCache cache = CourseResourceCache.getInstance(RuntimeEnvironment.getApplication());
        cache.insertResource(cached);
        String source = Json.write(Json.obj("cataid", "100000002", "key", "tea_9", "content", "{}"));
        RecommendFragment recommend = openColumn(Json.obj("id", 9, "status", 1, "sourceData", source,
                "info", Json.obj("title", "Algebra", "author", "Me")));
        assertNotNull(cache.findByFullKey("27", "100000002", "tea_9", "p27"));
        tapSubscribedChip(recommend, "Algebra");
        awaitCollectChip(recommend, "Algebra");
        assertEquals(0, StandinServer.store().table("subscriptions").size());
        assertNull(cache.findByFullKey("27", "100000002", "tea_9", "p27"));
    }

    /**
     * The blue chip -> the cloud folder chooser -> my folder Box: the topic is kept there, and Home opened again shows it
     * collected; its chip then removes it, and Home opened again shows it removed. Then -> Shared with me -> Crew.
     */
    @Test
    public void theCollectChipKeepsTheTopicInACloudFolder() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "27", "name", "Box", "isfile", false, "resid", "760"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "28", "name", "Crew", "isfile", false, "resid", "761",
                "shareInfo", Json.obj("shareid", "s761", "owner", "28", "type", "SHARE_FOLDER_RW", "rw",
                        Json.obj("shareid", "s761", "resid", "761"))));
        StandinServer.store().table("cloudShares").insert(Json.obj("shareid", "s761", "puid", "28", "resid", "761"));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s761", "puid", "28", "role", 1));
        StandinServer.store().table("cloudShareUsers").insert(Json.obj("shareid", "s761", "puid", "27", "role", 0));
        Map<String, Object> maps = StandinServer.store().table("subjects").insert(Json.obj("name", "Maps"));
        Map<String, Object> rivers = StandinServer.store().table("subjects").insert(Json.obj("name", "Rivers"));
        RecommendFragment recommend = openColumn(column(maps, "Maps", "28", 0), column(rivers, "Rivers", "28", 0));

        CloudChooseFolderActivity chooser = tapCollectChip(recommend, "Maps");
        clickRow(chooser.fragment.cloudFragment, "Box");
        awaitShown(() -> kept(maps, "760") != null);
        assertEquals("100000001", kept(maps, "760").get("type"));
        awaitShown(() -> chip(recommend, "Maps") != null && hubController.get().getString(R.string.added_subscription)
                .equals(chip(recommend, "Maps").getText().toString()));
        hubController.pause().stop().destroy();
        RecommendFragment reloaded = openHub("Maps");
        awaitShown(() -> chip(reloaded, "Maps") != null && hubController.get().getString(R.string.added_subscription)
                .equals(chip(reloaded, "Maps").getText().toString()));
        tapSubscribedChip(reloaded, "Maps");
        awaitCollectChip(reloaded, "Maps");
        hubController.pause().stop().destroy();
        RecommendFragment home = openHub("Maps");
        awaitCollectChip(home, "Maps");

        CloudChooseFolderActivity again = tapCollectChip(home, "Rivers");
        clickRow(again.fragment.cloudFragment, again.getString(R.string.cloud_share_to_me));
        awaitShown(() -> again.fragment.getChildFragmentManager().getFragments().size() > 1);
        List<Fragment> lists = again.fragment.getChildFragmentManager().getFragments();
        clickRow((FolderPickerFragment) lists.get(lists.size() - 1), "Crew");
        awaitShown(() -> kept(rivers, "761") != null);
    }

    /** The Home tab's special-topic column with the topic (by that author), which the account (27) subscribed to. */
    private RecommendFragment openColumnWith(Map<String, Object> topic, String name, String author) throws Exception {
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "27", "cataid", "100000001",
                "key", String.valueOf(topic.get("id")), "cfid", -1));
        return openColumn(column(topic, name, author, 1));
    }

    /** A topic of the column (status 1: subscribed). */
    private static Map<String, Object> column(Map<String, Object> topic, String name, String author, int status) {
        String source = Json.write(Json.obj("cataid", "100000001", "key", String.valueOf(topic.get("id")),
                "content", Json.write(Json.obj("otherConfig", Json.obj("authorPuid", author)))));
        return Json.obj("id", topic.get("id"), "status", status, "sourceData", source, "info", Json.obj("title", name, "author", "Me"));
    }

    /** The Home tab showing the special-topic column with those topics. */
    @SafeVarargs
    private final RecommendFragment openColumn(Map<String, Object>... topics) throws Exception {
        String name = String.valueOf(((Map<?, ?>) topics[0].get("info")).get("title"));
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 0, "channel", "推荐", "enable", 1));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "CLOUMN", "columnType", "SPECIAL_REC",
                "title", "Topics", "id", 2, "data", Json.list((Object[]) topics)));
        return openHub(name);
    }

    /** The hub opened (again) on the Home tab, once the server's recommendations show the column with the topic name. */
    private RecommendFragment openHub(String name) throws Exception {
        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        HomeFragment home = (HomeFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> channelsLoaded(home.recommendFragment));
        RecommendFragment recommend = (RecommendFragment) home.recommendFragment.pagerAdapter.getItem(0);
        awaitShown(() -> recommend.recyclerView != null && row(recommend.recyclerView, name) != null);
        awaitShown(() -> recommendationsLoaded(recommend));
        return recommend;
    }

    /** The blue chip tapped: the cloud folder chooser it opens. */
    private CloudChooseFolderActivity tapCollectChip(RecommendFragment recommend, String name) {
        TextView chip = chip(recommend, name);
        assertEquals(hubController.get().getString(com.fanzhou.R.string.common_collection), chip.getText().toString());
        chip.performClick();
        Intent started = shadowOf(hubController.get()).getNextStartedActivity();
        while (!CloudChooseFolderActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(hubController.get()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(CloudChooseFolderActivity.class, started).setup().visible().get();
    }

    /** The account's cloud row keeping the topic in that folder, or null. */
    private static Map<String, Object> kept(Map<String, Object> topic, String folder) {
        return StandinServer.store().table("cloudFiles").where(row -> "27".equals(row.get("puid")) && folder.equals(row.get("parentId"))
                && String.valueOf(row.get("extinfo")).contains("\"key\":\"" + topic.get("id") + "\"")).stream().findFirst().orElse(null);
    }

    /** The chip of that topic in the column, or null while it is not shown. */
    private static TextView chip(RecommendFragment recommend, String name) {
        View column = row(recommend.recyclerView, name);
        View topic = column == null ? null : row(column.findViewById(R.id.ll_items), name);
        return topic == null ? null : topic.findViewById(R.id.tv_sub);
    }

    private void tapSubscribedChip(RecommendFragment recommend, String name) {
        TextView chip = chip(recommend, name);
        assertEquals(hubController.get().getString(R.string.added_subscription), chip.getText().toString());
        chip.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    private void awaitCollectChip(RecommendFragment recommend, String name) throws Exception {
        awaitShown(() -> chip(recommend, name) != null && hubController.get().getString(com.fanzhou.R.string.common_collection)
                .equals(chip(recommend, name).getText().toString()));
    }
}
