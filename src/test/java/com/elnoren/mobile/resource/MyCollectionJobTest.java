package com.elnoren.mobile.resource;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.ui.SelectSubChapterActivity;
import com.elnoren.mobile.resource.ui.PublishResourceActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.course.list.CollectionManager;
import app.course.list.ResourceListFragment;
import app.course.list.ResourceManager;
import app.forward.AttachmentFactory;
import app.resource.table.ResourceDao;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * "my collection" from the Me tab lists the account's collected folders and resources at its root; from the list
 * the user makes a folder, moves an item into it, deletes an item, and publishes a folder, each kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("9");
        account.setPuid("9");
        AccountManager.getInstance().completeLogin(account);
        CollectionManager.getInstance(RuntimeEnvironment.getApplication()).clearCache(RuntimeEnvironment.getApplication());
    }

    private static void collected(String cataid, String key, long cfid, Object content) {
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "9", "cataid", cataid, "key", key,
                "cfid", cfid, "content", content));
    }

    private static Map<String, Object> serverRow(String key) {
        return StandinServer.store().table("subscriptions").findOne("key", key);
    }

    /** The collection as PersonCenterFragment opens it, once its root shows the row. */
    private static ResourceListFragment openCollection(String shown) throws Exception {
        ResourceListFragment list = openCollection();
        awaitShown(() -> row(list.recyclerView, shown) != null);
        return list;
    }

    private static ResourceListFragment openCollection() {
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceActivity.class).putExtra("args", args);
        ResourceActivity screen = Robolectric.buildActivity(ResourceActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ResourceListFragment) screen.resourceFragment.getChildFragmentManager().getFragments().get(0);
    }

    /** Swipes the row open and taps its menu item at index (a moment after the last tap, as a hand does). */
    private static void swipeMenu(ResourceListFragment list, String title, int index) throws InterruptedException {
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        SwipeMenuView menu = row(list.recyclerView, title).findViewById(R.id.swipe_right);
        menu.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCollectionShowsTheServersFoldersAndResources() throws Exception {
        collected("100000017", "501", -1, Json.obj("folderName", "Books", "cfid", 501));
        collected("100000001", "r1", 501, Json.obj("name", "A book"));
        collected("100000008", "r2", -1, Json.obj("channel", "A map"));

        ResourceListFragment list = openCollection("Books");
        awaitShown(() -> row(list.recyclerView, "A map") != null);
        assertNull(row(list.recyclerView, "A book"));  // inside its folder
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aCollectionThatFailedToLoadIsLoadedAgainByReload() throws Exception {
        ResourceDao.getInstance(RuntimeEnvironment.getApplication()).replaceAll("9", new ArrayList<>());  // none kept yet
        StandinServer.stop();  // no connection as the collection opens
        ResourceListFragment list = openCollection();
        awaitShown(() -> list.reloadView.getVisibility() == View.VISIBLE);

        collected("100000008", "r2", -1, Json.obj("channel", "A map"));  // the server is back
        list.reloadView.performClick();
        awaitShown(() -> row(list.recyclerView, "A map") != null);
    }

    @Test
    public void aNewFolderTakesAMovedItemAndADeletedItemLeaves() throws Exception {
        collected("100000008", "r2", -1, Json.obj("channel", "A map"));
        collected("100000008", "r3", -1, Json.obj("channel", "A paper"));
        ResourceListFragment list = openCollection("A paper");

        list.toolbar.getRightAction2().performClick();  // "+" at the root
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.lv_menu);
        items.performItemClick(null, 0, 0);  // new folder
        Intent next = shadowOf(list.getActivity()).getNextStartedActivity();
        ResourceFolderEditorActivity editor = Robolectric.buildActivity(ResourceFolderEditorActivity.class, next).setup().get();
        editor.nameEdit.setText("Plans");
        editor.toolbar.getRightAction().performClick();
        awaitShown(() -> editor.isFinishing() && row(list.recyclerView, "Plans") != null);
        Map<String, Object> folder = StandinServer.store().table("subscriptions").findOne("cataid", "100000017");
        assertEquals("Plans", ((Map<?, ?>) folder.get("content")).get("folderName"));

        swipeMenu(list, "A map", 1);  // move
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);  // Plans (not the root it sits in)
        awaitShown(() -> row(list.recyclerView, "A map") == null);
        assertEquals(String.valueOf(folder.get("key")), String.valueOf(serverRow("r2").get("cfid")));
        assertEquals("r2", list.displayResources.get(0).getSubResource().get(0).getKey());

        swipeMenu(list, "A paper", 2);  // delete
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        awaitShown(() -> row(list.recyclerView, "A paper") == null);
        assertNull(serverRow("r3"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aPublishedFolderGoesToTheServerForReview() throws Exception {
        Resource folder = new Resource();
        folder.setCataid("100000017");
        folder.setKey("501");
        folder.setContent("{\"cfid\":501,\"folderName\":\"Books\"}");
        Bundle args = new Bundle();
        args.putParcelable("resource", folder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishResourceActivity.class).putExtra("args", args);
        PublishResourceActivity screen = Robolectric.buildActivity(PublishResourceActivity.class, intent).setup().visible().get();

        awaitShown(() -> screen.rightButton.getHeight() > 0);
        screen.rightButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        awaitShown(screen::isFinishing);
        Map<String, Object> published = StandinServer.store().table("publishedFolders").all().get(0);
        assertEquals("Books", published.get("circleName"));
        assertEquals("501", published.get("cfid"));
    }

    /**
     * The note editor's "My" opens the picker for specials' chapters; a collected special opens its chapters,
     * two are ticked, one unticked and done: the picker hands over the one left, which attaches as the special's chapter.
     */
    @Test
    public void aChapterOfACollectedSpecialIsPicked() throws Exception {
        Map<String, Object> special = StandinServer.store().table("subjects").insert(Json.obj("name", "Rivers", "knowledge",
                Json.obj("data", Json.list(Json.obj("id", "7001", "name", "Sources", "layer", 1, "indexorder", 1, "parentnodeid", "0"),
                        Json.obj("id", "7002", "name", "Springs", "layer", 2, "indexorder", 1, "parentnodeid", "7001"),
                        Json.obj("id", "7003", "name", "Wells", "layer", 2, "indexorder", 2, "parentnodeid", "7001")))));
        // kept as CollectionManager.subscribe keeps a collected special: its key is the special's id
        collected("100000001", String.valueOf(special.get("id")), -1, Json.obj("aid", special.get("id"), "appname", "Rivers"));
        openCollection("Rivers"); // collected on the server and seen in the collection
        List<Resource> attached = new ArrayList<>();
        ResourceManager.getInstance().clear();
        Intent toPicker = ResourceSelectorFragment.createSpecialChapterIntent(RuntimeEnvironment.getApplication()); // as AttachmentPresenter
        ResourceManager.getInstance().setCallback(attached::addAll);
        ResourceSelectorActivity picker = Robolectric.buildActivity(ResourceSelectorActivity.class, toPicker).setup().visible().get();
        ListView collection = picker.fragment.listView;
        awaitShown(() -> row(collection, "Rivers") != null);
        View rivers = row(collection, "Rivers");
        int at = collection.getPositionForView(rivers);
        collection.performItemClick(rivers, at, collection.getItemIdAtPosition(at));

        Intent toChapters = shadowOf(picker).getNextStartedActivityForResult().intent;
        SelectSubChapterActivity chapters = Robolectric.buildActivity(SelectSubChapterActivity.class, toChapters).setup().visible().get();
        RecyclerView list = chapters.findViewById(R.id.listView);
        awaitShown(() -> row(list, "Springs") != null);
        TextView done = chapters.findViewById(R.id.btnRight);
        row(list, "Springs").performClick();
        row(list, "Wells").performClick();
        awaitShown(() -> done.getText().toString().endsWith("(2)") && ((CheckBox) row(list, "Springs")).isChecked());
        row(list, "Springs").performClick();  // unticked
        awaitShown(() -> done.getText().toString().endsWith("(1)") && !((CheckBox) row(list, "Springs")).isChecked());
        done.performClick();
        shadowOf(picker).receiveResult(toChapters, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());

        assertTrue(picker.isFinishing());
        assertEquals(1, attached.size());
        assertEquals("Wells", AttachmentFactory.resourceAttachment(attached.get(0), null).getAtt_subject().getChapterTitle());
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
