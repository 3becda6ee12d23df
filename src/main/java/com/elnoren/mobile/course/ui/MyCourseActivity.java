/*
 * Hosts CourseListFragment with this intent's extras as its arguments, and holds a flag that other
 * code can set and read through its accessors.
 */
package com.elnoren.mobile.course.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.clazz.manage.CourseListFragment;
import app.lifecycle.BaseActivity;

/**
 * 我的课程：课程列表(CourseListFragment)，参数来自 intent 的 extras。列表第一次从服务器加载后记下 dataLoaded。
 */
public class MyCourseActivity extends BaseActivity {

    /**
     * Not saved in the instance state, so it is false again after the activity is recreated.
     */
    private boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            CourseListFragment fragment = CourseListFragment.newInstance();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }
}
