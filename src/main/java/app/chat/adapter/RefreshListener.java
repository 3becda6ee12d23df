/*
 * Forwards the list's pull-to-refresh gesture to `MessageListFragment.refresh` for the owning
 * fragment.
 */
package app.chat.adapter;

import com.fanzhou.widget.PullToRefreshAndLoadListView;

public class RefreshListener implements PullToRefreshAndLoadListView.OnRefreshListener {
    public final MessageListFragment owner;

    public RefreshListener(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        MessageListFragment.refresh(owner);
    }
}
