/*
 * Applies a finished search on the main thread. It clears the busy flag, then, unless the fragment
 * is finishing, hides the prompt, replaces the shown groups with the matches and refreshes the
 * adapter.
 */
package app.group.select;

import android.view.View;

import app.net.http2.StringUtils3;

import java.util.List;

public class ShowSearchResultRunnable implements Runnable {

    private final SearchTask searchTask;
    private final List results;

    public ShowSearchResultRunnable(SearchTask searchTask, List results) {
        this.searchTask = searchTask;
        this.results = results;
    }

    @Override
    public void run() {
        this.searchTask.fragment.setSearching(false);
        if (searchTask.fragment.isFinishing()) {
            return;
        }
        searchTask.fragment.getPromptView().setVisibility(View.GONE);
        searchTask.fragment.getCurrentGroups().clear();
        searchTask.fragment.getCurrentGroups().addAll(results);
        searchTask.fragment.getAdapter().notifyDataSetChanged();
        // If the keyword changed while this search ran, another search starts for the new keyword.
        if (StringUtils3.equals(searchTask.keyword, searchTask.fragment.getSearchKeyword())) {
            return;
        }
        searchTask.fragment.triggerSearch();
    }
}
