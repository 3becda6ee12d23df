/*
 * Renders a topic attachment (type 1) as a card with an optional thumbnail, title, content, a
 * "from group" line and an optional remove button. bindContent checks the type, resizes the first
 * image URL, and lets setTitleAndContentText decide which text views show and what placeholder
 * title to use. It then adjusts title line limits and content styling based on which views ended
 * up visible. titleDefaultMaxLines is captured once from the inflated layout so a one-line title
 * limit can be undone on a later bind of a reused view.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttTopic;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.adapter.UrlParamUtils;

import java.util.List;

public class AttachmentViewTopic extends AttachmentView {
    public TextView tagView;
    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public TextView groupView;
    public View removeIcon;
    public ViewGroup contentContainer;
    /**
     * Max lines declared in the layout, restored whenever the title is not paired with content.
     */
    private int titleDefaultMaxLines;

    public AttachmentViewTopic(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopic(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_topic, this, true);
        tagView = findViewById(R.id.tv_tag);
        imageView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        // Read right after inflation, before any bind calls setMaxLines(1).
        titleDefaultMaxLines = titleView.getMaxLines();
        contentView = findViewById(R.id.tvContent);
        groupView = findViewById(R.id.tvGroup);
        removeIcon = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    /**
     * 获取第一张图片的URL并进行大小适配
     *
     * @return 适配大小后的图片URL，如果没有图片则返回null
     */
    private String getFirstImageUrl(AttTopic attTopic) {
        // Thumbnail width of 50dp in pixels. Height follows the rw/rh ratio or equals the width.
        final int fitSize = ScreenUtils.dpToPx(getContext(), 50);
        String url = null;
        // Returns null for a null or empty list, and returns a blank first entry unchanged, so
        // callers test with isBlank.
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()) {
            List<String> images = attTopic.getImages();
            url = images.get(0);
            if (!CommonUtils2.isBlank(url)) {
                // 图片原始尺寸，用于计算宽高比例
                int originalWidth = 0;
                int originalHeight = 0;
                // A failed parse leaves any unset dimension at 0, which selects the square
                // fallback.
                try {
                    String rwStr = UrlParamUtils.getUrlParam(url, "rw");
                    originalWidth = CommonUtils2.isBlank(rwStr) ? 0 : Integer.parseInt(rwStr);
                    String rhStr = UrlParamUtils.getUrlParam(url, "rh");
                    originalHeight = CommonUtils2.isBlank(rhStr) ? 0 : Integer.parseInt(rhStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 如果获取到了真实尺寸，计算目标高度；否则使用正方形
                int targetHeight = (originalWidth == 0 || originalHeight == 0)
                        ? fitSize : Math.round(originalHeight * fitSize / originalWidth);
                // For example, rw=600, rh=300 and fitSize=100 give a height of 300*100/600 = 50.
                url = ImageUrls.toSizedUrlWithMode(url, fitSize, targetHeight, 1);
            }
        }
        return url;
    }

    private void updateRemoveButton() {
        // Style 1 shows the remove icon wired to notifyListeners. Otherwise the icon is hidden and
        // its listener cleared so a reused view cannot trigger removal.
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
    }

    private void setTitleAndContentText(AttTopic attTopic) {
        // 设置话题标题
        if (CommonUtils2.isBlank(attTopic.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(attTopic.getTitle());
            titleView.setVisibility(VISIBLE);
        }
        // 设置话题文本
        if (CommonUtils2.isBlank(attTopic.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(attTopic.getContent());
            contentView.setVisibility(VISIBLE);
        }
        // 查看是否有图片
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty() &&
                CommonUtils2.isBlank(attTopic.getTitle()) &&
                CommonUtils2.isBlank(attTopic.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(VISIBLE);
        }

        // 设置来自的群组信息
        String groupText = "来自-" + attTopic.getAtt_group().getName();
        SpannableString ss = new SpannableString(groupText);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, groupText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(ss);

        // 什么都没有显示时设置默认标题，否则隐藏标签
        if (titleView.getVisibility() == GONE &&
                contentView.getVisibility() == GONE &&
                CommonUtils2.isBlank(getFirstImageUrl(attTopic))) {
            titleView.setText("话题");
            titleView.setVisibility(VISIBLE);
            tagView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }
    }

    @Override
    public void reset() {
        // Group listeners are cleared in addition to the base reset.
        super.reset();
        groupView.setOnClickListener(null);
        groupView.setOnLongClickListener(null);
    }

    @Override
    public void bindContent() {
        // Only type 1 with topic data is rendered. Anything else falls through to reset.
        if (attachment != null && attachment.getAttachmentType() == 1 &&
                attachment.getAtt_topic() != null) {
            AttTopic attTopic = attachment.getAtt_topic();
            // Computed before the text step. setTitleAndContentText calls getFirstImageUrl again
            // on its own.
            String imageUrl = getFirstImageUrl(attTopic);
            setTitleAndContentText(attTopic);
            // With both title and content shown, the title is limited to one line to leave room
            // for the content.
            if (titleView.getVisibility() == VISIBLE &&
                    contentView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(1);
                if (CommonUtils2.isBlank(imageUrl)) {
                    imageView.setVisibility(GONE);
                } else {
                    ImageLoader2.load4(getContext(), imageUrl, imageView,
                            R.drawable.lib_attachment_bg_img_default_att_header);
                    imageView.setVisibility(VISIBLE);
                }
            } else {
                // Restores the layout's limit, which a previous bind of a recycled view may have
                // lowered to 1.
                titleView.setMaxLines(titleDefaultMaxLines);
                if (CommonUtils2.isBlank(imageUrl)) {
                    imageView.setVisibility(GONE);
                } else {
                    ImageLoader2.load4(getContext(), imageUrl, imageView,
                            R.drawable.lib_attachment_bg_img_default_att_header);
                    imageView.setVisibility(VISIBLE);
                }
                // Content shown alone is styled like a title, at 15sp in dark grey. Otherwise it
                // is secondary text at 12sp in light grey.
                if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                    contentView.setTextSize(15);
                    contentView.setTextColor(Color.parseColor("#333333"));
                } else {
                    contentView.setTextSize(12);
                    contentView.setTextColor(Color.parseColor("#999999"));
                }
            }
            updateRemoveButton();
            // Called on every bind whether or not the icon is visible.
            applyRightMargin(removeIcon, contentContainer);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the subject view, this tap is neither throttled nor null-checked, and
                    // it always goes to defaultCallback.
                    defaultCallback.onAttachmentOperated(attachment);
                }
            });
        } else {
            reset();
        }
    }
}
