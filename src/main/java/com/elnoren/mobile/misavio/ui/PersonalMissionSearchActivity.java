/*
 * Search screen for the personal activity library, with a PersonalMissionFragment in search mode
 * as the result view. createResultFragment builds that fragment once from the intent extras,
 * adding from and type values, and filterResults passes each query to its searchMissions.
 */
package com.elnoren.mobile.misavio.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;

import app.web.toolbar.StatusBarHelper;
import app.chat.course.viewer.PersonalMissionFragment;
import app.search.ui.SearchActivity;

/**
 * 个人活动库搜索页面
 */
public class PersonalMissionSearchActivity extends SearchActivity {
    public PersonalMissionFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Auto-search is turned off before super.onCreate, so results come from filterResults.
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        StatusBarHelper.get(this).setEnabled(false);
        actionView.setText(getString(R.string.comment_serarch));
        actionView.setTextColor(Color.parseColor("#999999"));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalMissionSearchActivity.this.search();
            }
        });
        // The search action is wired to search() but then hidden.
        actionView.setVisibility(View.GONE);
        this.resultFragment.setSearchMode(true);
    }

    @Override
    public Fragment createResultFragment() {
        if (searchFragment == null) {
            Bundle bundle = getIntent().getExtras();
            // The extras bundle is changed in place to add from=1 and type 13058 before it becomes
            // the fragment's arguments.
            bundle.putInt("from",1);
            bundle.putInt("type", 13058);
            searchFragment = PersonalMissionFragment.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    public void filterResults(String constraint) {
        if (searchFragment != null && !searchFragment.isFinishing()) {
            // Queries are skipped while the fragment is finishing.
            searchFragment.searchMissions(true,constraint);
        }
    }
}
