package app.search.ui;

/**
 * A hub child whose hub is also the host it pushes its next pages into.
 */
public class BaseFragment3 extends HubChildFragment {

    public HubFragment getFragmentHost() {
        return getHub();
    }

    /** Called by the tab that hosts this page when the tab is selected or left. */
    public void setTabSelected(boolean selected) {
        onVisibilityChanged(selected);
    }

    /** The hub's refresh of its children reloads this page's data. */
    @Override
    public void refresh(boolean force) {
        onRefreshData(force);
    }

    /** Reloads the page's data; pages that show data override it. */
    public void onRefreshData(boolean refresh) {
    }

    /** The page became visible to the user, or stopped being visible. */
    public void onVisibilityChanged(boolean visible) {
    }
}
