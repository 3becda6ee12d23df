/*
 * Filters groups by name off the main thread and posts the outcome through the fragment's handler.
 * The fragment's allGroups list is filled from GroupManager on first use and then reused. Folders
 * are skipped, and matching is a case-insensitive substring test, so keyword "ab" matches "Lab
 * Team".
 */
package app.group.select;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SearchTask implements Runnable {

    public final GroupSelectorFragment fragment;
    public final Context context;
    public final String keyword;

    public SearchTask(GroupSelectorFragment fragment, Context context, String keyword) {
        this.fragment = fragment;
        this.context = context;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        if (this.fragment.getAllGroups().isEmpty()) {
            this.fragment.getAllGroups().addAll(GroupManager.getInstance(context).getGroups());
        }
        List<Group> results = new ArrayList<>();
        for (Group group : this.fragment.getAllGroups()) {
            if (group.getIsFolder() == 1) {
                continue;
            }
            // Checked for each group: if the fragment's keyword has changed, this run stops and
            // posts a restart instead of results.
            if (!StringUtils3.equals(keyword, this.fragment.getSearchKeyword())) {
                this.fragment.getHandler().post(new ResetSearchRunnable(this));
                return;
            }
            if (group.getName().toUpperCase().contains(keyword.toUpperCase())) {
                results.add(group);
            }
        }
        this.fragment.getHandler().post(new ShowSearchResultRunnable(this, results));
    }
}
