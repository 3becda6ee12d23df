/*
 * A clickable row view that labels a course's exam and homework entry according to a
 * CourseAuthority and passes taps on to an OnExamWorkClickListener. It inflates its layout into
 * itself and offers setters for the label, the logo and the divider.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.makeramen.roundedimageview.RoundedImageView;

public class CourseExamWorkLabel extends LinearLayout {

    public interface OnExamWorkClickListener {
        public void onClick2();
    }

    public View root;
    public TextView labelText;
    public TextView countText;
    public RoundedImageView logoImage;
    public OnExamWorkClickListener clickListener;
    public View divider;

    public CourseExamWorkLabel(Context context) {
        this(context, null);
    }

    public CourseExamWorkLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseExamWorkLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Because this view is given as the parent, inflate attaches the layout and returns this
        // view, so root is the label itself and hiding root hides the whole row.
        root = inflate(getContext(), R.layout.course_exam_work_label, this);
        labelText = findViewById(R.id.tv_label);
        countText = findViewById(R.id.tv_count);
        divider = findViewById(com.fanzhou.R.id.divider);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick2();
                }
            }
        });
        logoImage = findViewById(R.id.iv_left);
    }

    public void setTvLabel(String labelText) {
        this.labelText.setText(labelText);
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        // The row is hidden when both flags are 0. Both set to 1 gives the combined label, and
        // examine 1 alone gives the exam label. Every other case, such as examine 0 with homework
        // 1, shows the homework label.
        if (courseAuthority.getExamine() == 0 && courseAuthority.getHomework() == 0) {
            this.root.setVisibility(View.GONE);
        } else if (courseAuthority.getExamine() == 1 && courseAuthority.getHomework() == 1) {
            this.root.setVisibility(View.VISIBLE);
            setTvLabel(getResources().getString(R.string.course_exam_test));
        } else if (courseAuthority.getExamine() == 1) {
            this.root.setVisibility(View.VISIBLE);
            setTvLabel(getResources().getString(R.string.course_exam));
        } else {
            this.root.setVisibility(View.VISIBLE);
            setTvLabel(getResources().getString(R.string.course_homework));
        }
    }

    public void setLogo(int resId) {
        logoImage.setImageResource(resId);
    }

    /**
     * An overload, not View.setOnClickListener: it stores the listener that the root's click
     * handler calls through onClick2, and with a null listener taps do nothing.
     */
    public void setOnClickListener(OnExamWorkClickListener l) {
        this.clickListener = l;
    }

    public void setShowDivider(boolean showDivider) {
        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

}
