package app.note.detail2;

/**
 * The shared-note feed as a page of the home channels: back to the top, or reloaded, from the
 * home page's tab bar.
 */
public class DynamicListFragment extends ShareDynamicListFragment {

    public void backToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    public void refreshData() {
        if (listView != null) {
            refreshList();
        }
    }
}
