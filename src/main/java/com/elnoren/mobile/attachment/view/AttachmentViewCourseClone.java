/*
 * Renders a course clone card. The constructors inflate the same shared course layout as the class
 * QR code card, and bindContent fills it from the attachment's clone info when the attachment type
 * is 40. The logo URL is rewritten for a 50 dp wide slot, with its height following the aspect
 * ratio in the URL's rw and rh parameters and a square fallback. Teacher and course name are each
 * shown or hidden on their own. A remove button appears only when status is 1, and card taps go to
 * the inherited callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.adapter.UrlParamUtils;

/**
 * 课程克隆卡片
 */
public class AttachmentViewCourseClone extends AttachmentView {
    public RelativeLayout courseContainer;
    public LinearLayout midLayout;
    public RoundedImageView courseIcon;
    public TextView courseContentView;
    public TextView courseUnitView;
    public TextView courseTagView;
    public ImageView removeButton;

    public AttachmentViewCourseClone(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseClone(@NonNull Context context,
                                        @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The target width here is 50 dp. With rw=200, rh=100 and a width of 100 px, the height is
     * 100*100/200 = 50. When either parameter is missing, the height equals the width.
     */
    private String buildLogoUrl(AttCourseCloneInfo course) {
        String logoUrl = "";
        int treatedLogoWidthDp = 50;
        int treatedLogoWidthPx = ScreenUtils.dpToPx(getContext(), treatedLogoWidthDp);
        logoUrl = course.getCourseLogo();
        if (!CommonUtils2.isBlank(logoUrl)) {
            int originLogoWith = 0;
            int originLogoHeight = 0;
            // Exceptions are printed and swallowed, leaving any dimension not yet parsed at 0.
            try {
                String sizeParam = UrlParamUtils.getUrlParam(logoUrl, "rw");
                originLogoWith = CommonUtils2.isBlank(sizeParam) ? 0 : Integer.parseInt(sizeParam);
                sizeParam = UrlParamUtils.getUrlParam(logoUrl, "rh");
                originLogoHeight = CommonUtils2.isBlank(sizeParam) ? 0 : Integer.parseInt(sizeParam);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int treatedLogoHeightPx;
            if (originLogoWith == 0 || originLogoHeight == 0) {
                treatedLogoHeightPx = treatedLogoWidthPx;
            } else {
                treatedLogoHeightPx = Math.round(originLogoHeight * treatedLogoWidthPx / originLogoWith);
            }
            // The sized URL replaces the raw one. A blank logo skips this step and is returned as
            // is, so bindContent falls back to the default drawable.
            logoUrl = ImageUrls.toSizedUrlWithMode(logoUrl,
                    treatedLogoWidthPx, treatedLogoHeightPx, 1);
        }
        return logoUrl;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_course_common, this, true);
        courseContainer = (RelativeLayout) findViewById(R.id.course);
        courseIcon = (RoundedImageView) findViewById(R.id.iv_course_icon);
        courseContentView = (TextView) findViewById(R.id.tv_course_content);
        courseUnitView = (TextView) findViewById(R.id.tv_course_unit);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        midLayout = (LinearLayout) findViewById(R.id.llmid);
        courseTagView = (TextView) findViewById(R.id.tvCourseTag);
    }

    /**
     * Reads callback and attachment at tap time, so a rebound card reports its current attachment.
     */
    private void bindClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    @Override
    public void bindContent() {
        // Type 40 marks a clone card. Any other type, or missing clone info, clears the view and
        // returns before any listener is set.
        if (attachment == null || attachment.getAttCourseCloneInfo() == null ||
                attachment.getAttachmentType() != 40) {
            reset();
            return;
        }
        AttCourseCloneInfo courseCloneInfo = attachment.getAttCourseCloneInfo();
        String logoUrl = buildLogoUrl(courseCloneInfo);
        if (CommonUtils2.isBlank(logoUrl)) {
            Resources res = getContext().getResources();
            courseIcon.setImageDrawable(res.getDrawable(R.drawable.lib_attachment_icon_default_image));
        } else {
            ImageLoader2.loadImage(getContext(), logoUrl,
                    courseIcon, R.drawable.lib_attachment_icon_default_image);
        }
        courseIcon.setVisibility(View.VISIBLE);

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the teacher
        // line.
        if (TextUtils.isEmpty(courseCloneInfo.getCourseTeacher())) {
            courseUnitView.setVisibility(View.GONE);
        } else {
            courseUnitView.setText(courseCloneInfo.getCourseTeacher());
            courseUnitView.setVisibility(View.VISIBLE);
        }
        String courseName = courseCloneInfo.getCourseName();
        // The name line is hidden when empty, so an earlier course name isn't left visible.
        if (TextUtils.isEmpty(courseName)) {
            courseContentView.setVisibility(View.GONE);
        } else {
            courseContentView.setVisibility(View.VISIBLE);
            courseContentView.setText(courseName);
        }
        // mode 1: the attachment can be removed
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            // Clearing the listener stops a handler from an earlier status 1 binding from firing
            // once the button is hidden.
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        // Called only after the remove button's visibility for this binding is settled; the button
        // is one of its arguments.
        applyRightMargin(removeButton, courseContainer);
        // Set last, on every successful bind, after all content is filled.
        bindClickListener();
    }
}
