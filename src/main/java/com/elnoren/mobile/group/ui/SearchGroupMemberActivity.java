/*
 * Searches the members of a group: each query adds a GroupChatFragment built from the group, the
 * caller's "intent_from" value and the search text. When the activity finishes after at least one
 * search and fromType is 44030, it returns the latest fragment's deleted and admin-set member
 * lists with RESULT_OK. Otherwise no result is set.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import topic.body.GroupChatFragment;
import app.search.ui.BaseSearchActivity;

public class SearchGroupMemberActivity extends BaseSearchActivity {

    public Group group;
    public GroupChatFragment memberFragment;
    public int fromType;

    @Override
    public void finish() {
        // memberFragment refers only to the fragment from the most recent search, so only its
        // lists are returned.
        if (memberFragment != null && fromType == 44030) {
            Intent intent = new Intent();
            intent.putExtra("request_result_code", fromType);
            Bundle extras = new Bundle();
            extras.putSerializable("delMembers", memberFragment.deletedMembers);
            extras.putSerializable("setAdminMembers", memberFragment.adminMembers);
            intent.putExtra("args", extras);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        searchType = 12;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("args");
        // Without an "args" bundle, group stays null and fromType stays 0, so finish sets no
        // result.
        if (extras != null) {
            group = extras.getParcelable("groupInfo");
            fromType = extras.getInt("intent_from");
        }
    }

    @Override
    public void onSearch(String query) {
        Bundle extras = new Bundle();
        extras.putInt("intent_from", fromType);
        extras.putString("searchContent", query);
        extras.putParcelable("groupInfo", group);
        memberFragment = GroupChatFragment.newInstance(extras);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, memberFragment)
                .addToBackStack(SearchGroupMemberActivity.class.getName())
                .commitAllowingStateLoss();
    }

}
