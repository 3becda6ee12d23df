/*
 * Shows a count of unfinished jobs over a total job count, plus a circular progress bar whose fill
 * is the unfinished share as a whole percentage. Every constructor chains to the three-argument
 * one, which inflates the layout and looks up the child views, so updateProgress, hide and show
 * can rely on those references. A negative total hides the content view instead of updating it.
 */
package com.elnoren.misavio.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.misavio.aphone.view.CircleProgressBar;
import com.elnoren.mobile.R;

public class CourseKnowledgeHeader extends RelativeLayout {

    public View contentView;
    public TextView unfinishCountView, totalCountView;
    public CircleProgressBar progressBar;

    public CourseKnowledgeHeader(Context context) {
        this(context, null);
    }

    public CourseKnowledgeHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseKnowledgeHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this view, which is
        // what lets the findViewById calls below find them.
        RelativeLayout.inflate(getContext(), R.layout.course_knowledge_header, this);
        contentView = findViewById(R.id.content_view);
        unfinishCountView = findViewById(R.id.tv_job_unfinish_count);
        totalCountView = findViewById(R.id.tv_job_total_count);
        progressBar = findViewById(com.fanzhou.R.id.progress_bar);
    }

    /*
      Description: update progress
     */
    public void updateProgress(int unfinishJobCount, int totalJobCount) {
        if (totalJobCount >= 0) {
            unfinishCountView.setText(unfinishJobCount + "");
            totalCountView.setText(" / " + totalJobCount);

            progressBar.setMaxProgress(100);
            // Integer percentage of unfinished jobs: 3 unfinished of 8 gives 300 / 8 = 37. A zero
            // total gives 0 rather than dividing by zero.
            int progress = totalJobCount == 0 ? 0 : unfinishJobCount * 100 / totalJobCount;
            // Clamps to the bar's 0..100 range, for example when the unfinished count exceeds the
            // total or is negative.
            if (progress > 100) {
                progress = 100;
            } else if (progress < 0) {
                progress = 0;
            }
            progressBar.setProgress(progress);
            progressBar.setBgColor(Color.parseColor("#E8E8E8"));
            progressBar.setProgressColor(Color.parseColor("#75C591"));
        } else {
            // updateProgress never calls show, so a caller that gets a valid total after this must
            // call show itself to make the content visible again.
            hide();
        }
    }

    public void hide() {
        // Skips setVisibility when the view already has the target state.
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void show() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }
}
