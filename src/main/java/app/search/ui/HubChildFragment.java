package app.search.ui;

/**
 * A fragment living inside a HubFragment; the hub hands itself in when it adds the fragment, so the
 * child can push further fragments into the same hub.
 */
public class HubChildFragment extends BaseFragment {

    private HubFragment hub;

    public void setHub(HubFragment hub) {
        this.hub = hub;
    }

    public HubFragment getHub() {
        if (hub == null && getParentFragment() instanceof HubFragment) {
            hub = (HubFragment) getParentFragment();
        }
        return hub;
    }

    /**
     * Reloads the fragment's data; the hub calls it on every added child from refreshChildren.
     * Subclasses that show data override it.
     */
    public void refresh(boolean force) {
    }
}
