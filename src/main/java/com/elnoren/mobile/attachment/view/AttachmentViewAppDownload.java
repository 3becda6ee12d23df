/*
 * Renders an app-download attachment as a card with a fixed app icon and the app title.
 * bindContent fills the card only when the bound attachment has type 24 and carries an
 * app-download payload; otherwise it only resets listeners. Card clicks always go through
 * defaultCallback, so a callback set with setOperationCallback is not used by this view.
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
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.makeramen.roundedimageview.RoundedImageView;

import app.net.http2.StringUtils3;

public class AttachmentViewAppDownload extends AttachmentView {
    public RoundedImageView logoView;
    public TextView titleView;
    public View containerView;
    public ImageView removeView;
    public ViewGroup contentContainer;
    public Context context;

    public AttachmentViewAppDownload(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates into this view itself, so the lookups below find the layout's children.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_app_download, this, true);
        logoView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        containerView = findViewById(R.id.rlcontainer);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    @Override
    public void bindContent() {
        if (attachment != null && attachment.getAttachmentType() == 24 && attachment.getAtt_appdownload() != null) {
            AppDownLoadObj content = attachment.getAtt_appdownload();
            // An empty title hides the title view with GONE instead of showing an empty line.
            if (!StringUtils3.isEmpty(content.getAppTitle())) {
                titleView.setText(content.getAppTitle());
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
            // Every app gets the same drawable; no logo from the payload is loaded.
            logoView.setImageResource(R.drawable.lib_attachment_icon_app_tag);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (defaultCallback != null) {
                        defaultCallback.onAttachmentOperated(attachment);
                    }
                }
            });
            // The remove icon and its listener exist only in editing mode; outside it the listener
            // is cleared, so the hidden icon triggers nothing.
            if (status == AttachmentView.STATUS_EDITING) {
                removeView.setVisibility(VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });
            } else {
                removeView.setVisibility(GONE);
                removeView.setOnClickListener(null);
            }

            // Runs after the remove icon's visibility is settled, because the margin width depends
            // on it.
            applyRightMargin(removeView, contentContainer);
        } else {
            reset();
        }
    }
}
