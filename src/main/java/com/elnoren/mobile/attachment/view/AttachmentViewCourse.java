/*
 * Displays a course attachment as a card with a knowledge logo, the course name, a knowledge label
 * and an optional remove button. Unlike the other cards here, it installs its own courseListener
 * as the callback. Card taps are passed on to the inherited defaultCallback, and knowledge label
 * taps go to the attachment manager's onAttachmentEdit. bindContent fills the views from the
 * attachment's course record and then wires both tap handlers through setupListeners. A logo is
 * requested only when the course has a forwarded course.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.attachment.AttachmentServices;
import json.adapter.UrlParamUtils;

public class AttachmentViewCourse extends AttachmentView {
    public LinearLayout courseContainer;
    public RoundedImageView courseIcon;
    public TextView courseNameView;
    public TextView knowledgeLabelView;
    public ImageView removeButton;

    public AttachmentViewCourse(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourse(@NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course, this, true);
        // courseListener is already set at this point, because field initializers run right after
        // the super constructor returns. If a host later replaces callback with a listener that
        // isn't a CourseActionListener, knowledge label taps stop doing anything.
        callback = courseListener;
        courseContainer = (LinearLayout) findViewById(R.id.course);
        courseIcon = (RoundedImageView) findViewById(R.id.iv_course_icon);
        courseNameView = (TextView) findViewById(R.id.tv_course_content);
        knowledgeLabelView = (TextView) findViewById(R.id.tv_course_unit);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    /**
     * Routes the two kinds of tap. Card taps go to defaultCallback, and label taps open editing
     * through the attachment manager with this view's context.
     */
    public CourseActionListener courseListener = new CourseActionListener() {
        @Override
        public void onAttachmentOperated(Attachment attachment) {
            defaultCallback.onAttachmentOperated(attachment);
        }

        @Override
        public void onKnowledgeLabelClick(Attachment attachment) {
            AttachmentServices.getManager().onAttachmentEdit(getContext(), attachment);
        }
    };

    @Override
    public void bindContent() {

        // A missing attachment or course record only triggers reset. Unlike the QR code and clone
        // cards, this card has no attachment type check.
        if (attachment == null || attachment.getAtt_course() == null) {
            reset();
        } else {
            AttCourse attCourse = attachment.getAtt_course();
            // Blank when there is no forwarded course or no knowledge logo; the default drawable
            // is shown in that case.
            String logoUrl = buildLogoUrl(attCourse);
            if (CommonUtils2.isBlank(logoUrl)) {
                Resources res = getContext().getResources();
                courseIcon.setImageDrawable(res.getDrawable(R.drawable.lib_attachment_icon_default_image));
                courseIcon.setVisibility(View.VISIBLE);
            } else {
                ImageLoader2.loadImage(getContext(), logoUrl, courseIcon, R.drawable.lib_attachment_icon_default_image);
                courseIcon.setVisibility(View.VISIBLE);
            }

            if (!CommonUtils2.isEmpty(attCourse.getCourseName())) {
                courseNameView.setVisibility(View.VISIBLE);
                courseNameView.setText(attCourse.getCourseName());
            } else {
                courseNameView.setVisibility(View.GONE);
            }
            // The label is always shown and its text always replaced, even when the course has no
            // knowledge label, so text from an earlier binding never remains.
            knowledgeLabelView.setText(attCourse.getKnowledgeLabel());
            knowledgeLabelView.setVisibility(View.VISIBLE);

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
                // Clearing the listener stops a handler from an earlier status 1 binding from
                // firing once the button is hidden.
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
            applyRightMargin(removeButton, courseContainer);

            // Listeners are attached only after the views are filled, and only on the non-reset
            // path.
            setupListeners();
        }
    }

    private void setupListeners() {

        // Card taps go to whatever callback holds at tap time, which is courseListener unless the
        // host replaced it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
        knowledgeLabelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reacts only when the callback also implements CourseActionListener;
                // with any other callback, label taps do nothing.
                if (callback instanceof CourseActionListener) {
                    ((CourseActionListener) callback).onKnowledgeLabelClick(attachment);
                }
            }
        });
    }

    /**
     * Adds a knowledge label tap to the base listener, so one callback field can carry both kinds
     * of tap.
     */
    public interface CourseActionListener extends OnAttachmentClickListener {
        void onKnowledgeLabelClick(Attachment att);
    }

    /**
     * Returns "" unless the course has a forwarded course. The image comes from the knowledge logo
     * and is sized to a 68 dp width. With rw=600, rh=450 and a width of 136 px, the height is
     * 450*136/600 = 102.
     */
    private String buildLogoUrl(AttCourse course) {
        String logoUrl = "";
        if (course.getforwardCourse() != null) {
            int treatedLogoWidthDp = 68;
            int treatedLogoWidthPx = ScreenUtils.dpToPx(getContext(), treatedLogoWidthDp);
            logoUrl = course.getKnowledgeLogo();
            if (!CommonUtils2.isBlank(logoUrl)) {
                int originLogoWith = 0;
                int originLogoHeight = 0;
                // A parse failure is printed and leaves that dimension at 0.
                try {
                    String sizeParam = UrlParamUtils.getUrlParam(logoUrl, "rw");
                    originLogoWith = CommonUtils2.isBlank(sizeParam) ? 0 : Integer.parseInt(sizeParam);
                    sizeParam = UrlParamUtils.getUrlParam(logoUrl, "rh");
                    originLogoHeight = CommonUtils2.isBlank(sizeParam) ? 0 : Integer.parseInt(sizeParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int treatedLogoHeightPx;
                // A missing dimension gives a square request and avoids dividing by zero.
                if (originLogoWith == 0 || originLogoHeight == 0) {
                    treatedLogoHeightPx = treatedLogoWidthPx;
                } else {
                    treatedLogoHeightPx = Math
                            .round(originLogoHeight * treatedLogoWidthPx
                                    / originLogoWith);
                }

                logoUrl = ImageUrls.toSizedUrlWithMode(logoUrl,
                        treatedLogoWidthPx, treatedLogoHeightPx, 1);
            }
        } else {
            logoUrl = "";
        }
        return logoUrl;
    }
}
