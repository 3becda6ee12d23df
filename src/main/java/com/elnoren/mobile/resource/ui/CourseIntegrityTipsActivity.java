/*
 * Shows a static tips layout with a fixed title string; the back button only finishes the
 * activity, so nothing is returned to the caller.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/**
 * The course integrity tips that the tip bar over the course list opens.
 */
public class CourseIntegrityTipsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_integrity_tips);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.course_integrity_title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
