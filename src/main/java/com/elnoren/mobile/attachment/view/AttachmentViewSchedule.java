/*
 * Shows a shared schedule attachment as a card with a fixed schedule icon, the schedule title, an
 * optional subtitle from its content, and a remove button while status is 1. The three-argument
 * constructor, reached by the other two, inflates the card and looks up the views once.
 * bindContent checks only that schedule data is present, not the attachment type, and calls the
 * inherited reset when it is absent. Otherwise it fills the texts, sets the remove button, applies
 * the right margin and binds the card click, in that order.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

public class AttachmentViewSchedule extends AttachmentView {
    /**
     * logo,
     * title
     * 2个图层的父容器布局
     */
    public ViewGroup container;

    public RoundedImageView logoView;
    public TextView titleView;
    public TextView subtitleView;

    public ImageView removeView;

    public AttachmentViewSchedule(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true places the card's views inside this view so the findViewById calls
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_schedule_card,this,true);

        logoView = (RoundedImageView)findViewById(R.id.iv_logo);
        titleView = (TextView)findViewById(R.id.tv_title);
        subtitleView = (TextView)findViewById(R.id.tv_subtitle);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup)findViewById(R.id.llContainer);
    }

    @Override
    public void bindContent() {
        //附件或附件的一些属性出错
        if (attachment == null || attachment.getAtt_schedule() == null) {
            reset();
            return;
        }
        AttScheduleInfo info = attachment.getAtt_schedule();
        // The logo is always the same drawable; only the texts depend on the data.
        logoView.setImageResource(R.drawable.lib_attachment_icon_schedule_share);
        titleView.setText(info.getTitle());
        // Content for which isEmpty is true hides the subtitle; any other content is shown as
        // given.
        if (CommonUtils2.isEmpty(info.getContent())) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(info.getContent());
            subtitleView.setVisibility(VISIBLE);
        }

        // The title is shown on every valid bind, whatever its text.
        titleView.setVisibility(View.VISIBLE);
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentViewSchedule.this.notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        // Runs after the remove button's visibility is set; the card click is bound last.
        applyRightMargin(removeView, container);
        bindItemClick();
    }


    private void bindItemClick() {
        // The callback is read at click time, so it receives whatever attachment is bound then.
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
