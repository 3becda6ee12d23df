package com.elnoren.mobile.group.branch;

import android.view.View;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class RefreshListTask implements Runnable {

    public final GroupListFragment.LoadGroupsTask listener;
    public final List list;

    public RefreshListTask(GroupListFragment.LoadGroupsTask listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void run() {
        // Runs even if the fragment has been detached; only the list update below checks isAdded
        // and the activity state.
        listener.fragment.onListRefreshed(false);
        if (listener.fragment.isAdded() && !ImageLoader2.isDestroyed(listener.fragment.getActivity())) {
            listener.fragment.getNoDataTip().setVisibility(View.GONE);
            listener.fragment.groupList.clear();
            listener.fragment.groupList.addAll(list);
            listener.fragment.getAdapter().notifyDataSetChanged();
            // task and listener are the same object, so the keyword check compares the keyword
            // this load ran with against the fragment's current keyword.
            GroupListFragment.LoadGroupsTask task = listener;
            // The keyword changed while loading: search again with the current one
            if (!StringUtils3.isEqual(task.keyword, listener.fragment.getKeyword())) {
                listener.fragment.searchAgain();
            } else {
                // An empty result triggers a full refresh rather than showing the footer.
                if (listener.fragment.groupList.isEmpty()) {
                    listener.fragment.refreshGroupList();
                } else if (listener.fragment.getFooterTriggerMode() == 1) {
                    listener.fragment.getFooterLoadTrigger().show();
                } else {
                    listener.fragment.getFooterLoadTrigger().hide();
                }
            }
        }
    }
}
