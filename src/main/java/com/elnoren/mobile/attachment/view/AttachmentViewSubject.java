/*
 * Shows a subject attachment (types 3 to 6) either as a subject card or as a chapter card with a
 * coloured source line, chosen by the subject's category. bindContent fills one of the two
 * layouts, shows or hides the remove icon according to style, and then reinstalls click listeners
 * through setListeners. Both listeners route through the callback field. That field starts as an
 * inner default and is replaced by setOperationCallback, which wraps a plain listener so that
 * onOpenAttachment still reaches AttachmentServices. Logo URLs are rewritten by resizeImageUrl to
 * a 68dp width before loading.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.attachment.AttachmentServices;
import json.adapter.UrlParamUtils;

public class AttachmentViewSubject extends AttachmentView {
    /** 专题区域 */
    public LinearLayout subjectLayout;
    public RoundedImageView subjectIcon;
    public TextView subjectTitle;
    public TextView subjectAuthor;
    /** 专题内文章区域 */
    public LinearLayout chapterLayout;
    public RoundedImageView chapterIcon;
    public TextView chapterTitle;
    public TextView chapterSource;
    /** 移除按钮 */
    public ImageView removeIcon;

    public AttachmentViewSubject(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view (attachToRoot true), so the findViewById calls below
        // resolve its children directly.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_subject, this, true);
        callback = callback;
        subjectLayout = findViewById(R.id.subject);
        subjectIcon = (RoundedImageView) findViewById(R.id.iv_subject_icon);
        subjectTitle = (TextView) findViewById(R.id.tv_subject_title);
        subjectAuthor = (TextView) findViewById(R.id.tv_subject_author);

        chapterLayout = findViewById(R.id.chapter);
        chapterIcon = (RoundedImageView) findViewById(R.id.iv_chapter_icon);
        chapterTitle = (TextView) findViewById(R.id.tv_chapter_title);
        chapterSource = (TextView) findViewById(R.id.tv_chapter_source);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
    }

    /**
     * 调整专题图片大小
     *
     * @param originalUrl 原url
     * @return 调整大小后的url
     */
    private String resizeImageUrl(String originalUrl) {
        // A blank or null URL is returned unchanged, so callers hide the icon instead of loading
        // it.
        String url = originalUrl;
        if (!CommonUtils2.isBlank(url)) {
            // Width target in pixels. At density 2 this is 136.
            int fitSize = ScreenUtils.dpToPx(getContext(), 68);
            // 图片原始尺寸，用于计算宽高比例
            int originalWidth = 0;
            int originalHeight = 0;
            // rw and rh are read from the URL's own query. If a parse throws, fields already
            // parsed keep their values and the rest stay 0, which falls back to a square target.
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
            // Height keeps the source ratio using integer division: rw=400, rh=300 and fitSize=136
            // give 300*136/400 = 102.
            url = ImageUrls.toSizedUrlWithMode(url, fitSize, targetHeight, 1);
        }
        return url;
    }

    private void setListeners() {
        // Called on every bind, so each call replaces the previous listeners rather than adding to
        // them.
        this.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Rapid repeat clicks are dropped before they reach the callback.
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }
                // callback is null after setOperationCallback(null), which makes taps do nothing.
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
        chapterSource.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening only happens while the whole view is clickable. The instanceof test is
                // false for a null callback, so it also acts as the null check.
                if (AttachmentViewSubject.this.isClickable()) {
                    if (callback instanceof SubjectOperationCallback) {
                        callback.onOpenAttachment(attachment);
                    }
                }
            }
        });
    }

    @Override
    public void bindContent() {
        // Only attachment types 3, 4, 5 and 6 are rendered here. Any other type, or missing
        // subject data, resets the view.
        boolean dataReady = false;
        if (attachment != null) {
            int type = attachment.getAttachmentType();
            dataReady = type == 3 || type == 4 || type == 5 || type == 6;
        }
        if (attachment == null ||
                attachment.getAtt_subject() == null ||
                !dataReady) {
            reset();
            return;
        }
        AttSubject subject = attachment.getAtt_subject();
        // Category 0 shows the subject card. Any other value shows the chapter card inside that
        // subject.
        if (subject.getCategory() == 0) {
            subjectLayout.setVisibility(VISIBLE);
            chapterLayout.setVisibility(GONE);
            if (CommonUtils2.isBlank(subject.getSubjectLogo())) {
                subjectIcon.setVisibility(GONE);
            } else {
                ImageLoader2.load4(getContext(), resizeImageUrl(subject.getSubjectLogo()), subjectIcon, R.drawable.lib_attachment_icon_default_image);
                subjectIcon.setVisibility(VISIBLE);
            }
            subjectTitle.setText(subject.getSubjectTitle());
            subjectAuthor.setText(subject.getSubjectDescription());
        } else {
            subjectLayout.setVisibility(GONE);
            chapterLayout.setVisibility(VISIBLE);
            chapterTitle.setText(subject.getChapterTitle());
            if (CommonUtils2.isBlank(subject.getChapterLogo())) {
                chapterIcon.setVisibility(GONE);
            } else {
                ImageLoader2.load4(getContext(), resizeImageUrl(subject.getChapterLogo()), chapterIcon,
                        R.drawable.lib_attachment_icon_default_image);
                chapterIcon.setVisibility(VISIBLE);
            }
            String text = "来自-" + (CommonUtils2.isBlank(subject.getSubjectTitle()) ?
                    (attachment.getAttachmentType() == 3 ? "[专题]" :
                            (attachment.getAttachmentType() == 6 ? "[期刊]" :
                            (attachment.getAttachmentType() == 4 ? "[报纸]" :
                                    (attachment.getAttachmentType() == 5 ? "[网络阅读]" : "")))) :
                    ("《" + subject.getSubjectTitle() + "》"));
            // The prefix "来自-" is three characters, so indices 0 to 3 are grey and the rest is
            // blue. A blank subject title on type 6 gives "来自-[期刊]", while a title X gives
            // "来自-《X》".
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chapterSource.setText(ss);
        }
        // Style 1 is the editable mode: the remove icon is shown and its tap calls
        // notifyListeners. The icon is passed with whichever layout is visible so that layout's
        // margin makes room for it.
        if (style == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
            if (subjectLayout.getVisibility() == VISIBLE) {
                applyRightMargin(removeIcon, subjectLayout);
            }
            if (chapterLayout.getVisibility() == VISIBLE) {
                applyRightMargin(removeIcon, chapterLayout);
            }
        } else {
            // The listener is cleared as well as hidden, so a reused view cannot fire a stale
            // remove.
            removeIcon.setVisibility(GONE);
            removeIcon.setOnClickListener(null);
        }
        // Runs after content is bound, so the listeners see the current attachment and callback.
        setListeners();
    }

    /**
     * A SubjectOperationCallback is used as is. Any other non-null listener is wrapped so that
     * operate events go to it while open events go to AttachmentServices.
     */
    @Override
    public void setOperationCallback(final OnAttachmentClickListener l) {
        super.setOperationCallback(l);
        if (l instanceof SubjectOperationCallback) {
            callback = (SubjectOperationCallback) l;
        } else if (l != null) {
            callback = new SubjectOperationCallback() {
                @Override
                public void onAttachmentOperated(Attachment attachment) {
                    l.onAttachmentOperated(attachment);
                }

                @Override
                public void onOpenAttachment(Attachment attachment) {
                    AttachmentServices.getManager().onAttachmentOpen(getContext(), attachment);
                }
            };
        } else {
            callback = null;
        }
    }

    /**
     * Default used until setOperationCallback replaces it: operate events go to the base class's
     * defaultCallback, and open events go to the attachment manager with this view's context.
     */
    public SubjectOperationCallback callback = new SubjectOperationCallback() {
        @Override
        public void onAttachmentOperated(Attachment attachment) {
            AttachmentViewSubject.this.defaultCallback.onAttachmentOperated(attachment);
        }

        @Override
        public void onOpenAttachment(Attachment attachment) {
            AttachmentServices.getManager().onAttachmentOpen(getContext(), attachment);
        }
    };

    /**
     * Adds an open action, triggered by tapping the chapter source line, to the plain operate
     * callback.
     */
    public interface SubjectOperationCallback extends OnAttachmentClickListener {
        void onOpenAttachment(Attachment attachment);
    }
}
