package com.elnoren.misavio.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.attachment.select.CourseResourceFragment;
import app.attachment.select.TeacherResourceFragment;
import app.course.data.ResourceSelection;
import app.lifecycle.BaseActivity;

/**
 * One folder of a course's resource library. Extra "courseArgs" ({@link CourseArgs}): a teacher
 * (or a page without a class) gets the editable library, a student of a class the class's view.
 * When the page was opened to pick resources (showQuoteButton), the "quote" button hands the picked
 * resources ({@link ResourceSelection}) back to the opener and closes the page.
 */
public class FolderChildListActivity extends BaseActivity {

    private CourseArgs courseArgs;
    private View quoteBar;
    private Button quoteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_child_list);
        courseArgs = getIntent().getParcelableExtra("courseArgs");
        if (courseArgs == null) {
            courseArgs = new CourseArgs();
        }
        quoteBar = findViewById(R.id.ll_folder_quote);
        quoteButton = findViewById(R.id.btn_folder_quote);
        quoteBar.setVisibility(courseArgs.isShowQuoteButton() ? View.VISIBLE : View.GONE);
        quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quote();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_folder_child, createFragment(courseArgs)).commit();
        }
        refreshQuoteButton();
    }

    /** The library of a teacher or of a course page; the class view of a student. */
    static Fragment createFragment(CourseArgs args) {
        if (args.isTeacher() || TextUtils.isEmpty(args.getClazzId())) {
            return TeacherResourceFragment.newInstance(args);
        }
        return CourseResourceFragment.newInstance(args.getCourseId(), args.getClazzId(), args.getRootId(),
                args.getSearchKey(), 1, args.getPersonId());
    }

    public CourseArgs getCourseArgs() {
        return courseArgs;
    }

    /** Enables the quote button (the page has something that can be quoted). */
    public void setQuoteEnabled(boolean enabled) {
        quoteButton.setEnabled(enabled);
        refreshQuoteButton();
    }

    public void refreshQuoteButton() {
        int count = ResourceSelection.getResources().size();
        quoteButton.setText(count > 0 ? getString(R.string.folder_quote_count, count) : getString(R.string.folder_quote));
        if (count > 0) {
            quoteButton.setEnabled(true);
        }
    }

    /** Hands the picked resources to the opener and closes. */
    void quote() {
        List<Resource> picked = new ArrayList<>(ResourceSelection.getResources());
        ResourceSelection.notifyResult(picked);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshQuoteButton();
    }
}
