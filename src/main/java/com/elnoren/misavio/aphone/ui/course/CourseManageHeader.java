/*
 * Builds the course management header by inflating its layout into this LinearLayout, keeping the
 * entry rows and course info views, and passing taps on them to an OnHeaderActionListener set
 * through the setOnClickListener overload. setCourse only stores the course, and the host then
 * calls updateLogo, updateName, updateIntroduce and updateIntroduceVisibility to draw it. Of the
 * two introduce methods, the one called last decides which introduce views stay visible. The show
 * and hide helpers toggle single entry rows, and the resource row starts hidden.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageUrls;
import app.net.http2.ImageLoadUtil;
import app.net.http2.StringUtils3;

public class CourseManageHeader extends LinearLayout {

    public View rootView;
    // 资源
    public View resourceView;
    // 考试、测验
    public View testView;
    // 统计
    public View statisticsView;
    //公告
    public View noticeView;
    public View courseView;  //课程信息整体View

    public RoundedImageView logoImage;
    // 课程名称
    public TextView nameText;
    // 课程简介
    public View introduceView;
    public TextView  introduceLabel1;  // 没有课程简介时的提示
    public TextView introduceLabel2;
    /**
     * Holds the introduction text itself, filled by updateIntroduce from course.infocontent.
     */
    public TextView introduceText2;
    public View introduceContainer;

    /**
     * Stored by setCourse and read by the update methods, each of which handles null like a course
     * with no name, image or introduction.
     */
    public Course course;


    /**
     * Taps are dropped while this is null.
     */
    public OnHeaderActionListener actionListener;

    public CourseManageHeader(Context context) {
        this(context, null);
    }

    public CourseManageHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseManageHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the layout, so the lookups below find its children; some
        // ids come from com.fanzhou.R rather than the app's own R.
        rootView = LinearLayout.inflate(getContext(), R.layout.course_manage_header, this);
        resourceView = findViewById(R.id.ll_resource);
        statisticsView = findViewById(com.fanzhou.R.id.ll_statistics);
        testView = findViewById(R.id.ll_test);
        courseView = findViewById(R.id.rl_course);
        nameText = (TextView) findViewById(com.fanzhou.R.id.tv_name);
        logoImage = (RoundedImageView) findViewById(R.id.logo);
        introduceLabel1 = (TextView) findViewById(R.id.tv_course_introduce_label1);
        introduceLabel2 = (TextView) findViewById(R.id.tv_course_introduce_label2);
        introduceView = findViewById(R.id.ll_course_introduce);
        introduceText2 = (TextView) findViewById(R.id.tv_course_introduce);
        introduceContainer = findViewById(R.id.ll_introduce);
        noticeView = findViewById(R.id.ll_notice);


        noticeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNoticeClick();
                }
            }
        });

        resourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onResourceClick();
                }
            }
        });
        testView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTestClick();

                }
            }
        });
        courseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCourseClick();
                }
            }
        });
        statisticsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onStatisticsClick();
                }
            }
        });
        // The empty-introduction prompt and the introduce row both report onIntroduceClick, so the
        // host handles both the same way.
        introduceLabel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onIntroduceClick();
                }
            }
        });
        introduceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onIntroduceClick();
                }
            }
        });

        // The resource entry stays hidden until showResource is called.
        hideResource();
    }

    public void hideNotice() {
        if (noticeView != null) {
            noticeView.setVisibility(GONE);
        }

    }

    public void showNotice() {
        if (noticeView != null) {
            noticeView.setVisibility(VISIBLE);
        }

    }


    public void showResource() {
        if (resourceView != null) {
            resourceView.setVisibility(VISIBLE);
        }
    }

    public void hideResource() {
        if (resourceView != null) {
            resourceView.setVisibility(GONE);
        }
    }

    public void showStatistics() {
        if (statisticsView != null) {
            statisticsView.setVisibility(VISIBLE);
        }
    }

    public void hideStatistics() {
        if (statisticsView != null) {
            statisticsView.setVisibility(GONE);
        }
    }

    public void showTest() {
        if (testView != null) {
            testView.setVisibility(VISIBLE);
        }
    }

    public void hideTest() {
        if (testView != null) {
            testView.setVisibility(GONE);
        }
    }

    public void updateLogo() {
        // The url goes through ImageUrls.toSquareUrl with 120 before loading; the default image
        // serves as placeholder and error image, and is set directly when there is no url.
        if (course != null && !StringUtils3.isEmpty(course.imageurl)) {
            String imageUrl = ImageUrls.toSquareUrl(course.imageurl, 120);
            ImageLoadUtil.loadImage(getContext(), imageUrl, logoImage, R.drawable.ic_default_image, R.drawable.ic_default_image);
        } else {
            logoImage.setImageResource(R.drawable.ic_default_image);
        }
    }

    public void updateName() {
        if (course != null && !StringUtils3.isEmpty(course.name)) {
            nameText.setText(course.name);
        } else {
            // Setting empty text clears any name left from a previous course.
            nameText.setText("");
        }
    }

    /**
     * Refreshes no view; the update methods must be called afterwards to show the new course.
     */
    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
    }

    public void hideIntroduceContainer() {
        introduceContainer.setVisibility(GONE);
    }

    public void updateIntroduceVisibility(CourseAuthority courseAuthority) {
        // With courseset 0 the container shows only when there is an introduction, and the empty
        // prompt stays hidden; with a null authority or any other value the container always
        // shows, holding either the introduce row or the prompt.
        if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
            if (course != null && !StringUtils3.isEmpty(course.infocontent)) {
                introduceContainer.setVisibility(VISIBLE);
                introduceView.setVisibility(VISIBLE);
                introduceLabel1.setVisibility(GONE);
            } else {
                introduceContainer.setVisibility(View.GONE);
            }
        } else {
            introduceContainer.setVisibility(View.VISIBLE);
            if (course != null && !StringUtils3.isEmpty(course.infocontent)) {
                introduceView.setVisibility(View.VISIBLE);
                introduceLabel1.setVisibility(View.GONE);
            } else {
                introduceLabel1.setVisibility(View.VISIBLE);
                introduceView.setVisibility(View.GONE);
            }
        }
    }

    public void updateIntroduce() {
        if (course != null && !StringUtils3.isEmpty(course.infocontent)) {
            // Both branches leave introduceView and the prompt hidden, so calling this after
            // updateIntroduceVisibility hides rows that method showed; only the text of
            // introduceText2 differs.
            introduceView.setVisibility(GONE);
            introduceText2.setText(course.infocontent);
            introduceLabel1.setVisibility(GONE);
        } else {
            introduceText2.setText("");
            introduceLabel1.setVisibility(GONE);
            introduceView.setVisibility(GONE);
        }
    }

    /**
     * This overload takes an OnHeaderActionListener, so it stores the receiver for the entry
     * callbacks and leaves the view's own click listener untouched.
     */
    public void setOnClickListener(OnHeaderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * One callback per tappable area of the header; onIntroduceClick serves both the introduce row
     * and the empty-introduction prompt.
     */
    public interface OnHeaderActionListener {

        void onNoticeClick();

        void onResourceClick();

        void onTestClick();

        void onStatisticsClick();

        void onIntroduceClick();

        void onCourseClick();
    }

}
