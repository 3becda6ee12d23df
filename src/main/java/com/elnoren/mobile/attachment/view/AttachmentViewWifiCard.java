/*
 * Renders a clock-in card attachment, taken from getAtt_ClockIn, with a fixed wifi icon, its title
 * and an optional subtitle. bindContent fills the views and shows a remove button when status is
 * 1. It then posts a check that sets the title's text size from its wrapped line count. A tap on
 * the card reports the attachment to the callback when one is set.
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
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

/**
 * 附件内容为AttWifiCard时的View
 *
 */
public class AttachmentViewWifiCard extends AttachmentView {
    public RoundedImageView cardLogo;
    public TextView title;
    public TextView subtitle;
    public View wifiCardView;
    public ImageView removeButton;
    public ViewGroup container;

    public AttachmentViewWifiCard(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // lookups below can search this view directly.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_wifi_card, this, true);
        wifiCardView = findViewById(R.id.wifi_card);
        cardLogo = (RoundedImageView) findViewById(R.id.iv_logo);
        title = (TextView) findViewById(R.id.tv_title);
        subtitle = (TextView) findViewById(R.id.tv_subtitle);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.llContainer);
    }

    @Override
    public void bindContent() {
        // A missing attachment or clock-in model clears the view through reset and skips all
        // binding.
        if (attachment == null || attachment.getAtt_ClockIn() == null) {
            reset();
            return;
        }

        AttWifiCard wifiCard = attachment.getAtt_ClockIn();
        cardLogo.setImageResource(R.drawable.lib_attachment_icon_wifi_card);
        title.setText(wifiCard.getTitle());
        // The subtitle is hidden whenever the subject content is empty, so the title stands alone.
        if (CommonUtils2.isEmpty(wifiCard.getSubjectContent())) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(wifiCard.getSubjectContent());
            subtitle.setVisibility(VISIBLE);
        }

        title.setVisibility(View.VISIBLE);
        // Posting delays the check until after layout, when getLineCount reflects the real
        // wrapping. A single line gets 16sp and anything else, including 0 lines before layout,
        // gets 14sp.
        wifiCardView.post(new Runnable() {
            @Override
            public void run() {
                //因为在不同高清屏的手机上，同样宽高的TextView最多显示的行数不同，无法在布局文件里定死行数
                if (getTitleView(AttachmentViewWifiCard.this).getLineCount() == 1) {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(16);
                } else {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(14);
                }
            }
        });

        // Status 1 shows the remove button. Any other status hides it and clears its listener, so
        // no handler from an earlier bind remains.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
        applyRightMargin(removeButton, container);
        bindClickListener();
    }

    /**
     * Unlike the remove button, the card tap checks for a missing callback and then does nothing.
     */
    private void bindClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    /**
     * Static accessor for the title view, used by the posted runnable to reach the card's title.
     */
    public static TextView getTitleView(AttachmentViewWifiCard card) {
        return card.title;
    }
}
