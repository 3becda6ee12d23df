package com.elnoren.mobile.study.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.mobile.search.SearchHistory;
import app.webapp.protocol.features.UniversalSearchProtocol;
import search.dao.SearchHistoryDao;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The global search. Typing suggests the service's words for the input; searching keeps the word in the search
 * history, which the next search screen lists, and shows the web results for it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        StandinServer.store().clear();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(done.call());
    }

    @Test
    public void typingSuggestsAndSearchingKeepsHistoryAndShowsResults() throws Exception {
        StandinServer.store().table("searchWords").insert(Json.obj("word", "mathematics"));
        StandinServer.store().table("searchWords").insert(Json.obj("word", "music"));
        SearchSourceActivity screen = Robolectric.buildActivity(SearchSourceActivity.class).setup().get();
        await(() -> screen.keywordInput.isEnabled());

        screen.keywordInput.setText("math");
        RecyclerView words = screen.resultFragment2.suggestFragment.getView().findViewById(R.id.rvWord);
        awaitShown(() -> row(words, "mathematics") != null && words.getAdapter().getItemCount() == 1);

        screen.onEditorAction(screen.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        assertEquals("https://m.learning.example/search?topsearch=1&sw=math", screen.resultFragment2.viewerParams.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.resultFragment2.suggestFragment.isHidden());
        List<SearchHistory> history = SearchHistoryDao.getInstance(screen).getHistory(42);
        assertEquals("math", history.get(0).getKeyword());
    }

    @Test
    public void aWordSearchedAgainIsCountedNotRepeated() throws Exception {
        SearchSourceActivity screen = Robolectric.buildActivity(SearchSourceActivity.class).setup().get();
        await(() -> screen.keywordInput.isEnabled());
        for (int i = 0; i < 2; i++) {
            screen.keywordInput.setText("rivers");
            screen.onEditorAction(screen.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        }
        List<SearchHistory> rivers = new java.util.ArrayList<>();
        for (SearchHistory one : SearchHistoryDao.getInstance(screen).getHistory(42)) {
            if ("rivers".equals(one.getKeyword())) {
                rivers.add(one);
            }
        }
        assertEquals(1, rivers.size());
        assertEquals(2, rivers.get(0).getCount());

        SearchSourceActivity again = Robolectric.buildActivity(SearchSourceActivity.class).setup().visible().get();
        awaitShown(() -> again.resultFragment.getView() != null
                && row(again.resultFragment.getView().findViewById(R.id.lv_search_history), "rivers") != null);
    }

    @Test
    public void aWordAPageSearchesForShowsItsResults() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new UniversalSearchProtocol(page, null).execute("{\"keyword\":\"rivers\"}");
        SearchSourceActivity screen = Robolectric.buildActivity(SearchSourceActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> screen.keywordInput.isEnabled());
        assertEquals("https://m.learning.example/search?topsearch=1&sw=rivers", screen.resultFragment2.viewerParams.getUrl());
    }
}
