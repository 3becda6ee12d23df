package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDiskJobTest;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.ChannelsViewModel;
import com.elnoren.mobile.study.home.mainpage.ui.MainpageChannelsActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.document.BookDetailUrlInfo;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.course.list.CollectionManager;
import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.course.list.ResourceLauncher;
import app.search.ui.FragmentIntents;
import app.study.mobile.webapp.ProtocolRegistry;

import json.gson.GsonProvider;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Library screens: searching my courses, my collection and the resource
 * picker by a typed keyword; a Home channel's page, an unpacked archive of the cloud disk, open-course search, a
 * special's chapters to download and a book's details, each as its opener reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

    private ActivityController<MainTabActivity> hubController;

    @After
    public void closeHub() {
        if (hubController != null) {
            hubController.pause().stop().destroy();  // the hub counts its running instances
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
        awaitOnly(search, "Reef fishes", "Deserts");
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
        awaitOnly(search, "Marine biology", "History");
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

    /** A web page of the app runs the bridge call with the payload; returns the page. */
    private static FragmentActivity call(String protocol, Object payload) {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ProtocolRegistry().getProtocol(protocol, page, new WebClient(new WebView(page))).execute(Json.write(payload));
        return page;
    }

    @Test
    public void aHomeChannelFromTheChannelListShowsItsRecommendations() throws Exception {
        CourseJobs.signIn("13800000026");
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 0, "channel", "推荐", "enable", 1));
        StandinServer.store().table("recommendChannels").insert(Json.obj("id", 12, "channel", "Seas", "enable", 1));
        StandinServer.store().table("channelSorts").insert(Json.obj("name", "Newest", "sort", "time"));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "RESOURCE", "resourceType", "WEB", "resourceId",
                "b1", "title", "Reef Atlas", "id", 1, "channel", 12));
        StandinServer.store().table("recommends").insert(Json.obj("dataType", "RESOURCE", "resourceType", "WEB", "resourceId",
                "b2", "title", "Desert plants", "id", 2, "channel", 13));

        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        HomeFragment home = (HomeFragment) hubController.get().getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME);
        await(() -> home.recommendFragment != null && home.recommendFragment.pagerAdapter.getCount() == 2);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        home.recommendFragment.listButton.performClick();
        MainpageChannelsActivity channels = open(shadowOf(hubController.get()).getNextStartedActivity());
        ListView list = channels.findViewById(R.id.lv_channels);
        ChannelsViewModel model = android.arch.lifecycle.ViewModelProviders.of(channels).get(ChannelsViewModel.class);
        await(() -> list.getCount() == 2 && model.getChannelTypes() != null);  // the channels' types, which a channel opens with
        list.performItemClick(null, 1, 1);  // Seas
        awaitOnly(channels, "Reef Atlas", "Desert plants");
    }

    @Test
    public void openCoursesAreSearchedByTheTypedWords() throws Exception {
        CourseJobs.signIn("13800000041");
        StandinServer.store().table("openCourses").insert(Json.obj("videoid", 1, "videoname", "Marine biology today", "speaker", "Chen"));
        StandinServer.store().table("openCourses").insert(Json.obj("videoid", 2, "videoname", "Desert plants", "speaker", "Wu"));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppInfo app = new AppInfo();
        app.setAppId("open_course");
        app.setName("Open courses");
        new ResourceLauncher().openApp(home, app);
        OpenCourseActivity courses = open(shadowOf(home).getNextStartedActivity());
        CourseJobs.awaitShown(courses, "Marine biology today");
        courses.findViewById(R.id.ivSearch).performClick();

        Activity search = open(shadowOf(courses).getNextStartedActivity());
        type(search, "marine biology");
        awaitOnly(search, "Marine biology today", "Desert plants");
    }

    @Test
    public void aLargeSpecialListsItsChaptersToDownload() throws Exception {
        CourseJobs.signIn("13800000039");
        Map<String, Object> special = StandinServer.store().table("subjects").insert(Json.obj("name", "Rivers", "knowledge",
                Json.obj("data", Json.list(Json.obj("id", "7001", "name", "Sources", "layer", 1, "indexorder", 1, "parentnodeid", "0"),
                        Json.obj("id", "7002", "name", "Springs", "layer", 2, "indexorder", 1, "parentnodeid", "7001",
                                "downUrl", "https://learn.example/zip/7002"),
                        Json.obj("id", "7003", "name", "Wells", "layer", 2, "indexorder", 2, "parentnodeid", "7001")))));
        FragmentActivity page = call("CLIENT_DOWNLOAD_SUBJECT", Json.obj("type", 2, "data", Json.obj("key",
                "special_" + special.get("id"), "title", "Rivers", "packageSize", 20L * 1024 * 1024)));  // over 10 MB

        ChapterDownloadActivity chapters = open(shadowOf(page).getNextStartedActivity());
        ListView list = find(chapters.getWindow().getDecorView(), ListView.class);
        await(() -> list.getCount() == 1);
        assertEquals("7002", list.getItemAtPosition(0));  // the one with a download
        assertTrue(list.isItemChecked(0));
    }

    /** A shared book (a page's CLIENT_OPEN_BOOK_DETAIL) shows its title, author and ISBN and can be read. */
    @Test
    public void aBookFromAPageOpensItsDetails() throws Exception {
        CourseJobs.signIn("13800000042");
        StandinServer.store().table("books").insert(Json.obj("dxNumber", "880011", "title", "Reef Atlas", "author", "Mei Lin",
                "isbn", "9787532700001", "epuburl", "https://content.example/epub/880011", "downurl", "https://content.example/down/880011"));
        FragmentActivity page = call("CLIENT_OPEN_BOOK_DETAIL", Json.obj("dxNumber", "880011", "d", "Reef Atlas", "source", 0));

        WeiXinLoadingActivity loading = open(shadowOf(page).getNextStartedActivity());
        await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent detail = shadowOf(loading).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://content.example/epub/880011",
                ((BookDetailUrlInfo) detail.getSerializableExtra("bookDetailUrlInfo")).getEpuburl());
        BookDetailActivity book = open(detail);
        assertEquals("Reef Atlas", ((TextView) book.findViewById(R.id.tvBookTitle)).getText().toString());
        assertEquals("Mei Lin", ((TextView) book.findViewById(R.id.tvBookAuthor)).getText().toString());
        assertEquals("9787532700001", ((TextView) book.findViewById(R.id.tvBookIsbn)).getText().toString());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btnReadBook).getVisibility());
    }

    @Test
    public void anOpdsBookFromAPageShowsItsDetails() throws Exception {
        CourseJobs.signIn("13800000043");
        StandinServer.store().table("books").insert(Json.obj("uid", "b-77", "title", "Tide tables", "author", "Wu",
                "publisher", "Sea Press", "summary", "The tides of a year", "downloadUrl", "https://content.example/down/b-77"));
        FragmentActivity page = call("CLIENT_OPEN_BOOK_DETAIL", Json.obj("bookuid", "b-77", "source", 1));

        OpdsBookDetailActivity book = open(shadowOf(page).getNextStartedActivity());
        CourseJobs.awaitShown(book, "Tide tables");
        CourseJobs.awaitShown(book, "Sea Press");
    }

    @Test
    public void aZipOnTheCloudDiskIsUnpackedIntoAFolder() throws Exception {
        String puid = CourseJobs.signIn("13800000048");
        CloudDiskJobTest.routeIndexAsOnADevice();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("charts/tides.txt"));
            zip.write("high at noon".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("charts/reefs.txt"));
            zip.write("a reef map".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> row = StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", "Charts.zip",
                "isfile", true, "suffix", "zip", "parentId", "0", "size", String.valueOf(zipped.size()),
                "objectId", StandinServer.store().putBlob(zipped.toByteArray(), "Charts.zip", "application/zip")));
        row.put("resid", String.valueOf(row.get("id")));
        DalneTiaFile1 file = GsonProvider.fromJson(Json.write(row), DalneTiaFile1.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class)
                .putExtra("from", CloudDetailsActivity.FROM_PERSONAL_CLOUD).putExtra("cloudFile", file);  // as my disk's list opens it
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.tv_down).performClick();  // unzip
        await(() -> shadowOf(details).peekNextStartedActivity() != null);

        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), opened.getComponent().getClassName());
        DalneTiaFile1 folder = opened.getParcelableExtra("folder");
        assertEquals("Charts", folder.getName());
        assertEquals(2, StandinServer.store().table("cloudFiles").find("parentId", folder.getResid()).size());
        CloudFileListActivity list = Robolectric.buildActivity(CloudFileListActivity.class, opened).setup().get();
        CourseJobs.awaitShown(list, "tides.txt");
        CourseJobs.awaitShown(list, "reefs.txt");
    }

    /** Waits until the screen shows the text and not the other (an answer replaces what was listed before it). */
    private static void awaitOnly(Activity screen, String shown, String hidden) throws Exception {
        CourseJobs.awaitShown(screen, shown);
        await(() -> {
            String texts = CourseJobs.shownTexts(screen).toString();
            return texts.contains(shown) && !texts.contains(hidden);
        });
    }
}
