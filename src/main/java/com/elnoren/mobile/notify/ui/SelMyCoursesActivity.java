package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

import notice.folder.edit.CourseSelectFragment;

/** Picks receivers from the user's courses and their classes (CourseSelectFragment, with the intent's extras). */
public class SelMyCoursesActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CourseSelectFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
