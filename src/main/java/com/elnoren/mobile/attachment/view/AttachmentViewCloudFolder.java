/*
 * Renders a cloud folder attachment as a card with an icon, the folder name and an optional remove
 * button. The constructor inflates the folder layout and caches its views. bindContent resets the
 * card when there is no folder. Otherwise it sets the name and, after the text is laid out, picks
 * the font size from the line count. Card taps go to the inherited callback and remove taps go to
 * notifyListeners.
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
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

public class AttachmentViewCloudFolder extends AttachmentView {
    public ViewGroup contentContainer;
    public View cloudFileView;
    public RoundedImageView cloudIconView;
    public TextView cloudTitleView;
    public ImageView removeButton;

    public AttachmentViewCloudFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFolder(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_cloud_folder, this, true);

        cloudFileView = findViewById(R.id.cloud_file);
        cloudIconView = (RoundedImageView) findViewById(R.id.iv_cloud_icon);
        cloudTitleView = (TextView) findViewById(R.id.tv_cloud_title);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.llContentContainer);
    }

    /**
     * Tapping the card reports the attachment bound at tap time to the callback, if one is set.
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
        if (attachment == null || attachment.getAtt_cloudFolder() == null) {
            reset();
            return;
        }
        AttDalneTiaFolder attDalneTiaFolder = attachment.getAtt_cloudFolder();

        // A blank name hides the title, and the text size is left as the last bind set it.
        if (CommonUtils2.isBlank(attDalneTiaFolder.getName())) {
            cloudTitleView.setVisibility(View.GONE);
        } else {
            cloudTitleView.setText(attDalneTiaFolder.getName());
            cloudTitleView.setVisibility(View.VISIBLE);
            // a single-line title gets a larger font once laid out
            cloudFileView.post(new Runnable() {
                @Override
                public void run() {
                    if (getTitleView(AttachmentViewCloudFolder.this).getLineCount() == 1) {
                        getTitleView(AttachmentViewCloudFolder.this).setTextSize(16);
                    } else {
                        getTitleView(AttachmentViewCloudFolder.this).setTextSize(14);
                    }
                }
            });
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
            // The listener is cleared as well as hidden, so a rebound card cannot fire a remove
            // action from an earlier status.
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        applyRightMargin(removeButton, contentContainer);
        bindClickListener();

    }

    /**
     * Static accessor that the posted Runnable uses to reach the given card's title view.
     */
    public static TextView getTitleView(AttachmentViewCloudFolder view) {
        return view.cloudTitleView;
    }
}
