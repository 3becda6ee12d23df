/*
 * Shows an attachment of type 52 as a folder card with the folder name. A throttled click on the
 * card hands the attachment to the inherited callback, and a remove button appears while status is
 * 1. The constructor inflates the layout and looks up the child views once, so bindContent only
 * sets text, listeners and visibility. When the attachment is null, of another type or without
 * folder data, bindContent returns without touching the views, so whatever the previous bind set
 * stays in place.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

/**
 * 通知文件夹
 */

public class AttachmentViewNoticeFolder extends AttachmentView {

    public Context context;


    public RoundedImageView iconView;
    public TextView nameView;

    public View removeView;
    public ViewGroup container;

    public AttachmentViewNoticeFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoticeFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNoticeFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initViews because initViews inflates through it.
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_topic_folder, this);
        iconView = (RoundedImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.llContainer);
    }


    @Override
    public void bindContent() {
        //附件或附件的一些属性出错
        if (attachment == null || attachment.getAttachmentType() != 52 || attachment.getAtt_noticefile() == null) {
            return;
        }

        final AttNoticeFolder noticeFolder = attachment.getAtt_noticefile();
        nameView.setText(noticeFolder.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks for which the default throttle check returns true are dropped before the
                // callback is reached.
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });

        // A status of 1 shows the remove button, whose click notifies the inherited listeners; any
        // other status hides it and clears its listener.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentViewNoticeFolder.this.notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }

        // The remove button's visibility is set by now; the click listener was bound earlier in
        // this method.
        applyRightMargin(removeView, container);
    }

}
