package com.elnoren.mobile.settings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.settings.style.StyleSettingActivity;
import roboguice.RoboGuice;
import rss.subscription.SubscriptionDao;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** The settings' offline download lists the channels chosen for offline reading and keeps their articles. */
@RunWith(RobolectricTestRunner.class)
public class RssOfflineDownloadTest {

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
        TestSession.signIn("13800000046");
    }

    @Test
    public void offlineChannelIsDownloadedAndListed() throws Exception {
        StandinServer.store().table("rssArticles").insert(Json.obj("chnlUuid", "ch-offline", "id", "a1", "title", "Spring tides"));
        Account account = AccountManager.getInstance().getAccount();
        RssCollectionsInfo coast = new RssCollectionsInfo();
        coast.setSiteId("ch-offline");
        coast.setSiteName("Coast");
        coast.setResourceType(5);
        coast.setOwner(account.getUid());
        coast.setUnitId(account.getFid());
        SubscriptionDao dao = SubscriptionDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insert(coast);
        dao.setReadOffline(account.getFid(), account.getUid(), "ch-offline");

        StyleSettingActivity settings = Robolectric.buildActivity(StyleSettingActivity.class).setup().get();
        settings.findViewById(R.id.sivOfflineDownload).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(RssDownloadActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<RssDownloadActivity> controller = Robolectric.buildActivity(RssDownloadActivity.class, open).create().start();
        TestSession.runStartedService(RssDownloadService.class);
        RssDownloadActivity screen = controller.resume().visible().get();

        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rss_offline/ch-offline.json");
        await(kept::isFile);
        assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("Spring tides"));
        ListView queue = screen.findViewById(R.id.lv_downLoadList);
        await(() -> queue.getChildCount() > 0 && queue.getChildAt(0).getHeight() > 0);
        assertEquals("Coast", ((TextView) queue.getChildAt(0)).getText().toString());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void leavingBeforeTheDownloadServiceAnswersClosesTheScreen() throws Exception {
        StyleSettingActivity settings = Robolectric.buildActivity(StyleSettingActivity.class).setup().get();
        settings.findViewById(R.id.sivOfflineDownload).performClick();
        ActivityController<RssDownloadActivity> controller = Robolectric.buildActivity(RssDownloadActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        RssDownloadActivity screen = controller.get();

        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }
}
