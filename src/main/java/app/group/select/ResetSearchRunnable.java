/*
 * Posted when the keyword changed during a search; clears the busy flag and restarts with the new
 * keyword.
 */
package app.group.select;

public class ResetSearchRunnable implements Runnable {

    private final SearchTask searchTask;

    public ResetSearchRunnable(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public void run() {
        searchTask.fragment.setSearching(false);
        searchTask.fragment.triggerSearch();
    }
}
