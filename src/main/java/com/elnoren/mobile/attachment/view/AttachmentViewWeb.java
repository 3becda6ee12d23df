/*
 * Renders a web-page attachment as a card in one of two styles inside a layout inflated at
 * construction. bindContent picks the style: an extract on the page data selects the
 * quoted-excerpt style built by setupBySubjectExtract, otherwise the compact icon, title and
 * summary style is filled in place. Both styles pass the logo through resizeUrl before loading it.
 * Both also install a throttled click listener that hands the attachment to the callback. Whether
 * webContainer already has a background decides whether this view draws its own borders and fills.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.adapter.UrlParamUtils;

public class AttachmentViewWeb extends AttachmentView {
    /**
     * Views of the compact style, shown inside oldStyleParent.
     */
    public RoundedImageView icon;
    public TextView title;
    public TextView content;
    public ImageView removeButton;
    public ViewGroup container;

    /**
     * Views of the excerpt style: a "extracted from" heading, the excerpt text, and an inner page
     * card below them.
     */
    public RelativeLayout newStyleParent;
    public TextView extractTitle;
    public TextView extractContent;

    public RelativeLayout oldStyleParent;
    /**
     * Its background acts only as a switch: when it is null, both styles add their own border and
     * fill drawables.
     */
    public RelativeLayout webContainer;
    public RelativeLayout attachmentLayout;
    public RoundedImageView webIcon;
    public TextView webTitle;
    public TextView webContent;

    public AttachmentViewWeb(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; the layout is inflated as children of this view before
     * initViews, so the lookups there can find them.
     */
    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.lib_attachment_view_web, this);
        initViews();
    }

    private void initViews() {
        webContainer = findViewById(R.id.rl_web_container);
        oldStyleParent = findViewById(R.id.oldStyleParent);
        icon = findViewById(R.id.iv_icon);
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContainer);
        newStyleParent = findViewById(R.id.newStyleParent);
        extractTitle = findViewById(R.id.tv_extract_title);
        extractContent = findViewById(R.id.tv_extract_content);


        attachmentLayout = findViewById(R.id.attachmentLayout);
        webIcon = findViewById(R.id.iv_web_icon);
        webTitle = findViewById(R.id.tv_web_title);
        webContent = findViewById(R.id.tv_web_content);
    }

    /**
     * Returns a sized image URL whose width is 50dp in pixels and whose height follows the rw/rh
     * query parameters when both are present. Blank input is returned unchanged.
     */
    private String resizeUrl(String url) {
        if (CommonUtils2.isBlank(url))
            return url;

        int size = ScreenUtils.dpToPx(getContext(), 50.0F);
        int width = 0;
        int height = 0;

        // A parse failure is printed and skipped; a value parsed before the failure is kept, and a
        // dimension left at zero falls back to a square size.
        try {
            String widthStr = UrlParamUtils.getUrlParam(url, "rw");
            if (!CommonUtils2.isBlank(widthStr))
                width = Integer.parseInt(widthStr);

            String heightStr = UrlParamUtils.getUrlParam(url, "rh");
            if (!CommonUtils2.isBlank(heightStr))
                height = Integer.parseInt(heightStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // keep the original aspect ratio when the url carries its size
        int targetHeight = size;
        // Example: size 150px, rw=400, rh=300 gives 300*150/400 = 112 with integer arithmetic, so
        // the request is 150x112.
        if (width != 0 && height != 0)
            targetHeight = Math.round(height * size / width);

        url = ImageUrls.toSizedUrlWithMode(url, size, targetHeight, 1);
        return url;
    }

    private void setupBySubjectExtract(AttWebPage attWebPage) {
        if (attWebPage == null)
            return;

        // With no outer background, a light-gray border goes on the parent and a fill on the inner
        // card. Otherwise the parent's background is cleared and only the card's bottom corners
        // are rounded.
        if (webContainer.getBackground() == null) {
            newStyleParent.setBackgroundResource(R.drawable.lib_attachment_bg_epub_border_lightgray);
            attachmentLayout.setBackgroundResource(R.drawable.lib_attachment_bg_epub_border_fill_f4f5f6);
        } else {
            newStyleParent.setBackgroundResource(0);

            Drawable drawable = attachmentLayout.getBackground();
            if (drawable instanceof GradientDrawable) {
                int cornerRadius = ScreenUtils.dpToPx(getContext(), 4.0F);
                // mutate() gives this view its own drawable state, so changing the radii does not
                // alter other views that use the same resource. The radii array is x,y pairs for
                // top-left, top-right, bottom-right and bottom-left, so the top corners stay
                // square.
                GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            }
        }

        int margin = 0;
        // A 1dp left, right and bottom inset keeps the inner fill from covering the border drawn
        // on the parent; the top margin is always 0.
        if (webContainer.getBackground() == null) {
            margin = ScreenUtils.dpToPx(getContext(), 1.0F);
        }

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) attachmentLayout.getLayoutParams();
        params.setMargins(margin, 0, margin, margin);
        attachmentLayout.setLayoutParams(params);

        // A blank title or chapter becomes an empty string, so the heading reads like "<prefix> 《》
        // ##" rather than showing "null".
        String title = CommonUtils2.isBlank(attWebPage.getTitle()) ? "" : attWebPage.getTitle();
        String chapter = CommonUtils2.isBlank(attWebPage.getChapter()) ? "" : attWebPage.getChapter();
        extractTitle.setText(getContext().getResources().
                getString(R.string.lib_attachment__epub_extracted_from)
                + " 《" + title + "》 "
                + '#' + chapter + '#');
        extractContent.setText(attWebPage.getExtract());

        ImageLoader2.load4(getContext(), resizeUrl(attWebPage.getLogo()), webIcon, R.drawable.lib_attachment_icon_att_weburl2);
        webTitle.setText(attWebPage.getTitle());

        String extract = attWebPage.getContent();
        // The summary is shown only when showContent is nonzero and the content is non-empty.
        if (attWebPage.getShowContent() == 0) {
            webContent.setVisibility(GONE);
        } else {
            if (CommonUtils2.isEmpty(extract)) {
                webContent.setVisibility(GONE);
            } else {
                webContent.setText(extract);
                webContent.setVisibility(VISIBLE);
            }
        }



        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    @Override
    public void bindContent() {
        // 25: web page attachment
        if (attachment == null || attachment.getAttachmentType() != 25) {
            reset();
            return;
        }

        AttWebPage ui = attachment.getAtt_web();
        if (ui == null) {
            reset();
            return;
        }

        // A non-blank extract selects the excerpt style. The early return leaves the compact-style
        // views untouched but hidden.
        if (!CommonUtils2.isBlank(ui.getExtract())) {
            oldStyleParent.setVisibility(GONE);
            newStyleParent.setVisibility(VISIBLE);
            setupBySubjectExtract(ui);
            return;
        }

        oldStyleParent.setVisibility(VISIBLE);
        newStyleParent.setVisibility(GONE);

        // Resource 0 clears the background, so a card inside a styled webContainer gets no circle
        // border of its own.
        int resource = 0;
        if (webContainer.getBackground() == null)
            resource = R.drawable.lib_attachment_bg_circle_border_f4f5f6;
        oldStyleParent.setBackgroundResource(resource);
        ImageLoader2.load4(getContext(), resizeUrl(ui.getLogo()), icon, R.drawable.lib_attachment_icon_att_weburl2);
        title.setText(ui.getTitle());
        // With a visible summary (showContent exactly 1 and non-blank content), the title is
        // capped at one line and the summary at two. Otherwise the title may take two lines.
        if (CommonUtils2.isNotBlank(ui.getContent()) && ui.getShowContent() == 1) {
            title.setMaxLines(1);
            content.setMaxLines(2);
        } else {
            title.setMaxLines(2);
        }
        title.setEllipsize(TextUtils.TruncateAt.END);
        content.setEllipsize(TextUtils.TruncateAt.END);

        String extract = ui.getContent();
        if (ui.getShowContent() == 0) {
            content.setVisibility(GONE);
        } else {
            if (CommonUtils2.isEmpty(extract)) {
                content.setVisibility(GONE);
            } else {
                content.setText(extract);
                content.setVisibility(VISIBLE);
            }
        }

        // Status 1 makes the attachment removable; the button then reports through
        // notifyListeners. applyRightMargin runs after this so it sees the button's final
        // visibility.
        if (status == 1) {
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
            removeButton.setVisibility(VISIBLE);
        } else {
            removeButton.setVisibility(GONE);
        }
        applyRightMargin(removeButton, container);

        // The listener is replaced on every bind. Clicks inside the throttle window are dropped,
        // and nothing happens while no callback is set.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }
}
