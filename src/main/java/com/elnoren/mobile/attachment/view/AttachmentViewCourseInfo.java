/*
 * Binds a course attachment into a card. The constructor inflates the layout into this view and
 * caches its children; bindContent then fills the icon, name and creator rows from the course
 * payload, or calls the inherited reset() when the attachment or payload is missing. A remove icon
 * is shown and wired to notifyListeners only when the inherited status is 1, and a tap on the card
 * passes the bound attachment to the inherited callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;

public class AttachmentViewCourseInfo extends AttachmentView {

    public LinearLayout courseInfoLayout;
    public RoundedImageView courseIcon;
    public TextView tagView;
    public TextView classNameView;
    public TextView creatorNameView;
    public ImageView removeIcon;

    public AttachmentViewCourseInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes this view the layout's parent, so the findViewById calls below
        // must come after this line to find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course_info, this, true);
        courseInfoLayout = (LinearLayout) findViewById(R.id.course_info);
        courseIcon = (RoundedImageView) findViewById(R.id.iv_course_icon);
        classNameView = (TextView) findViewById(R.id.tvClassName);
        tagView = (TextView) findViewById(R.id.tv_tag);
        creatorNameView = (TextView) findViewById(R.id.tv_course_creator);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindContent() {
        if (attachment == null || attachment.getAtt_lesson() == null) {
            reset();
            return;
        }

        Att_CourseInfo attGroupInfo = attachment.getAtt_lesson();
        String className = attGroupInfo.getName();
        String courseIconUrl = attGroupInfo.getImageurl();
        String creatorName = attGroupInfo.getUname();


        //课程图标
        courseIcon.setVisibility(View.VISIBLE);
        // No branch hides the icon, even for an empty URL; the default image drawable is passed as
        // the placeholder.
        ImageLoader2
                .loadWithPlaceholder(getContext(), courseIconUrl, courseIcon,R.drawable.lib_attachment_icon_default_image);


        //课程name
        if (CommonUtils2.isBlank(className)) {
            // GONE rather than INVISIBLE, so a blank name leaves no empty row taking space.
            classNameView.setVisibility(View.GONE);
        } else {
            classNameView.setText(className);
            classNameView.setVisibility(View.VISIBLE);
        }

        //创建者name
        if (CommonUtils2.isBlank(creatorName)) {
            creatorNameView.setVisibility(View.GONE);
        } else {
            creatorNameView.setText(creatorName);
            creatorNameView.setVisibility(View.VISIBLE);
        }

        // Any status other than 1 hides the icon and removes its listener, so a reused card keeps
        // no handler from an earlier bind.
        if (status == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);

        }

        applyRightMargin(removeIcon, courseInfoLayout);

        initClickListener();
    }

    /**
     * Each bind replaces the card's listener; the listener reads the attachment field when tapped,
     * so it reports whatever attachment is bound at that moment.
     */
    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }
}
