package com.elnoren.mobile.main.subscribemarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ui.CreateFolderActivity;
import com.elnoren.study.account.AccountManager;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.course.list.CourseJobs;
import app.course.list.ResourceLauncher;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/** The markets of My apps and My library list their category's apps; a new folder in a collected folder is kept. */
@RunWith(RobolectricTestRunner.class)
public class AppMarketsJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /** The screen the intent opens, set up and shown. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().visible().get();
    }

    /** The market that the app's "my" screen (opened by its site id) opens with its add button. */
    private static Activity market(FragmentActivity home, int siteId) throws Exception {
        AppInfo app = new AppInfo();
        app.setAppId(home.getString(siteId));
        new ResourceLauncher().openApp(home, app);
        Activity mine = start(shadowOf(home).getNextStartedActivity());
        mine.findViewById(R.id.btnAdd).performClick();
        return start(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void theMarketsListTheirAppsAndASubfolderIsKept() throws Exception {
        CourseJobs.signIn("13800000046");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StandinServer.store().table("apps").insert(Json.obj("cataId", home.getString(R.string.app_cataid_app), "appId", "a1", "name", "Timetable", "logoUrl", ""));
        StandinServer.store().table("apps").insert(Json.obj("cataId", home.getString(R.string.app_cataid_library), "appId", "l1", "name", "Catalogue", "logoUrl", ""));
        CourseJobs.awaitShown(market(home, R.string.site_id_app), "Timetable");
        CourseJobs.awaitShown(market(home, R.string.site_id_library), "Catalogue");

        FolderInfo books = new FolderInfo();  // a collected folder, opened as FolderShelfFragment.openCreateFolder does
        books.setCfid(501);
        books.setFolderName("Books");
        Bundle args = new Bundle();
        args.putParcelable("parentFolder", books);
        CreateFolderActivity create = (CreateFolderActivity) start(new Intent(home, CreateFolderActivity.class).putExtra("args", args));
        create.nameInput.setText("Plans");
        create.rightButton.performClick();
        TestSession.await(create::isFinishing);
        Map<String, Object> folder = StandinServer.store().table("subscriptions").findOne("cataid", "100000017");
        assertEquals("Plans", ((Map<?, ?>) folder.get("content")).get("folderName"));
        assertEquals("501", String.valueOf(folder.get("cfid")));
        assertEquals(AccountManager.getInstance().getAccount().getUid(), folder.get("uid"));
    }
}
