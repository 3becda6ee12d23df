/*
 * Search screen listing a class's students. onCreate sets searchType and reads the class from the
 * extras before super.onCreate. createResultFragment reuses one fragment but gives it fresh
 * arguments with that class on each call, and filterResults passes the keyword to it unless the
 * fragment is missing or finishing.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.misavio.common.model.Clazz;

import app.attachment.select.StudentClassFragment;
import app.web.toolbar.StatusBarHelper;
import app.search.ui.SearchActivity;

public class StudentClassSearchActivity extends SearchActivity {
    public StudentClassFragment classFragment;
    public Clazz clazz;

    @Override
    public Fragment createResultFragment() {
        if (classFragment == null) {
            classFragment = new StudentClassFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putInt("from", 1);
        classFragment.setArguments(args);
        return classFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchType = 38;
        setAutoSearch(false);
        clazz = getIntent().getExtras().getParcelable("class");
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this)
                .setDarkMode(false);
    }


    @Override
    public void filterResults(String keyword) {
        if (classFragment != null && !classFragment.isFinishing()) {
            classFragment.searchStudents(keyword);
        }
    }
}
