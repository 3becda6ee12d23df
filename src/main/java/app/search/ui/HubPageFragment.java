package app.search.ui;

/**
 * A page of a HubFragment (for example one folder level of a picker).
 */
public class HubPageFragment extends HubChildFragment {
}
