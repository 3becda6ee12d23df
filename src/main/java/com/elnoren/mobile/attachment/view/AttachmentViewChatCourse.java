/*
 * An attachment card that shows a chat course's logo, title and subtitle, plus a badge and an
 * optional remove button. Each constructor inflates the layout into this view and looks up the
 * child views. bindContent then fills them from the inherited attachment, or hides the whole card
 * when that data is missing. Clicking the card passes the attachment to the inherited callback and
 * hides the badge. Clicking the remove button calls notifyListeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.view.widget.AttBadgeView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.attachment.AttachmentServices;
import json.adapter.UrlParamUtils;

public class AttachmentViewChatCourse extends AttachmentView {

    public Context context;
    public LayoutInflater inflater;
    public ImageView image;
    public TextView titleView;
    public TextView contentView;
    public AttBadgeView badgeView;
    public AttChatCourse chatCourse;
    public ViewGroup container;
    public ImageView removeButton;
    /**
     * The layout must be inflated into this view before initViews runs, because findViewById only
     * finds children that are already attached.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_chat_course, this, true);
        initViews();
    }

    public AttachmentViewChatCourse(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewChatCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void initViews() {
        image = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContainer);
    }

    @Override
    public void bindContent() {
        Attachment current = this.attachment;
        // Leaving early also clears any click handlers set by an earlier bind, so a hidden card
        // does not react to taps. The card is shown only for type 15 with a chat course present.
        if (current == null || current.getAttachmentType() != 15   || this.attachment.getAtt_chat_course() == null) {
            setVisibility(GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        setVisibility(VISIBLE);

        // The badge is created once, on the first bind that gets this far, and is reused by later
        // binds.
        if(badgeView == null){
            badgeView = new AttBadgeView(getContext());
            badgeView.setTargetView(this);
        }


        this.chatCourse = this.attachment.getAtt_chat_course();

        String imageUrl = null;
        if (!TextUtils.isEmpty(chatCourse.getLogo())) {
            imageUrl = toThumbnailUrl(this.chatCourse.getLogo());
        }
        // imageUrl stays null when the logo is empty, so the image is hidden rather than loaded.
        if (CommonUtils2.isBlank(imageUrl)) {
            image.setVisibility(GONE);
        } else {
            ImageLoader2.load4(context, imageUrl, image, R.drawable.lib_attachment_icon_default_image);
            image.setVisibility(VISIBLE);
        }

        if (CommonUtils2.isBlank(chatCourse.getSubTitle())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(chatCourse.getSubTitle());
            contentView.setVisibility(VISIBLE);
        }

        if (CommonUtils2.isBlank(chatCourse.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(chatCourse.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        // The badge shows only when the course status is 0 and the manager allows it for this
        // context. Every other status hides it.
        if(chatCourse.getStatus() == 0){
            if(AttachmentServices.getManager().canShowAttachment(context)){
                badgeView.setVisibility(VISIBLE);
            }else{
                badgeView.setVisibility(GONE);
            }
        }else{
            badgeView.setVisibility(GONE);
        }

        AttCourseInfo couserInfo = chatCourse.getCourseInfo();
        setClickAction(chatCourse, couserInfo);

        // status is inherited. A value of 1 shows the remove button, and any other value hides it
        // and drops its handler.
        if (status == 0x1) {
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

        // Runs after the remove button's visibility is set, since that visibility may change the
        // margin.
        applyRightMargin(removeButton,container);
    }

    private void setClickAction(AttChatCourse course, final AttCourseInfo couserInfo) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a click does nothing and the badge stays visible.
                if(callback != null){
                    callback.onAttachmentOperated(attachment);
                    getBadgeView(AttachmentViewChatCourse.this).setVisibility(GONE);

                }
            }
        });
    }

    /**
     * The width is always 68dp in pixels. The height starts equal to the width and is rescaled by
     * the rh/rw ratio when both URL parameters are non-zero. For example, with width 204, rw=200
     * and rh=100, the height is 100*204/200 = 102. If a parameter does not parse, the exception is
     * caught and the square size is kept.
     */
    private String toThumbnailUrl(String url) {
        int width = ScreenUtils.dpToPx(context, 68f);
        int height = width;
        if (!CommonUtils2.isBlank(url)) {
            try {
                int w = 0;
                String pW = UrlParamUtils.getUrlParam(url, "rw");
                if (!CommonUtils2.isBlank(pW)) {
                    w = Integer.parseInt(pW);
                }
                int h = 0;
                String pH = UrlParamUtils.getUrlParam(url, "rh");
                if (!CommonUtils2.isBlank(pH)) {
                    h = Integer.parseInt(pH);
                }

                if (w != 0 && h != 0) {//有宽高参数，按比例算
                    // The arithmetic is on ints, so the division truncates before Math.round sees
                    // the value.
                    height = Math.round(h * width / w);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            url = ImageUrls.toSizedUrlWithMode(url, width, height, 1);
        }
        return url;
    }

    /**
     * Static accessor used by the click listener to reach this view's badge.
     */
    public static AttBadgeView getBadgeView(AttachmentViewChatCourse com){
        return com.badgeView;
    }
}
