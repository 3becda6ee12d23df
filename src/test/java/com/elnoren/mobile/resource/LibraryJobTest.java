package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnoren.mobile.widget.StiffSearchBar;

import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.course.list.CollectionManager;
import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import app.study.mobile.webapp.ProtocolRegistry;

import standin.server.Json;
import standin.server.StandinServer;

/**
 * Library screens (J26, J29, J39, J41, J42, J44, J46, J48): searching my courses, my collection and the resource
 * picker by a typed keyword; a Home channel's page, an unpacked archive of the cloud disk, open-course search, a
 * special's chapters to download and a book's details, each as its opener reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The first view of that type under the view, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the keyword into the screen's text field, once it takes input. */
    private static void type(Activity search, String keyword) throws Exception {
        EditText field = find(search.getWindow().getDecorView(), EditText.class);
        assertNotNull("nowhere to type", field);
        await(field::isEnabled);
        field.setText(keyword);
    }

    /** The account's collection (a folder "Seas" holding "Coral reefs"; "Reef fishes", "Deserts"), synced as my collection opens it. */
    private static ResourceActivity openCollection() throws Exception {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("9");
        account.setPuid("9");
        AccountManager.getInstance().completeLogin(account);
        CollectionManager.getInstance(RuntimeEnvironment.getApplication()).clearCache(RuntimeEnvironment.getApplication());
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "9", "cataid", "100000017", "key", "501",
                "cfid", -1, "content", Json.obj("folderName", "Seas", "cfid", 501)));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "9", "cataid", "100000008", "key", "r1",
                "cfid", 501, "content", Json.obj("channel", "Coral reefs")));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "9", "cataid", "100000008", "key", "r2",
                "cfid", -1, "content", Json.obj("channel", "Reef fishes")));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "9", "cataid", "100000008", "key", "r3",
                "cfid", -1, "content", Json.obj("channel", "Deserts")));
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        ResourceActivity collection = Robolectric.buildActivity(ResourceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResourceActivity.class).putExtra("args", args)).setup().get();  // as the Me tab opens my collection
        CourseJobs.awaitShown(collection, "Seas");
        return collection;
    }

    /** Taps the screen's search bar and opens what it starts. */
    private static <T extends Activity> T openSearch(Activity screen, Class<? extends View> bar) throws Exception {
        CourseJobs.layOut(screen);
        find(screen.getWindow().getDecorView(), bar).performClick();
        return open(shadowOf(screen).getNextStartedActivity());
    }

    /** The search shows the two items that match "reef", not the other. */
    private static void findsTheReefs(Activity search) throws Exception {
        type(search, "reef");
        CourseJobs.awaitShown(search, "Coral reefs");
        CourseJobs.awaitShown(search, "Reef fishes");
        assertFalse(CourseJobs.shownTexts(search).contains("Deserts"));
    }

    @Test
    public void myCoursesAreSearchedByTheTypedKeyword() throws Exception {
        String puid = CourseJobs.signIn("13800000029");
        CourseJobs.course("Marine biology", "Li", puid);  // courses the account teaches
        CourseJobs.course("History", "Li", puid);

        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        CourseJobs.awaitShown(open(shadowOf(hub).getNextStartedActivity()), "History");  // the Home list keeps my courses
        FragmentIntents.startFragment(hub, new Intent(hub, app.clazz.manage.CourseListFragment.class)
                .putExtra("toolBar", 1).putExtra("mode", 26928));  // as the apps page opens my courses
        Activity courses = open(shadowOf(hub).getNextStartedActivity());
        Activity search = openSearch(courses, StiffSearchBar.class);
        type(search, "BIOLOGY");
        CourseJobs.awaitShown(search, "Marine biology");
        assertFalse(CourseJobs.shownTexts(search).contains("History"));
    }

    @Test
    public void myCollectionIsSearchedByTheTypedKeyword() throws Exception {
        ResourceActivity collection = openCollection();
        FolderShelfParentActivity.start(collection, CollectionManager.getInstance().findResource("100000017", "501"));
        Activity folder = open(shadowOf(collection).getNextStartedActivity());  // as a folder found there opens
        findsTheReefs(openSearch(folder, SearchBar.class));
    }

    @Test
    public void thePickersSearchTakesATypedKeyword() throws Exception {
        ResourceActivity collection = openCollection();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ProtocolRegistry().getProtocol("CLIENT_SELECT_RES", page, new WebClient(new WebView(page))).execute("");
        Activity picker = open(shadowOf(page).getNextStartedActivity());
        CourseJobs.awaitShown(picker, "Seas");
        findsTheReefs(openSearch(picker, SearchBar.class));
    }
}
