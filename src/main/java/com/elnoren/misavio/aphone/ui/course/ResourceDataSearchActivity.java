/*
 * Search screen over course resources that shows either a student fragment or a teacher fragment,
 * depending on courseArgs.isTeacher(). filterResults forwards each keyword to that fragment. In
 * teacher mode the fragment reports selection changes, which set the confirm button's label and
 * enabled state, and the confirm button asks that fragment to finish with its selection.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.attachment.select.CourseResourceFragment;
import app.attachment.select.TeacherResourceFragment;
import app.web.toolbar.StatusBarHelper;
import app.util2.ImageLoader2;
import app.search.ui.SearchActivity;

import java.util.List;

public class ResourceDataSearchActivity extends SearchActivity {

    public CourseArgs courseArgs;
    public CourseResourceFragment studentFragment;
    public TeacherResourceFragment teacherFragment;

    @Override
    public Fragment createResultFragment() {
        // Each fragment is created once and cached; in teacher mode courseArgs is first switched
        // to search settings, with an empty key, page 1, and the bars and quote button hidden.
        if (!courseArgs.isTeacher()) {
            if (studentFragment == null) {
                studentFragment = CourseResourceFragment.newInstance(courseArgs.getCourseId(), courseArgs.getClazzId(), courseArgs.getRootId(), "", 1, courseArgs.getPersonId());
            }
        } else {
            if (teacherFragment == null) {
                courseArgs.setSearchKey("");
                courseArgs.setmNextPage(1);
                courseArgs.setSearch(true);
                courseArgs.setShowToolBar(false);
                courseArgs.setShowSearchBar(false);
                courseArgs.setShowQuoteButton(false);
                teacherFragment = TeacherResourceFragment.newInstance(courseArgs);
                teacherFragment.setSearch(true);
            }
            // The listener is set on every call, not only at creation. With nothing selected the
            // button is disabled and shows the plain done text; with three selected it is enabled
            // and shows that text followed by (3).
            teacherFragment.setSelectionListener(new TeacherResourceFragment.SelectionListener() {
                @Override
                public void onSelectionChanged(List<Resource> selectedList) {
                    int selectCount = selectedList.size();
                    if (selectCount < 1) {
                        actionView.setEnabled(false);
                        actionView.setText(getString(R.string.comment_done));
                        actionView.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionView.setEnabled(true);
                        actionView.setText(getString(R.string.comment_done) + "(" + selectCount + ")");
                        actionView.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }

        return courseArgs.isTeacher() ? teacherFragment : studentFragment;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden for actionText before the base class handles back.
        ImageLoader2.hideKeyboard(this, actionText);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // courseArgs and searchType are read, and auto search turned off, before super.onCreate
        // runs; createResultFragment and filterResults both dereference courseArgs.
        Intent intent = getIntent();
        courseArgs = intent.getParcelableExtra("courseArgs");
        searchType = intent.getIntExtra("searchType", 30);
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this)
                .setDarkMode(false);
        actionView.setText(getString(R.string.sure));
        actionView.setTextColor(Color.parseColor("#0099FF"));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A teacher fragment finishes with its own selection; without one, as in student
                // mode, the screen closes with RESULT_CANCELED.
                if (teacherFragment != null) {
                    teacherFragment.finishWithResult();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        });
        actionView.setVisibility(View.VISIBLE);

    }


    @Override
    public void filterResults(String keyword) {
        // A keyword is dropped when the matching fragment is missing or finishing; a teacher
        // search refreshes the fragment title, then runs inside courseArgs' root folder.
        if (!courseArgs.isTeacher()) {
            if (studentFragment != null && !studentFragment.isFinishing()) {
                studentFragment.search(courseArgs.getRootId(), courseArgs.getCourseId(), keyword, courseArgs.getClazzId(), courseArgs.getPersonId());
            }
        } else {
            if (teacherFragment != null && !teacherFragment.isFinishing()) {
                teacherFragment.setTitle(courseArgs.getTitle());
                teacherFragment.searchInFolder(courseArgs.getCourseId(), keyword, courseArgs.getRootId());
            }
        }
    }
}
