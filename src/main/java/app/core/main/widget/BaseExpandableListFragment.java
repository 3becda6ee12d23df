/*
 * Finds its list, empty view and two containers in the view a subclass supplies, lazily on first
 * need from onViewCreated on. It drops them in onDestroyView, so the next view is looked up
 * afresh. The adapter and empty text are kept in fields, so they can be set before the view exists
 * and are applied when ensureList binds it. While no adapter is set and a progress container
 * exists, the list container starts hidden behind the progress.
 */
package app.core.main.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * A fragment showing an expandable list, the way ListFragment shows a plain one: its view holds a
 * progress container (id 0x00ff0002), a list container (0x00ff0003) with the list
 * (android.R.id.list) and an empty view (0x00ff0001); the list is hidden behind the progress until
 * the data is shown.
 */
public class BaseExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    public static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    public static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    public static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    private ExpandableListAdapter adapter;
    private ExpandableListView list;
    private View emptyView;
    private View progressContainer;
    private View listContainer;
    private CharSequence emptyText;
    private boolean listShown;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        // Clearing list makes ensureList bind afresh when a new view is created, and listShown is
        // reset too.
        list = null;
        emptyView = null;
        progressContainer = null;
        listContainer = null;
        listShown = false;
        super.onDestroyView();
    }

    private void ensureList() {
        // Does nothing once bound, or before a view exists; in that case getListView returns null.
        if (list != null || getView() == null) {
            return;
        }
        View root = getView();
        emptyView = root.findViewById(INTERNAL_EMPTY_ID);
        if (emptyView == null) {
            // Falls back to the standard android.R.id.empty id when the internal one is absent.
            emptyView = root.findViewById(android.R.id.empty);
        }
        progressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        listContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
        list = root.findViewById(android.R.id.list);
        if (list == null) {
            // Binding fails at once with an IllegalStateException if the list is missing.
            throw new IllegalStateException("The view of an expandable list fragment needs an ExpandableListView with id android.R.id.list");
        }
        if (emptyView != null) {
            list.setEmptyView(emptyView);
            if (emptyText != null && emptyView instanceof TextView) {
                ((TextView) emptyView).setText(emptyText);
            }
        }
        list.setOnChildClickListener(this);
        list.setOnGroupExpandListener(this);
        list.setOnGroupCollapseListener(this);
        // Marked as shown first, so that setListShown(false) below is not skipped as no change.
        listShown = true;
        if (adapter != null) {
            list.setAdapter(adapter);
        } else if (progressContainer != null) {
            // Without an adapter, the progress is shown and the list container hidden until
            // setListShown(true) is called.
            setListShown(false, false);
        }
    }

    public ExpandableListView getListView() {
        ensureList();
        return list;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        // Before the view exists, the adapter is only stored, and ensureList applies it later.
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ExpandableListAdapter getExpandableListAdapter() {
        return adapter;
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    private void setListShown(boolean shown, boolean animate) {
        ensureList();
        // Nothing happens when either container is missing or the state is unchanged, for example
        // on a second setListShown(true).
        if (progressContainer == null || listContainer == null || listShown == shown) {
            return;
        }
        listShown = shown;
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false reports the click as not handled; subclasses override these empty hooks.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }
}
