/*
 * Shows a data-folder attachment as a card with its folder name. Taps on the card go to the
 * inherited callback, and taps on a remove control go to notifyListeners. The constructor stores
 * the context and inflates the layout; bindContent then either clears the card or fills it from
 * the folder payload. The remove control is active only when the inherited status is 1, and card
 * taps first pass through a throttle check.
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
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

public class AttachmentViewDataFolder extends AttachmentView {
    /**
     * Assigned in the constructor before initViews, which inflates from it; calling initViews
     * earlier would inflate with a null context.
     */
    public Context context;

    public RoundedImageView folderIcon;
    public TextView folderNameView;
    public View removeView;
    public ViewGroup contentContainer;

    public AttachmentViewDataFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews();
    }

    private void initViews() {
        // With a non-null root and no attachToRoot flag, inflate attaches the layout to this view,
        // so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_data_folder, this);
        folderIcon = findViewById(R.id.ivIcon);
        folderNameView = findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.llContainer);
    }

    @Override
    public void bindContent() {
        // On a null attachment, a type other than 48 or no folder payload it clears the card and
        // returns, so a reused view keeps nothing it showed before.
        if (attachment == null || attachment.getAttachmentType() != 48 || attachment.getAtt_datafolder() == null) {
            folderNameView.setText(null);
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
            setOnClickListener(null);
            return;
        }
        AttDataFolder dataFolder = attachment.getAtt_datafolder();
        folderNameView.setText(dataFolder.getFolderName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that CommonUtils2.isDefaultClickThrottled rejects is dropped before the
                // callback runs.
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });

        // Any status other than 1 hides the remove control and removes its handler.
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);

        }
        applyRightMargin(removeView, contentContainer);
    }
}
