package com.elnoren.misavio.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.chat.course.viewer.CoursePptListFragment;
import app.course.data.ResourceSelection;
import app.lifecycle.BaseActivity;

/**
 * A course's preparation materials (courseware) to pick from, e.g. when quoting into a chat. The
 * list is {@link CoursePptListFragment} (extras as its arguments); it tells this page whether it
 * has data, and the resource list whether something can be quoted.
 */
public class CoursePreparationListActivity extends BaseActivity {

    private View quoteBar;
    private Button quoteButton;
    private boolean hasData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_child_list);
        quoteBar = findViewById(R.id.ll_folder_quote);
        quoteButton = findViewById(R.id.btn_folder_quote);
        quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Resource> picked = new ArrayList<>(ResourceSelection.getResources());
                ResourceSelection.notifyResult(picked);
                setResult(RESULT_OK);
                finish();
            }
        });
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_folder_child, CoursePptListFragment.newInstance(args)).commit();
        }
    }

    /** The list reports whether it shows anything; the quote bar only shows with data. */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        quoteBar.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    public boolean hasData() {
        return hasData;
    }

    public void setQuoteButtonEnabled(boolean enabled) {
        quoteButton.setEnabled(enabled);
    }
}
