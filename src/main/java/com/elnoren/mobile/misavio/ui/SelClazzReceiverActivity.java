package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.course.viewer.ClazzSelectFragment;
import app.lifecycle.BaseActivity;

/**
 * Picks the classes (or single students) a course notice goes to. Extras "courseId", "clazzId",
 * "selectedClazzItems" and "selectedItems" go to {@link ClazzSelectFragment}, which returns the
 * same two lists with RESULT_OK.
 */
public class SelClazzReceiverActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            ClazzSelectFragment fragment = new ClazzSelectFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
