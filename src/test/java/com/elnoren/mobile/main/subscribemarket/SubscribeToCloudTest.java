package com.elnoren.mobile.main.subscribemarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.course.list.CollectionManager;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceListFragment;
import app.webapp.protocol.actions.SubscriptionMarketProtocol;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static android.os.Looper.getMainLooper;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/**
 * A channel subscribed in the market's category reaches the account's subscriptions on the server (under the
 * collection's catalog of its kind), and leaves them; a newspaper subscribed in its area shows in My collection.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeToCloudTest {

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
        TestSession.signIn("13800000044");
    }

    @Test
    public void subscribedChannelIsKeptOnTheServer() throws Exception {
        TestSession.runStartedService(ResourceCloudService.class);
        StandinServer.store().table("rssCatas").insert(Json.obj("cataId", "7", "cataName", "Science", "resourceType", 5,
                "childUrl", "https://content.example/api/scribeCataRes?cataId=7&p2=5&pageIndex=p_a_g_e"));
        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "7", "uuid", "ch-cloud-1", "channel", "Coast", "resourceType", 5));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SubscriptionMarketProtocol(page, null).execute("");
        RssSubscribeMarketActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible().get();
        ListView categories = market.findViewById(R.id.lvContent);
        View science = shownRow(categories, "Science");
        categories.performItemClick(science, categories.getPositionForView(science), 0);
        Intent open = shadowOf(market).getNextStartedActivity();
        assertEquals(RssContentCenterResourceActivity.class.getName(), open.getComponent().getClassName());

        RssContentCenterResourceActivity channels = Robolectric.buildActivity(RssContentCenterResourceActivity.class, open)
                .setup().visible().get();
        ListView list = channels.findViewById(R.id.lvContent);
        View coast = shownRow(list, "Coast");
        coast.findViewById(R.id.btnChannelSubscribe).performClick();
        String uid = AccountManager.getInstance().getAccount().getUid();
        await(() -> StandinServer.store().table("subscriptions").where(row -> uid.equals(String.valueOf(row.get("uid")))
                && "ch-cloud-1".equals(row.get("key")) && "100000008".equals(row.get("cataid"))).size() == 1);

        shownRow(list, "Coast").findViewById(R.id.btnChannelSubscribe).performClick();
        await(() -> StandinServer.store().table("subscriptions").all().isEmpty());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aNewspaperSubscribedInItsAreaShowsInMyCollection() throws Exception {
        TestSession.runStartedService(ResourceCloudService.class);
        StandinServer.store().table("npAreas").insert(Json.obj("type", 2, "areaId", 11, "areaName", "Beijing"));
        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "11", "uuid", "np-1", "dxid", "np-1",
                "channel", "Beijing Daily", "npName", "Beijing Daily", "resourceType", 2));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo newspapers = new AppInfo();
        newspapers.setAppId(home.getString(R.string.site_id_my_newspaper));
        new ResourceLauncher().openApp(home, newspapers);
        NpSubscribeMarketActivity market = Robolectric.buildActivity(NpSubscribeMarketActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ListView areas = market.findViewById(android.R.id.list);
        awaitShown(() -> row(areas, "Beijing") != null);
        areas.performItemClick(row(areas, "Beijing"), areas.getPositionForView(row(areas, "Beijing")), 0);
        NPCommonListFragmentActivity papers = Robolectric.buildActivity(NPCommonListFragmentActivity.class,
                shadowOf(market).getNextStartedActivity()).setup().visible().get();
        shownRow(papers.findViewById(android.R.id.list), "Beijing Daily").findViewById(R.id.btnChannelSubscribe).performClick();
        await(() -> StandinServer.store().table("subscriptions").findOne("key", "np-1") != null);

        CollectionManager.getInstance(home).clearCache(home);  // read again from the server
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        ResourceActivity collection = Robolectric.buildActivity(ResourceActivity.class,
                new Intent(home, ResourceActivity.class).putExtra("args", args)).setup().visible().get();
        ResourceListFragment list = (ResourceListFragment) collection.resourceFragment.getChildFragmentManager().getFragments().get(0);
        awaitShown(() -> row(list.recyclerView, "Beijing Daily") != null);
    }

    /** The laid-out row of the list that shows that name. */
    private static View shownRow(ListView list, String name) throws Exception {
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tvChannelName);
                if (text != null && name.contentEquals(text.getText()) && list.getChildAt(i).getHeight() > 0) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
