/*
 * Renders a topic-folder attachment (type 47) as a row with an icon and the folder name, plus a
 * remove button in style 1. The constructor stores the context and inflates the layout.
 * bindContent fills the name, installs a throttled row click that reports to callback, and sets up
 * the remove button and its margin. When the type or folder data does not match, bindContent
 * leaves the views as they are.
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
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

/**
 * 话题文件夹附件布局
 */
public class AttachmentViewTopicFolder extends AttachmentView {

    public RoundedImageView icon;
    public TextView nameView;
    public View removeIcon;
    public ViewGroup container;
    public Context context;

    public AttachmentViewTopicFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initViews() because the inflation there reads this field.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Because the root is not null, the two-argument inflate attaches the layout to this view.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_topic_folder, this);
        icon = (RoundedImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        removeIcon = findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindContent() {
        // Only type 47 with folder data is bound; the icon view is not set here.
        if (attachment != null && attachment.getAttachmentType() == 47 && attachment.getAtt_topicfolder() != null) {
            AttTopicFolder topicFolder = attachment.getAtt_topicfolder();
            nameView.setText(topicFolder.getName());
            this.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Repeated taps are dropped while CommonUtils2.isDefaultClickThrottled()
                    // returns true.
                    if (CommonUtils2.isDefaultClickThrottled()) {
                        return;
                    }
                    if (callback != null) {
                        callback.onAttachmentOperated(attachment);
                    }
                }
            });
            // Style 1 shows a remove button that calls notifyListeners(). Other styles hide it and
            // clear its listener, and in both cases the margin is applied afterwards.
            if (style == 1) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
                removeIcon.setOnClickListener(null);
            }
            applyRightMargin(removeIcon, container);
        }
    }
}
