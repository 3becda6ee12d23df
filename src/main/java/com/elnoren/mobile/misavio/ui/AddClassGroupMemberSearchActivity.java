/*
 * A search screen that hosts a ClassManageChooseFragment and forwards keywords to it. The fragment
 * reports its selection through updateConfirmButton, which stores the count. The action button
 * then either asks the fragment to move the selected students or, with nothing selected, closes
 * the screen.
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
import com.elnoren.mobile.misavio.model.ClassManageStudent;

import java.util.List;

import app.chat.course.viewer.ClassManageChooseFragment;
import app.lifecycle.BaseActivity;

/**
 * Searches the students of a class to add them to a group: a search box over a
 * {@link ClassManageChooseFragment} in search mode. The picked students are added with the
 * "done" button; the opener then gets RESULT_OK.
 */
public class AddClassGroupMemberSearchActivity extends BaseActivity {

    private ClassManageChooseFragment fragment;
    private TextView actionView;
    private int selectedCount;

    /**
     * Starts the screen for a result; args, if given, become the extras that the fragment later
     * reads.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, AddClassGroupMemberSearchActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_search);
        // With no extras an empty bundle is used, so the fragment always receives from set to 1.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putInt("from", 1);
        // Only a fresh start adds the fragment. After recreation the fragment manager restores it,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragment = ClassManageChooseFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_member_search, fragment).commit();
        } else {
            fragment = (ClassManageChooseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_member_search);
        }
        final EditText input = findViewById(R.id.et_member_keyword);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what Enter on a hardware keyboard reports. Both cases consume the
                // event, even when the keyword is blank and no search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String keyword = input.getText().toString().trim();
                    if (!keyword.isEmpty() && fragment != null) {
                        fragment.searchStudents(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        actionView = findViewById(R.id.tv_member_action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedCount stays zero until updateConfirmButton runs, so before any selection
                // the button just closes the screen.
                if (selectedCount > 0 && fragment != null) {
                    fragment.moveStudentsToGroup();
                } else {
                    finish();
                }
            }
        });
    }

    /** The fragment reports its selection; the action button becomes "done (n)". */
    public void updateConfirmButton(List<ClassManageStudent> selected) {
        // A null list counts as zero. For example, three selected students give the confirm text
        // for count 3, while zero falls back to the cancel text.
        selectedCount = selected == null ? 0 : selected.size();
        actionView.setText(selectedCount > 0 ? getString(R.string.member_search_confirm, selectedCount)
                : getString(R.string.knowledge_search_cancel));
    }

    public int getSelectedCount() {
        return selectedCount;
    }
}
