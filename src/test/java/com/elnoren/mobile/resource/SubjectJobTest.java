package com.elnoren.mobile.resource;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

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
import org.robolectric.android.controller.ActivityController;

import standin.server.Json;
import standin.server.StandinServer;

/**
 * A special topic lists its chapters; its empty-topic prompt adds a unit, which the topic then lists, and the
 * chapter editor it opens (long press on a chapter) saves a new chapter order.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobTest {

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
        account.setUid("11");
        account.setPuid("11");
        AccountManager.getInstance().completeLogin(account);
    }

    /** A tap on the cover's header row, where no chapter is, opens nothing and leaves the topic open. */
    @Test
    public void aTapOnTheCoverRowOpensNoChapter() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("subjects").insert(Json.obj("name", "Lakes",
                "teachers", "", "imageurl", "", "knowledge", Json.obj("data", Json.list())));
        SubjectActivity screen = Robolectric.buildActivity(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubjectActivity.class).putExtra("id", String.valueOf(topic.get("id"))).putExtra("title", "Lakes")).setup().visible().get();
        ListView chapters = screen.findViewById(R.id.lv_chapter);
        awaitShown(() -> chapters.getChildCount() > 1);
        chapters.performItemClick(chapters.getChildAt(1), 1, 1);  // the cover header
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aUnitIsAddedAndTheChaptersReordered() throws Exception {
        Map<String, Object> topic = StandinServer.store().table("subjects").insert(Json.obj("name", "Rivers",
                "teachers", "", "imageurl", "", "knowledge", Json.obj("data", Json.list())));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
                .putExtra("id", String.valueOf(topic.get("id"))).putExtra("title", "Rivers");
        ActivityController<SubjectActivity> controller = Robolectric.buildActivity(SubjectActivity.class, open).setup().visible();
        SubjectActivity screen = controller.get();
        TextView prompt = screen.findViewById(R.id.tv_prompt_message);
        awaitShown(() -> prompt.getHeight() > 0);

        Spanned text = (Spanned) prompt.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(prompt);  // "add a unit"
        Intent next = shadowOf(screen).getNextStartedActivity();
        AddSubjectUnitActivity add = Robolectric.buildActivity(AddSubjectUnitActivity.class, next).setup().get();
        add.nameInput.setText("Sources");
        add.toolbar.getRightAction().performClick();
        awaitShown(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ((List<Object>) ((Map<?, ?>) topic.get("knowledge")).get("data")).add(Json.obj("id", "900", "name", "Deltas",
                "label", "", "layer", 1, "indexorder", 9, "parentnodeid", "0"));  // added elsewhere meanwhile
        controller.pause().resume();
        ListView chapters = screen.findViewById(R.id.lv_chapter);
        awaitShown(() -> row(chapters, "Sources") != null && row(chapters, "Deltas") != null);
        int at = chapters.getPositionForView(row(chapters, "Sources"));
        chapters.getOnItemLongClickListener().onItemLongClick(chapters, row(chapters, "Sources"), at, at);  // a long press
        Intent edit = shadowOf(screen).getNextStartedActivity();
        EditSubjectActivity editor = Robolectric.buildActivity(EditSubjectActivity.class, edit).setup().visible().get();
        awaitShown(() -> row(editor.chapterListView, "Deltas") != null);
        editor.dropListener.drop(1, 0);
        editor.toolbar.getRightAction().performClick();
        awaitShown(editor::isFinishing);

        List<?> saved = (List<?>) ((Map<?, ?>) topic.get("knowledge")).get("data");
        assertEquals("Sources", ((Map<?, ?>) saved.get(0)).get("name"));
        assertEquals(2, ((Map<?, ?>) saved.get(0)).get("indexorder"));
        assertEquals(1, ((Map<?, ?>) saved.get(1)).get("indexorder"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
