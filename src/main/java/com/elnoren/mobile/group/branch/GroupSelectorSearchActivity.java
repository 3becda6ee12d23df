/*
 * A search screen whose results come from a GroupSelectorFragment. The toolbar action also serves
 * as a "done" button whose label tracks how many groups are selected. Typed keywords go to the
 * fragment's search method. The done action ends the selection through finishSelection(true), and
 * the back key through finishSelection(false).
 */
package com.elnoren.mobile.group.branch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.web.toolbar.StatusBarHelper;
import app.group.select.GroupSelectorFragment;
import app.search.ui.SearchActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import java.util.List;

public class GroupSelectorSearchActivity extends SearchActivity {
    public int selectMode;
    public GroupSelectorFragment selectorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are already in place while the base class's
        // onCreate runs.
        searchType = 2;
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
        StatusBarHelper.of(this).setEnabled(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectMode = bundle.getInt("selectMode");
        }
        // This initial search label is replaced by the done label on the first selection change.
        actionView.setText(getString(R.string.comment_serarch));
        actionView.setTextColor(Color.parseColor("#999999"));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectorFragment != null && !selectorFragment.isFinishing()) {
                    selectorFragment.finishSelection(true);
                }
            }
        });
        // selectMode 1 hides the done action. Any other value, including the default 0 when the
        // key is missing, shows it.
        if (selectMode == 1) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Fragment createResultFragment() {
        if (selectorFragment == null) {
            selectorFragment = GroupSelectorFragment.newInstance(getIntent().getExtras());
            // For example, with three groups selected the action shows the done text followed by
            // "(3)" and is enabled. With none selected it is disabled and grey.
            selectorFragment.setSelectionListener(new GroupSelectorFragment.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(List<Group> selectedGroups) {
                    if (selectedGroups.isEmpty()) {
                        actionView.setEnabled(false);
                        actionView.setText(getString(R.string.comment_done));
                        actionView.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionView.setEnabled(true);
                        actionView.setText(getString(R.string.comment_done) + "(" + selectedGroups.size() + ")");
                        actionView.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return selectorFragment;
    }

    @Override
    public void filterResults(String keyword) {
        if (selectorFragment != null && !selectorFragment.isFinishing()) {
            selectorFragment.search(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling is never invoked. Back ends the selection with false,
        // and does nothing if the fragment is missing or finishing.
        if (selectorFragment != null && !selectorFragment.isFinishing()) {
            selectorFragment.finishSelection(false);
        }
    }
}
