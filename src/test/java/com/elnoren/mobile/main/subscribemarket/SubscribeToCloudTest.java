/*
 * Follows one channel from the subscription market to the server's subscriptions table and back
 * out. A plain activity runs SubscriptionMarketProtocol, which starts RssSubscribeMarketActivity,
 * and tapping the Science category opens RssContentCenterResourceActivity. Pressing the channel's
 * subscribe button must add exactly one matching row on StandinServer, and pressing it again must
 * remove it. The store is cleared and a fresh account signed in before the test, and the server
 * must record no misses.
 */
package com.elnoren.mobile.main.subscribemarket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webapp.protocol.actions.SubscriptionMarketProtocol;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** J44: a channel subscribed in the market's category reaches the account's subscriptions on the server, and leaves them. */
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
        // ResourceCloudService is run as a started service before the market is opened.
        TestSession.runStartedService(ResourceCloudService.class);
        // Category 7's childUrl points at the channels the content screen loads; its only channel
        // is Coast, in cataChannels.
        StandinServer.store().table("rssCatas").insert(Json.obj("cataId", "7", "cataName", "Science", "resourceType", 5,
                "childUrl", "https://content.example/api/scribeCataRes?cataId=7&p2=5&pageIndex=p_a_g_e"));
        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "7", "uuid", "ch-cloud-1", "channel", "Coast", "resourceType", 5));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The protocol is executed from a plain activity with an empty argument, and the market it
        // starts is taken from that activity's started intents.
        new SubscriptionMarketProtocol(page, null).execute("");
        // visible() attaches the window so the ListView lays out its rows; shownRow needs rows
        // with a height.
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
        // The uid is compared as a string because the stored value's type may differ; requiring
        // size 1 also catches a duplicate subscription.
        await(() -> StandinServer.store().table("subscriptions").where(row -> uid.equals(String.valueOf(row.get("uid")))
                && "ch-cloud-1".equals(row.get("key")) && "7".equals(row.get("cataid"))).size() == 1);

        // The row is looked up again because the list may rebind its views after the first click;
        // the second click on the same button unsubscribes.
        shownRow(list, "Coast").findViewById(R.id.btnChannelSubscribe).performClick();
        await(() -> StandinServer.store().table("subscriptions").all().isEmpty());
        // No request during the flow went unanswered by the server.
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The laid-out row of the list that shows that name. */
    private static View shownRow(ListView list, String name) throws Exception {
        // A one-element array lets the lambda hand the found row out, since it cannot assign a
        // local variable.
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tvChannelName);
                // Only a row that shows the name and has been laid out (height above 0) counts, so
                // clicks land on a real view.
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
