package app.search.ui;

/**
 * A hub child whose hub is also the host it pushes its next pages into.
 */
public class BaseFragment3 extends HubChildFragment {

    public HubFragment getFragmentHost() {
        return getHub();
    }
}
