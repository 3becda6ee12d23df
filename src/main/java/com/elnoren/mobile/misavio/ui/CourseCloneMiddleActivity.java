/*
 * Shows a shared course's name, teacher text and cover from the "course" extra, and enables the
 * copy button only when the "cloneData" extra carries a non-empty clone URL. Pressing the button
 * opens that URL in WebAppViewerActivity with the client tool on and closes this screen, so Back
 * from the web page skips it. If the course extra is missing, the header views keep their layout
 * defaults.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.lifecycle.BaseActivity;
import app.util2.ImageLoader2;

/**
 * A course someone shared for copying (a chat attachment): shows the course and offers to copy
 * it into the user's courses, which the clone page ("cloneData".cloneCourseUrl) does.
 * Extras "course" and "cloneData" ({@link CourseCloneJson}).
 */
public class CourseCloneMiddleActivity extends BaseActivity {

    /**
     * Read once in onCreate, and checked again through cloneUrl when the button is clicked.
     */
    private CourseCloneJson cloneData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_clone_middle);
        Course course = getIntent().getParcelableExtra("course");
        cloneData = getIntent().getParcelableExtra("cloneData");
        if (course != null) {
            ((TextView) findViewById(R.id.tv_clone_name)).setText(course.name);
            ((TextView) findViewById(R.id.tv_clone_teacher)).setText(course.teacherfactor);
            ImageLoader2.load(this, course.imageurl, (ImageView) findViewById(R.id.iv_clone_logo));
        }
        View button = findViewById(R.id.btn_clone_course);
        // The same helper decides both whether the button is enabled and whether a click opens
        // anything.
        button.setEnabled(cloneUrl(cloneData) != null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClonePage();
            }
        });
    }

    /**
     * Returns null for missing data or an empty URL, so callers test only for null; for example,
     * an empty cloneCourseUrl gives null.
     */
    static String cloneUrl(CourseCloneJson data) {
        return data == null || TextUtils.isEmpty(data.getCloneCourseUrl()) ? null : data.getCloneCourseUrl();
    }

    private void openClonePage() {
        String url = cloneUrl(cloneData);
        // Guards the click path as well, even though the button is disabled when no URL exists.
        if (url == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        // The screen finishes right after starting the web page, so it is not left in the back
        // stack.
        finish();
    }
}
