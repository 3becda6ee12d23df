package com.elnoren.mobile.contentcenter.newspaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.course.list.ResourceLauncher;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** The newspaper market lists the areas the server has; an area opens the list of its newspapers. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperAreasTest {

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
        TestSession.signIn("13800000047");
    }

    @Test
    public void areaOpensItsNewspapers() throws Exception {
        StandinServer.store().table("npAreas").insert(Json.obj("type", 2, "areaId", 11, "areaName", "Beijing"));
        StandinServer.store().table("npAreas").insert(Json.obj("type", 4, "areaId", 12, "areaName", "Audio books"));
        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "11", "uuid", "np-1", "channel", "Beijing Daily", "resourceType", 2));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo newspapers = new AppInfo();
        newspapers.setAppId(home.getString(R.string.site_id_my_newspaper));
        new ResourceLauncher().openApp(home, newspapers);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NpSubscribeMarketActivity.class.getName(), open.getComponent().getClassName());

        NpSubscribeMarketActivity market = Robolectric.buildActivity(NpSubscribeMarketActivity.class, open).setup().visible().get();
        AbsListView areas = market.findViewById(android.R.id.list);
        View beijing = shownRow(areas, R.id.tvCataName, "Beijing");
        assertEquals(1, areas.getAdapter().getCount());
        areas.performItemClick(beijing, areas.getPositionForView(beijing), 0);
        Intent area = shadowOf(market).getNextStartedActivity();
        assertEquals(NPCommonListFragmentActivity.class.getName(), area.getComponent().getClassName());

        NPCommonListFragmentActivity papers = Robolectric.buildActivity(NPCommonListFragmentActivity.class, area).setup().visible().get();
        shownRow(papers.findViewById(android.R.id.list), R.id.tvChannelName, "Beijing Daily");
        assertEquals("Beijing", ((TextView) papers.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The laid-out row of the list whose text view shows that text. */
    private static View shownRow(ViewGroup list, int textId, String text) throws Exception {
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(textId);
                if (name != null && text.contentEquals(name.getText()) && list.getChildAt(i).getHeight() > 0) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
