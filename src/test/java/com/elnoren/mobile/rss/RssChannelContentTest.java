package com.elnoren.mobile.rss;

import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Json;
import standin.server.StandinServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A channel opened from the content centre lists the articles the server has for it. */
@RunWith(RobolectricTestRunner.class)
public class RssChannelContentTest {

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
    public void channelListsItsArticles() throws Exception {
        StandinServer.store().table("rssArticles").insert(Json.obj("chnlUuid", "ch-9", "id", "a1", "title", "Spring tides", "link", "https://content.example/a1"));
        StandinServer.store().table("rssArticles").insert(Json.obj("chnlUuid", "ch-9", "id", "a2", "title", "Neap tides", "link", "https://content.example/a2"));
        StandinServer.store().table("rssArticles").insert(Json.obj("chnlUuid", "ch-other", "id", "a3", "title", "Elsewhere"));
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid("ch-9");
        channel.setChannel("Coast");
        channel.setResourceType(5);
        // as the content centre's list opens a channel
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentActivity.class);
        open.putExtra("channelInfo", channel);
        open.putExtra("from", "contentCenter");
        open.putExtra("position", 0);
        open.putExtra("cataId", "7");

        RssChannelContentActivity screen = Robolectric.buildActivity(RssChannelContentActivity.class, open).setup().visible().get();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            titles.clear();
            ListView list = ((android.widget.ListView) screen.findViewById(R.id.lvRssChannelContent));
            for (int k = 0; list != null && list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
                if (list.getAdapter().getItem(k) instanceof RssChannelItemInfo) {
                    titles.add(((RssChannelItemInfo) list.getAdapter().getItem(k)).getTitle());
                }
            }
        }
        assertEquals(Arrays.asList("Spring tides", "Neap tides"), titles);
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
