/*
 * Hosts a student list fragment in search mode under a keyword box. The launcher's extras are
 * copied, tagged with a from value of 1 and handed to the fragment as its arguments. Submitting
 * the keyboard's search action passes the trimmed text to the fragment, and the text button closes
 * the screen. The fragment is created only on first launch; after recreation it is found again in
 * its container, so the field always points at the live instance.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.chat.course.viewer.StudentListFragment;
import app.lifecycle.BaseActivity;

/**
 * Searches the students of a class (or a group of it): a search box over a
 * {@link StudentListFragment} in search mode. The fragment's arguments are the extras (see
 * {@link #startSearch}); a change made to a found student is returned as RESULT_OK.
 */
public class ClassManageSearchActivity extends BaseActivity {

    /**
     * Set in onCreate either to the new instance or to the one found by container id; search reads
     * it and skips the call while it is null.
     */
    private StudentListFragment fragment;

    /**
     * The extras are optional: with null args the screen starts with none, and the fragment then
     * gets only the from flag.
     */
    public static void startSearch(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageSearchActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_search);
        // The extras are copied so that adding KEY_FROM does not alter the intent's own bundle.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putInt(StudentListFragment.KEY_FROM, 1);
        if (savedInstanceState == null) {
            fragment = StudentListFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_member_search, fragment).commit();
        } else {
            // After a configuration change the fragment manager restores the fragment itself, so
            // no second one is added and the field is only rebound.
            fragment = (StudentListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_member_search);
        }
        final EditText input = findViewById(R.id.et_member_keyword);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is also delivered when Enter is pressed, so both the search key and
                // Enter start a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(input.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_member_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Empty input is ignored and the current results stay in place; because the caller trims
     * first, text made only of spaces counts as empty.
     */
    void search(String keyword) {
        if (fragment != null && !keyword.isEmpty()) {
            fragment.setSearchKeyword(keyword);
        }
    }
}
