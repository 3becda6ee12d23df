/*
 * Lets the user switch whether course chapters are shown with numbers, saves each change to the
 * server and hands the confirmed setting back to the calling screen. onCreate reads the Course
 * extra, derives the starting state from its bulletformat, then initViews binds the switch. Each
 * toggle calls submitHidden, whose observer shows the loading view and then either flips
 * showNumber through applyResult or snaps the switch back. showNumber is returned in the "show"
 * extra on back press, on the toolbar back action and on swipe-to-close.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;
import com.kyleduo.switchbutton.SwitchButton;

import app.network.Resource2;
import app.lifecycle.BaseActivity;
import app.misavio.settings.ApiUrls;
import api.response.CourseRepository2;
import app.verify.VerifyCallback;

import java.util.HashMap;

public class CourseChapterSettingActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwitchButton numberSwitch;
    public View loadingView;
    public Course course;
    /**
     * Holds the last state the server confirmed, which can differ from what the switch shows while
     * a request is pending.
     */
    public boolean showNumber = false;

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("show", showNumber);
        // The result code is RESULT_CANCELED even after a saved change, so the caller has to read
        // the "show" extra.
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private void initViews() {
        loadingView = findViewById(R.id.view_loading);

        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(R.string.teacher_course_chapter_setting);

        numberSwitch = findViewById(R.id.number_switch_button);
        numberSwitch.setChecked(showNumber);
        numberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Checked means numbers are shown, so the hidden flag is the inverse; for example,
                // turning the switch on sends "false".
                submitHidden(!isChecked);
            }
        });
    }

    private void applyResult(Result result){
        if (result.getStatus() == 1){
            // Status 1 counts as accepted, so the confirmed state is flipped to match the switch.
            showNumber = !showNumber;
        } else {
            // Resets the switch without firing its listener, so no further request is sent.
            numberSwitch.setCheckedNoEvent(showNumber);
        }
    }

    private void submitHidden(final boolean hidden) {
        HashMap<String, Object> params = new HashMap<>();
        String url = ApiUrls.coursebulletFormatUrl();
        params.put("courseId", course.id);
        // The boolean is sent as the string "true" or "false".
        params.put("isHiddenVal", hidden + "");
        CourseRepository2.getInstance()
                .postFormWithToken(url, params,
                        CourseChapterSettingActivity.this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        // After verification the same value is submitted again, which re-enters
                        // this method and registers a new observer.
                        submitHidden(hidden);
                    }
                })
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // On error the loading view is hidden and the switch is reset to the
                        // last confirmed state.
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            applyResult(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            numberSwitch.setCheckedNoEvent(showNumber);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_chapter_setting);

        course = getIntent().getParcelableExtra("course");
        if (course == null) {
            // Without a course there is nothing to submit, so the screen closes before any views
            // are bound.
            finish();
            return;
        }
        // An empty or "Number" format means numbers are shown and "Dot" means they are hidden; any
        // other value leaves the default of false.
        if (TextUtils.isEmpty(course.bulletformat) || TextUtils.equals("Number", course.bulletformat)) {
            showNumber = true;
        } else if (TextUtils.equals("Dot", course.bulletformat)) {
            showNumber = false;
        }
        initViews();
    }

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Only the left action is handled; other toolbar actions do nothing.
            if (view == CourseChapterSettingActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onSwipeToCloseBefore() {
        Intent result = new Intent();
        // Matches onBackPressed, so closing by swipe also reports the confirmed state.
        result.putExtra("show", showNumber);
        setResult(RESULT_CANCELED, result);
        super.onSwipeToCloseBefore();
    }
}
