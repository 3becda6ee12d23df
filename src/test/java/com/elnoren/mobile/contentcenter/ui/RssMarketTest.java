package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.rss.RssCataInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webapp.protocol.actions.SubscriptionMarketProtocol;
import standin.server.Json;
import standin.server.StandinServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A page opens the subscription market, which lists the RSS categories the server gives. */
@RunWith(RobolectricTestRunner.class)
public class RssMarketTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        StandinServer.store().clear();
    }

    @Test
    public void marketListsTheServersCategories() throws Exception {
        StandinServer.store().table("rssCatas").insert(Json.obj("cataId", "7", "cataName", "Science", "resourceType", 5));
        StandinServer.store().table("rssCatas").insert(Json.obj("cataId", "8", "cataName", "Travel", "resourceType", 5));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SubscriptionMarketProtocol(page, null).execute("");
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(RssSubscribeMarketActivity.class.getName(), open.getComponent().getClassName());

        RssSubscribeMarketActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class, open).setup().visible().get();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 300 && names.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            names.clear();
            ListView list = market.findViewById(R.id.lvContent);
            for (int k = 0; list != null && k < list.getAdapter().getCount(); k++) {
                if (list.getAdapter().getItem(k) instanceof RssCataInfo) {
                    names.add(((RssCataInfo) list.getAdapter().getItem(k)).getCataName());
                }
            }
        }
        assertEquals(Arrays.asList("Science", "Travel"), names);
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
