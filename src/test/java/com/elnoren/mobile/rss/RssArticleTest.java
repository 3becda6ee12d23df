package com.elnoren.mobile.rss;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.ui.NewRssArticleFragment;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** An article tapped in a channel's list opens in the reading pager and shows the article's text. */
@RunWith(RobolectricTestRunner.class)
public class RssArticleTest {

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
        TestSession.signIn("13800000045");
    }

    @Test
    public void tappedArticleShowsItsText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandinServer.store().table("rssArticles").insert(Json.obj("chnlUuid", "ch-read", "id", "r1", "title", "Spring tides",
                "link", "https://content.example/rss/article/r1", "content", "<p>The moon pulls the sea twice a day.</p>"));
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid("ch-read");
        channel.setChannel("Coast");
        channel.setResourceType(5);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentActivity.class);
        open.putExtra("channelInfo", channel);
        open.putExtra("from", "contentCenter");
        open.putExtra("position", 0);
        open.putExtra("cataId", "7");
        RssChannelContentActivity screen = Robolectric.buildActivity(RssChannelContentActivity.class, open).setup().visible().get();
        ListView list = screen.findViewById(R.id.lvRssChannelContent);
        View[] row = new View[1];
        await(() -> (row[0] = articleRow(list)) != null);
        row[0].performClick();

        NewRssArticleFragment[] article = new NewRssArticleFragment[1];
        await(() -> (article[0] = shownArticle(screen)) != null && article[0].articleReady);
        WebView text = article[0].getView().findViewById(R.id.rss_read_txt);
        assertTrue(text.isShown());
        String shown = shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("The moon pulls the sea twice a day."));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    private static View articleRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getHeight() > 0 && child.findViewById(R.id.tvArticleTitle) != null) {
                return child;
            }
        }
        return null;
    }

    private static NewRssArticleFragment shownArticle(RssChannelContentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewRssArticleFragment && f.getView() != null) {
                return (NewRssArticleFragment) f;
            }
        }
        return null;
    }
}
