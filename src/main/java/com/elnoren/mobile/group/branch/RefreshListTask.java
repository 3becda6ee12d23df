/*
 * A Runnable that applies a finished group search to a GroupListFragment. It replaces the
 * fragment's list with the new results, then decides whether to search again, refresh, or show or
 * hide the footer trigger. It reads and writes the fragment's fields directly through the
 * SearchTask it holds, and it compares that task's keyword with the fragment's current one.
 */
package com.elnoren.mobile.group.branch;

import android.view.View;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class RefreshListTask implements Runnable {

    public final GroupListFragment.SearchTask listener;
    public final List list;

    public RefreshListTask(GroupListFragment.SearchTask listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void run() {
        // This runs before the check below, so the refresh state is cleared even when the results
        // are then dropped.
        listener.fragment.onListRefreshed(false);
        // Results are dropped if the fragment is detached or its activity is destroyed.
        if (listener.fragment.isAdded() && !ImageLoader2.isDestroyed(listener.fragment.getActivity())) {
            listener.fragment.noDataTip.setVisibility(View.GONE);
            listener.fragment.groups.clear();
            listener.fragment.groups.addAll(list);
            listener.fragment.adapter.notifyDataSetChanged();
            GroupListFragment.SearchTask task = listener;
            // The keyword changed while loading: search again with the current one
            if (!StringUtils3.isEqual(task.keyword, listener.fragment.keyword)) {
                listener.fragment.loadFolderContent();
            } else {
                // An empty result for the current keyword calls onRefresh. Otherwise the footer
                // trigger is shown only when showFooterTrigger is 1.
                if (listener.fragment.groups.isEmpty()) {
                    listener.fragment.onRefresh();
                } else if (listener.fragment.showFooterTrigger == 1) {
                    listener.fragment.footerLoadTrigger.show();
                } else {
                    listener.fragment.footerLoadTrigger.hide();
                }
            }
        }
    }
}
