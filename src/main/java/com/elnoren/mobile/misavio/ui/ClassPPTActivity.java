package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.course.viewer.CoursePptListFragment;
import app.lifecycle.BaseActivity;
import app.search.ui.HubFragment;

/**
 * 课程(或班级)的课件列表：extra "course"，可选 "clazz" 和 "folder"，页面内容是 CoursePptListFragment，放在一个
 * HubFragment 里(打开子文件夹时它把下一页压进这个 hub)
 */
public class ClassPPTActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            HubFragment hub = new HubFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, hub).commitNow();
            hub.addFragment(CoursePptListFragment.newInstance(args), false);
        }
    }
}
