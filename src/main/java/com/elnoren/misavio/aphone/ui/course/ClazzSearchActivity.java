/*
 * A class search screen built on SearchActivity that shows its results in a
 * TeacherClazzListFragment and passes each keyword on to it. Automatic search is turned off and
 * the action text is hidden.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import app.chat.course.viewer.TeacherClazzListFragment;
import app.search.ui.SearchActivity;
import app.util2.ImageLoader2;

/**
 * 班级搜索
 */
public class ClazzSearchActivity extends SearchActivity {
    public TeacherClazzListFragment searchFragment;
    public CourseParams courseParams;
    public Clazz clazz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Auto search, searchType (31 when the extra is missing) and the course params are set
        // before super.onCreate, so they are ready while the base class sets itself up.
        setAutoSearch(false);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("searchType", 31);
        courseParams = intent.getParcelableExtra("params");
        super.onCreate(savedInstanceState);

        keywordInput.setHint(getString(R.string.search_clazz));
        keywordInput.setTextColor(Color.parseColor("#999999"));

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        actionText.setVisibility(View.GONE);
        resultFragment.setActive(true);
    }

    @Override
    public void filterResults(String keyword) {
        // A keyword that arrives before the fragment exists, or while it is finishing, is dropped.
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.searchClazz(keyword);
        }
    }

    @Override
    public Fragment createResultFragment() {
        // The fragment is created once and then reused; its arguments are rebuilt on each call
        // with the current params and with from set to 1.
        if (searchFragment == null) {
            searchFragment = new TeacherClazzListFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable("params", courseParams);
        args.putInt("from", 1);
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, using actionText as the window anchor, before the usual back
        // handling runs.
        ImageLoader2.hideSoftInput(ClazzSearchActivity.this, actionText);
        super.onBackPressed();
    }
}
