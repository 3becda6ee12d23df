package com.elnoren.mobile.resource.ui;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.study.account.AccountManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.attachment.AttachmentOpener;
import app.course.list.CollectionManager;
import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A special-resource folder of my collection (folderType 1), shared as a card (attachment type 37) and
 * tapped, opens the folder shelf; an item swiped open there, Move, and another folder picked is moved on the server,
 * so that after the collection is synced again the item shows in the folder picked. A row long-pressed opens the
 * folder's editor on its items.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderShelfMoveJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    /** My collection opened as the Me tab opens it (it syncs from the server), then the folder's card tapped in a chat. */
    private static FolderShelfFragment openCard(String uid, String folderName, long cfid) throws Exception {
        CollectionManager.getInstance(RuntimeEnvironment.getApplication()).clearCache(RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        CourseJobs.awaitShown(Robolectric.buildActivity(ResourceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResourceActivity.class).putExtra("args", args)).setup().get(), folderName);
        AttBuildSubjectFolder card = new AttBuildSubjectFolder();  // as AttachmentFactory shares the folder
        card.setCreatorId(uid);
        card.setContent(Json.write(Json.obj("folderName", folderName, "cfid", cfid, "folderType", 1)));
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(37);
        attachment.setAtt_createSpecialResFile(card);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentOpener.openAttachment(chat, attachment);
        return Robolectric.buildActivity(FolderShelfParentActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get().fragment;
    }

    @Test
    public void anItemSwipedOpenMovesToThePickedFolder() throws Exception {
        CourseJobs.signIn("13800000066");
        String uid = AccountManager.getInstance().getAccount().getUid();
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", uid, "cataid", "100000017", "key", "501",
                "cfid", -1, "content", Json.obj("folderName", "Books", "cfid", 501, "folderType", 1)));
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", uid, "cataid", "100000017", "key", "502",
                "cfid", -1, "content", Json.obj("folderName", "Maps", "cfid", 502, "folderType", 1)));
        Map<String, Object> item = StandinServer.store().table("subscriptions").insert(Json.obj("uid", uid,
                "cataid", "100000008", "key", "r1", "cfid", 501, "content", Json.obj("channel", "A sea atlas")));

        FolderShelfFragment books = openCard(uid, "Books", 501);
        awaitShown(() -> row(books.listView, "A sea atlas") != null);
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        row(books.listView, "A sea atlas").findViewById(R.id.btnMove).performClick();  // swiped open: Move
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("Maps"));
        awaitShown(() -> row(books.listView, "A sea atlas") == null
                && "502".equals(String.valueOf(StandinServer.store().table("subscriptions").get(item.get("id")).get("cfid"))));

        FolderShelfFragment maps = openCard(uid, "Maps", 502);  // after a new sync
        awaitShown(() -> row(maps.listView, "A sea atlas") != null);
    }

    /** A row of the folder long-pressed opens the folder's editor on the folder's items (not the collection's top). */
    @Test
    public void aRowLongPressedOpensTheFolderEditorOnItsItems() throws Exception {
        CourseJobs.signIn("13800001066");
        String uid = AccountManager.getInstance().getAccount().getUid();
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", uid, "cataid", "100000017", "key", "511",
                "cfid", -1, "content", Json.obj("folderName", "Charts", "cfid", 511, "folderType", 1)));
        for (String name : new String[]{"A sea atlas", "Tide tables"}) {
            StandinServer.store().table("subscriptions").insert(Json.obj("uid", uid, "cataid", "100000008", "key", name,
                    "cfid", 511, "content", Json.obj("channel", name)));
        }
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", uid, "cataid", "100000008", "key", "n1",
                "cfid", -1, "content", Json.obj("channel", "Loose notes")));

        FolderShelfFragment charts = openCard(uid, "Charts", 511);
        awaitShown(() -> row(charts.listView, "Tide tables") != null);
        View tides = row(charts.listView, "Tide tables");
        int position = charts.listView.getPositionForView(tides);
        charts.listView.getOnItemLongClickListener().onItemLongClick(charts.listView, tides, position, position);
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(charts.getActivity()).getNextStartedActivity()).setup().get();
        assertFalse(editor.isFinishing());
        ListView items = editor.findViewById(R.id.listView);
        assertEquals(Arrays.asList("A sea atlas", "Tide tables"), Arrays.asList(items.getItemAtPosition(0),
                items.getItemAtPosition(1)));
        assertEquals(2, items.getCount());
    }
}
