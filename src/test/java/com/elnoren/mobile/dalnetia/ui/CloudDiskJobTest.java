package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.JumpActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.reader.pdz.PdzActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.FragmentTabHost;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.course.list.SearchTabFragment;
import app.misavio.AppConstants;
import app.settings.mode.PersonCenterFragment;
import standin.server.Json;
import standin.server.StandinServer;

/** The cloud disk entry of the Me tab opens the disk (through its ARouter service), which lists the account's files. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobTest {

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

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("14");
        account.setPuid("14");
        AccountManager.getInstance().completeLogin(account);
        routeIndexAsOnADevice();
    }

    /**
     * On a device ARouter finds its compiled route index by scanning the APK's dex files and keeps the names in its
     * preferences; under Robolectric there are no dex files, so the same names are put there and the index is loaded.
     */
    public static void routeIndexAsOnADevice() throws Exception {
        Set<String> index = new HashSet<>();
        for (String kind : new String[]{"Root", "Providers"}) {
            for (String module : new String[]{"app", "arouterapi"}) {
                index.add("com.alibaba.android.arouter.routes.ARouter$$" + kind + "$$" + module);
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        app.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().putStringSet("ROUTER_MAP", index)
                .putString("LAST_VERSION_NAME", installed.versionName).putInt("LAST_VERSION_CODE", installed.versionCode).commit();
        LogisticsCenter.init(RuntimeEnvironment.getApplication(), DefaultPoolExecutor.getInstance());
    }

    /** The disk as the Me tab's entry opens it (through its ARouter service), once it shows the file's row. */
    private CloudCategoryListActivity openDisk(String shown) throws Exception {
        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        FragmentTabHost tabs = hub.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(MainTabActivity.TAB_MINE);
        shadowOf(Looper.getMainLooper()).idle();
        SearchTabFragment mine = (SearchTabFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE);
        PersonCenterFragment me = (PersonCenterFragment) mine.getChildFragmentManager().getFragments().get(0);
        me.dalneTiaLayout.performClick();

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(CloudCategoryListActivity.class.getName(), next.getComponent().getClassName());
        CloudCategoryListActivity disk = Robolectric.buildActivity(CloudCategoryListActivity.class, next).setup().visible().get();
        awaitShown(() -> row(disk.recyclerView, shown) != null);
        return disk;
    }

    @Test
    public void theMeTabOpensTheDiskWithTheAccountsFiles() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "notes.pdf", "isfile", true,
                "objectId", "obj-1", "suffix", "pdf"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "name", "other.pdf", "isfile", true));

        CloudCategoryListActivity disk = openDisk("notes.pdf");
        assertEquals(1, disk.fileList.size());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aLocalFileUploadedIsListedOnTheDisk() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "lecture.txt");
        Files.write(local.toPath(), "rivers and deltas".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class).setup().visible().get();
        ListView files = picker.findViewById(R.id.lvFiles);
        awaitShown(() -> row(files, "lecture.txt") != null);
        View file = row(files, "lecture.txt");
        files.performItemClick(file, files.getPositionForView(file), 0);
        picker.toolbar.getRightAction().performClick();

        UploadListActivity upload = Robolectric.buildActivity(UploadListActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        awaitShown(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        CloudCategoryListActivity disk = openDisk("lecture.txt");
        assertEquals("lecture.txt", disk.fileList.get(0).getName());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aNewFolderIsMadeOnTheDisk() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudEditActivity.class)
                .putExtra("mode", CloudEditActivity.MODE_CREATE);  // as the folder picker's "new folder" opens it
        CloudEditActivity editor = Robolectric.buildActivity(CloudEditActivity.class, intent).setup().visible().get();
        ((EditText) editor.findViewById(R.id.et_folder_name)).setText("Slides");
        editor.toolbar.getRightAction().performClick();
        awaitShown(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        DalneTiaFile1 made = shadowOf(editor).getResultIntent().getParcelableExtra("editItem");
        assertEquals("Slides", made.getName());
        assertEquals("Slides", StandinServer.store().table("cloudFiles").findOne("resid", made.getResid()).get("name"));
    }

    /** A file's preview (as the details screen opens it): its download action downloads the file and opens it. */
    @Test
    public void aPreviewedFileIsDownloadedAndOpened() throws Exception {
        byte[] content = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        String blob = StandinServer.store().putBlob(content, "atlas.pdf", "application/pdf");
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setName("atlas.pdf");
        file.setSuffix("pdf");
        file.setObjectId(blob);
        file.setDownUrl("https://files.example/standin/blob/" + blob + "/atlas.pdf");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class);  // on a device the library's provider starts with the app
        ShadowStatFs.registerStats(AppConstants.baseDir, 1000, 1000, 1000);  // a device has room for the file
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudPreviewActivity.class).putExtra("cloudFile", file);
        CloudPreviewActivity preview = Robolectric.buildActivity(CloudPreviewActivity.class, intent).setup().visible().get();
        preview.toolbar.getRightAction().performClick();

        awaitShown(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(PdzActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, preview.progressView.getVisibility());
        assertEquals(Arrays.toString(content), Arrays.toString(Files.readAllBytes(preview.localFile.toPath())));
    }

    /** A paused download the toolbar starts again shows its pause button again, and is opened when done. */
    @Test
    public void aPausedDownloadStartedAgainCanBePausedAgain() throws Exception {
        String blob = StandinServer.store().putBlob("%PDF-1.4\n".getBytes(StandardCharsets.UTF_8), "deck.pdf", "application/pdf");
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setName("deck.pdf");
        file.setSuffix("pdf");
        file.setObjectId(blob);
        file.setDownUrl("https://files.example/standin/blob/" + blob + "/deck.pdf");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(AppConstants.baseDir, 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudPreviewActivity.class).putExtra("cloudFile", file);
        CloudPreviewActivity preview = Robolectric.buildActivity(CloudPreviewActivity.class, intent).setup().visible().get();
        preview.toolbar.getRightAction().performClick();
        preview.pauseTextView.performClick();
        preview.toolbar.getRightAction().performClick();

        assertEquals("暂停", preview.pauseTextView.getText().toString());
        awaitShown(() -> shadowOf(preview).peekNextStartedActivity() != null);
    }

    /** The disk's search bar opens the search, which lists the account's files whose names hold the words. */
    @Test
    public void theSearchBarFindsTheDisksFilesByName() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "notes.pdf", "isfile", true));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "maps.pdf", "isfile", true));
        CloudCategoryListActivity disk = openDisk("notes.pdf");
        disk.searchBar.performClick();
        CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().visible().get();
        search.keywordInput.setText("note");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);

        awaitShown(() -> !search.viewerFragment.cloudFragment.names.isEmpty());
        assertEquals("[notes.pdf]", search.viewerFragment.cloudFragment.names.toString());
    }

    /** Words holding an ampersand are searched whole: only the file named with them is listed. */
    @Test
    public void theSearchFindsFilesByWordsHoldingAnAmpersand() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "Tom & Jerry.pdf", "isfile", true));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "Tom Sawyer.pdf", "isfile", true));
        CloudCategoryListActivity disk = openDisk("Tom Sawyer.pdf");
        disk.searchBar.performClick();
        CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().visible().get();
        search.keywordInput.setText("Tom & Jerry");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);

        awaitShown(() -> !search.viewerFragment.cloudFragment.names.isEmpty());
        assertEquals("[Tom & Jerry.pdf]", search.viewerFragment.cloudFragment.names.toString());
    }

    /** A long press opens the batch edit; the picked files deleted there are gone from the disk. */
    @Test
    public void theBatchEditDeletesThePickedFiles() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "notes.pdf", "isfile", true,
                "resid", "901"));
        CloudCategoryListActivity disk = openDisk("notes.pdf");
        disk.itemLongClickListener.onItemLongClick(null, 0);
        CloudBatchEditActivity batch = Robolectric.buildActivity(CloudBatchEditActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().visible().get();
        ((CToolbar) batch.findViewById(R.id.titleBar)).getLeftAction2().performClick();  // select all
        batch.findViewById(R.id.btn_delete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        awaitShown(() -> StandinServer.store().table("cloudFiles").size() == 0);
    }

    /** A file another app views with this program goes to the cloud disk's save screen. */
    @Test
    public void aFileViewedFromAnotherAppOpensTheCloudSave() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "essay.pdf");
        Files.write(local.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(local), "application/pdf")
                .addCategory(Intent.CATEGORY_DEFAULT).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName taker = view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertNotNull("no screen takes the file", taker);
        assertEquals(JumpActivity.class.getName(), taker.getClassName());
        Intent handler = new Intent(view).setComponent(taker);

        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, handler).setup().get();
        Intent opened;
        do {
            opened = shadowOf(jump).getNextStartedActivity();
        } while (opened != null && !OtherCloudSaveActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals(Uri.fromFile(local), opened.getParcelableExtra("uri"));
    }
}
