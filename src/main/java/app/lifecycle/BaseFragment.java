package app.lifecycle;

/**
 * A fragment that a {@link FragmentHubFragment} hosts in its own back stack.
 */
public class BaseFragment extends WeakHandlerFragment {

    private FragmentHubFragment hostFragment;

    public void attachHost(FragmentHubFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    /** The hub that shows this fragment, or null when it stands alone. */
    public FragmentHubFragment getHostFragment() {
        return hostFragment;
    }
}
