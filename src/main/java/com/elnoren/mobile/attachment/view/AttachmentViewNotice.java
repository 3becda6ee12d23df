/*
 * Renders an attachment of type 8 as a notice card with an icon chosen from the notice's tag and
 * source type, a trimmed title and content, a two-colour sender line, and a remove button when the
 * inherited status is 1. Construction inflates the layout and looks up the child views once.
 * bindContent then checks the attachment and either resets the view or runs setData and then the
 * click binding. setData settles which texts are visible before it sizes and colours the content
 * text from that result, so those steps must stay in that order.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNotice;

import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.adapter.UrlParamUtils;

public class AttachmentViewNotice extends AttachmentView {
    /**
     * ivImage,
     * tvTitle,
     * tvContent,
     * tvGroup
     * 4个图层的父容器布局
     */
    public RelativeLayout noticeLayout;

    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public TextView groupView;
    public TextView tagView;

    /**
     * Shown only while status is 1, and its click notifies the inherited listeners; at the end of
     * setData it is passed with noticeLayout to applyRightMargin.
     */
    public ImageView removeView;

    /**
     * Kept from initView so getThumbnailUrl can convert dp to pixels.
     */
    public Context context;
    public LayoutInflater layoutInflater;

    public AttachmentViewNotice(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation happens here, so every child view field is set before any bindContent call;
        // the one- and two-argument constructors both chain into this one.
        initView(context);
    }

    @Override
    public void reset() {
        // The base reset runs first, then the sender line's click and long-click listeners are
        // cleared; the null check covers a call made before bindViews has assigned groupView.
        super.reset();
        if (this.groupView != null) {
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
        }
    }


    public void initView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views directly to this view, which is
        // why bindViews can be given this and find views either through rootView or through the
        // view itself.
        inflate(getContext(), R.layout.lib_attachment_view_notice, this);
        // 70dp converted to pixels for the current screen density.
        setMinimumHeight(ScreenUtils.dpToPx(this.context, 70));
        bindViews(this);
    }

    @Override
    public void bindContent() {
        //附件或附件的一些属性出错
        if (attachment == null || attachment.getAttachmentType() != 8 || attachment.getAtt_notice() == null) {
            //重置视图
            reset();
            return;
        }

        // At this point the attachment is non-null, of type 8 and has notice data; setData fills
        // the views before the whole-card click is bound.
        setData(attachment.getAtt_notice());
        bindItemClick();
    }

    public void bindViews(View rootView) {
        iconView = (ImageView) rootView.findViewById(R.id.ivImage);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        groupView = (TextView) rootView.findViewById(R.id.tvGroup);
        tagView = (TextView) findViewById(R.id.tv_tag);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }


    private void bindItemClick() {
        // Each bind replaces the card's click listener; the callback is read when the click
        // happens, so one set after binding is still used.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    public void setData(final AttNotice notice) {
        iconView.setVisibility(View.VISIBLE);

        // Tag wins over source type: topicDiscuss and homework get their own icons, then source
        // type 1000 gets the letter icon, 4000, 4001 or 4002 the approval icon, and anything else
        // the notice icon; send_sign picks the same image in both of its branches.
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.lib_attachment_icon_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.lib_attachment_icon_homework);
        } else {
            if (notice.getSourceType() == 1000) {
                if (notice.getSend_sign() == 0) {
                    //1000：来信
                    iconView.setImageResource(R.drawable.lib_attachment_icon_letter);
                } else {
                    iconView.setImageResource(R.drawable.lib_attachment_icon_letter);
                }
            } else {
                if (notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
                    iconView.setImageResource(R.drawable.lib_attachment_icon_approval);
                } else {
                    if (notice.getSend_sign() == 0) {
                        iconView.setImageResource(R.drawable.lib_attachment_icon_notice);
                    } else {
                        iconView.setImageResource(R.drawable.lib_attachment_icon_notice);
                    }
                }
            }
        }
        //标题
        if (CommonUtils2.isBlank(notice.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(notice.getTitle().trim());
            titleView.setVisibility(View.VISIBLE);
        }

        //内容
        if (CommonUtils2.isBlank(notice.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(notice.getContent().trim());
            contentView.setVisibility(View.VISIBLE);
        }

        //有图片且标题内容均为空时显示“图片”
        if (notice.getImgs() != null && !notice.getImgs().isEmpty() && CommonUtils2.isBlank(notice.getTitle())
                && CommonUtils2.isBlank(notice.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(VISIBLE);
        }

        groupView.setVisibility(View.VISIBLE);
        // The label prefix is five characters (three for the word, then the colon and the space),
        // so the first span greys characters 0 to 5 and the second colours the sender name from 5
        // to the end; changing the prefix means changing both offsets.
        String groupText = "发件人: " + notice.getCreaterName();
        SpannableString spannableString = new SpannableString(groupText);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")),
                5, groupText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupView.setText(spannableString);

        //图标、标题、内容均隐藏时显示类型文字
        if (iconView.getVisibility() == View.GONE && titleView.getVisibility() == View.GONE &&
                contentView.getVisibility() == View.GONE) {
            titleView.setText(getNoticeTypeText(notice));
            titleView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // Styling follows the final visibility: title and content both shown gives a one-line
        // title and 12sp grey content, content alone gives 15sp dark content, and any other case
        // sets content back to 12sp grey so values from an earlier bind do not carry over.
        if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
        } else if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
            contentView.setTextSize(15);
            contentView.setTextColor(Color.parseColor("#333333"));
        } else {
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
        }

        // A status of 1 shows the remove button wired to notifyListeners; any other value hides it
        // and drops its listener so a reused view keeps no handler from an earlier bind.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentViewNotice.this.notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }

        // Runs once the remove button's visibility is final for this bind.
        applyRightMargin(removeView, noticeLayout);
    }

    /**
     * Returns the topic string resource for topicDiscuss, the homework word for homework, and the
     * notice word for any other tag, including null, because equals is called on the literal.
     */
    public String getNoticeTypeText(AttNotice notice) {
        String type = "通知";
        if ("topicDiscuss".equals(notice.getTag())) {
            type = getContext().getString(R.string.lib_attachment_topiclist_createTopic);
        } else if ("homework".equals(notice.getTag())) {
            type = "作业";
        }
        return type;
    }


    /**
     * 获取缩略图URL
     */
    private String getThumbnailUrl(String imageUrl) {
        // Target width is 50dp in pixels; at a density of 3, for example, it is 150.
        int dSize = ScreenUtils.dpToPx(context, 50);

        String thumbnailUrl;
        if (!CommonUtils2.isBlank(imageUrl)) {
            //从URL参数中读取原图宽高
            String rwStr, rhStr;
            int rw = 0;
            int rh = 0;
            // Either parameter may be missing or non-numeric. A parse failure is caught and
            // logged, and any value not yet parsed stays 0, so a valid rw with a bad rh still ends
            // in the square case.
            try {
                rwStr = UrlParamUtils.getUrlParam(imageUrl, "rw");
                if (!CommonUtils2.isBlank(rwStr)) {
                    rw = Integer.parseInt(rwStr);
                }
                rhStr = UrlParamUtils.getUrlParam(imageUrl, "rh");
                if (!CommonUtils2.isBlank(rhStr)) {
                    rh = Integer.parseInt(rhStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int dSizeX, dSizeY;
            // Without both dimensions the thumbnail is a square of dSize; otherwise the width is
            // dSize and the height keeps the aspect ratio through integer arithmetic, for example
            // rw 1000, rh 500 and dSize 150 give 500*150/1000 = 75.
            if (rw == 0 || rh == 0) {
                dSizeX = dSize;
                dSizeY = dSize;
            } else {
                dSizeX = dSize;
                dSizeY = Math.round(rh * dSizeX / rw);
            }

            thumbnailUrl = ImageUrls.toSizedUrlWithMode(imageUrl, dSizeX, dSizeY, 1);

        } else {
            // A blank or null URL is returned unchanged.
            thumbnailUrl = imageUrl;
        }
        return thumbnailUrl;
    }


}
