/*
 * Runs a member search for a group. Each query adds a GroupProfileFragment2 built from the query
 * plus the group, from and fromType values read at creation. finish reports the newest fragment's
 * group and change flag back to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import app.search.ui.BaseSearchActivity;

import topic.body.GroupProfileFragment2;

public class GroupMemberSearchActivity extends BaseSearchActivity {
    public GroupProfileFragment2 searchFragment2;
    public Group group;
    public int from;
    public int fromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        this.searchType = 12;
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        if (null != args) {
            group = (Group) args.getParcelable("group");
            // Defaults of 1 and 0 apply when the keys are missing. When args is null, all three
            // fields keep their Java defaults (null, 0, 0).
            from = args.getInt("from", 1);
            fromType = args.getInt("fromType", 0);
        }
    }

    @Override
    public void onSearch(String content) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("fromType", fromType);
        args.putString("searchContent", content);
        args.putParcelable("group", group);
        searchFragment2 = GroupProfileFragment2.newInstance(args);
        // Each search adds another fragment on the back stack, and searchFragment2 keeps only the
        // newest one.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, searchFragment2).
                addToBackStack(GroupMemberSearchActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // A result is set only after at least one search. Otherwise the activity's default result,
        // canceled unless set earlier, is returned.
        if (searchFragment2 != null) {
            Intent intent = new Intent();
            Bundle result = new Bundle();
            result.putBoolean("dataChanged", searchFragment2.isGroupChanged());
            result.putParcelable("group", searchFragment2.getGroup());
            intent.putExtra("data", result);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
