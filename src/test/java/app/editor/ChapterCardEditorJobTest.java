package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import app.chapter.card.CardWrapperFragment;
import app.chapter.card.KnowledgeCardFragment;
import app.course.chapter.url.VersionChecker;
import app.course.list.CourseJobs;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A chapter card's page asks for the HTML editor (CLIENT_RICHEIDTOR_CREATE): the editor shows the chapter's name;
 * Submit keeps the title and the editor's text as a new card of the chapter, and the chapter page, reloaded, lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterCardEditorJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        VersionChecker.getInstance().stop();  // the chapter page's polling outlives its screen here
        StandinServer.stop();
    }

    @Test
    public void aCardWrittenInTheEditorIsAddedToTheChapter() throws Exception {
        String puid = CourseJobs.signIn("13800000661");
        Map<String, Object> course = CourseJobs.course("Biology", "Zhang", puid);
        Map<String, Object> unit = StandinServer.store().table("courseChapters").insert(Json.obj("courseId", course.get("id"),
                "name", "Cells", "label", "1", "layer", 1, "parentnodeid", "0"));
        Map<String, Object> section = StandinServer.store().table("courseChapters").insert(Json.obj("courseId", course.get("id"),
                "name", "Membranes", "label", "1.1", "layer", 2, "parentnodeid", unit.get("id")));
        StandinServer.store().table("chapterCards").insert(Json.obj("knowledgeId", section.get("id"), "title", "Lipids",
                "description", "<p>Lipids of the membrane</p>"));
        // the chapter page as the teacher's chapter list opens it
        ChapterDetailActivity chapter = Robolectric.buildActivity(ChapterDetailActivity.class, new Intent()
                .putExtra("knowledgeId", String.valueOf(section.get("id"))).putExtra("courseId", String.valueOf(course.get("id")))
                .putExtra("comefrom", "teacher")).setup().get();
        CourseJobs.awaitShown(chapter, "Membranes");
        KnowledgeCardFragment card = cardPage(chapter);
        WebView page = card.getWebClient().getWebView();
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_RICHEIDTOR_CREATE", Json.write(Json.obj("params", Json.write(Json.obj(
                        "courseid", course.get("id"), "knowledgeid", section.get("id"), "cardid", 0)))));
        await(() -> shadowOf(chapter).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(chapter).getNextStartedActivityForResult();

        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HtmlEditorFragment editor = (HtmlEditorFragment) host.getSupportFragmentManager().getFragments().get(0);
        WebView web = editor.editorBridge.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the editor page is loaded
        await(() -> "Membranes".equals(editor.titleEditText.getText().toString()));
        editor.titleEditText.setText("Membrane proteins");
        editor.rightWebAction.performClick();
        MissionEditJobTest.pageAnswers(editor.editorBridge, "HH.getAttachments()", "[]");
        MissionEditJobTest.pageAnswers(editor.editorBridge, "HH.getContent()", "<p>Channels and pumps</p>");
        await(host::isFinishing);
        List<Map<String, Object>> cards = StandinServer.store().table("chapterCards").find("knowledgeId", section.get("id"));
        assertEquals(2, cards.size());
        assertEquals("Membrane proteins", cards.get(1).get("title"));
        assertEquals("<p>Channels and pumps</p>", cards.get(1).get("description"));

        shadowOf(chapter).receiveResult(opened.intent, Activity.RESULT_OK, null);
        CourseJobs.awaitShown(chapter, "1.1 Membrane proteins");
        assertTrue(CourseJobs.shownTexts(chapter).toString(), CourseJobs.shownTexts(chapter).contains("Lipids"));
    }

    private static KnowledgeCardFragment cardPage(FragmentActivity chapter) throws Exception {
        KnowledgeCardFragment[] found = new KnowledgeCardFragment[1];
        await(() -> {
            for (Fragment f : chapter.getSupportFragmentManager().getFragments()) {
                if (f instanceof CardWrapperFragment && ((CardWrapperFragment) f).getCardFragment() instanceof KnowledgeCardFragment) {
                    found[0] = (KnowledgeCardFragment) ((CardWrapperFragment) f).getCardFragment();
                }
            }
            return found[0] != null && found[0].getWebClient() != null;
        });
        return found[0];
    }
}
