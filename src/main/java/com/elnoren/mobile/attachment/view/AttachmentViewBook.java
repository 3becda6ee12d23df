/*
 * Renders a book attachment (type 39) in one of two layouts from the same inflated resource. If
 * the book has no extract, it shows a compact card with a cover, a title, optional content and a
 * remove button. Otherwise it shows an excerpt layout with an optional linked-book card, an
 * "extracted from" line and the excerpt text. `bindContent` picks the branch, and both branches
 * load covers through `toThumbnailUrl`. That method asks for a 68dp-wide image whose height keeps
 * the aspect ratio given by the URL's rw/rh parameters. Clicks go to the callback after a throttle
 * check.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttBook;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.adapter.UrlParamUtils;

public class AttachmentViewBook extends AttachmentView {
    public RoundedImageView coverView;
    public TextView titleView;
    public TextView contentView;
    public ImageView removeButton;
    public ViewGroup container;
    public RelativeLayout oldStyleParent;
    public RelativeLayout newStyleParent;
    public RoundedImageView iconCover;
    public TextView bookAuthorView;
    public TextView bookNameView;
    public RelativeLayout attachmentLayout;
    public TextView bookContentView;
    public TextView extractFromView;

    public AttachmentViewBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before `initViews`, because the lookups there need these children to
        // exist. The layout holds both style parents, and `bindContent` shows one and hides the
        // other.
        FrameLayout.inflate(getContext(), R.layout.lib_attachment_view_book, this);
        initViews();
    }

    /**
     * Turns the raw cover URL into a sized thumbnail URL first, then hands the loader a default
     * header drawable for the given image view.
     */
    private void loadCover(String coverUrl, RoundedImageView view) {
        coverUrl = toThumbnailUrl(coverUrl);
        int defaultRes = R.drawable.lib_attachment_bg_img_default_att_header;
        ImageLoader2.load4(getContext(), coverUrl, view, defaultRes);
    }

    private void initViews() {
        oldStyleParent = findViewById(R.id.oldStyleParent);
        coverView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContainer);

        newStyleParent = findViewById(R.id.newStyleParent);
        attachmentLayout = findViewById(R.id.attachmentLayout);
        bookAuthorView = findViewById(R.id.bookAuthorTv);
        bookNameView = findViewById(R.id.bookNameTv);
        iconCover = findViewById(R.id.iconCover);
        extractFromView = findViewById(R.id.extractFromTv);
        bookContentView = findViewById(R.id.contentTv);

    }

    @Override
    public void bindContent() {
        Attachment current = this.attachment;
        // Type 39 is the only type this view draws. A missing attachment or any other type resets
        // the view and stops before the book payload is read.
        if (current == null || current.getAttachmentType() != 39) {
            reset();
            return;
        }

        AttBook book = this.attachment.getAtt_book();
        // The extract decides the layout: an empty extract selects the compact card and a
        // non-empty one the excerpt layout. Each branch makes exactly one of the two parents
        // visible.
        if (CommonUtils2.isEmpty(book.getBookExtract())) {
            oldStyleParent.setVisibility(VISIBLE);
            newStyleParent.setVisibility(GONE);

            loadCover(book.getBookCoverUrl(), coverView);
            titleView.setText(book.getBookTitle());
            String content = book.getBookContent();
            // Blank content hides the line instead of leaving an empty text row under the title.
            if (CommonUtils2.isBlank(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }

            // Only status 1 shows the remove button, and its listener is set again on each bind.
            // This button is only handled in the compact branch.
            if (status == 0x1) {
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

            // The throttle check drops clicks that come too close together. The attachment is read
            // when the click happens, so a later rebind sends the newer attachment.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CommonUtils2.isDefaultClickThrottled()){
                        return;
                    }
                    if(callback != null){
                        callback.onAttachmentOperated(attachment);
                    }
                }
            });
        } else {
            oldStyleParent.setVisibility(GONE);
            newStyleParent.setVisibility(VISIBLE);
            // The book card with cover, name and author appears only when the book has a URL. The
            // title is still used in the extract line below either way.
            if (!CommonUtils2.isEmpty(book.getBookUrl())) {
                attachmentLayout.setVisibility(VISIBLE);
                loadCover(book.getBookCoverUrl(), iconCover);
                bookNameView.setText(book.getBookTitle());
                bookAuthorView.setText(book.getBookAuthor());
            } else {
                attachmentLayout.setVisibility(GONE);
            }
            // Builds the prefix string, then the title in 《》 and the chapter between # signs. For
            // example, title X and chapter 3 give "<prefix> 《X》 #3#".
            extractFromView.setText(getContext().getResources().getString(R.string.lib_attachment__epub_extracted_from) + " 《" + book.getBookTitle() + "》 " + '#' + book.getBookChapter() + '#');
            //设置书籍摘要
            bookContentView.setText(book.getBookContent());

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CommonUtils2.isDefaultClickThrottled()){
                        return;
                    }
                    if(callback != null){
                        callback.onAttachmentOperated(attachment);
                    }
                }
            });
        }
    }

    /**
     * The width is always 68dp in pixels. The height equals the width unless the URL carries both
     * rw and rh. Example: if 68dp is 204px and the URL has rw=400 and rh=600, the height is
     * 600*204/400 = 306. The division is done in int arithmetic, so any fraction is dropped before
     * Math.round sees it.
     */
    private String toThumbnailUrl(String url) {
        if (!CommonUtils2.isBlank(url)) {
            int width = ScreenUtils.dpToPx(getContext(), 68f);
            int height = width;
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

                // Both parameters must parse to non-zero values. A missing value leaves the
                // request square. A non-numeric value throws, is caught, and also leaves height
                // equal to width.
                if (w != 0 && h != 0) {//有宽高参数，按比例算
                    height = Math.round(h * width / w);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ImageUrls.toSizedUrlWithMode(url, width, height, 1);
        }
        // A blank or null URL is returned as it came, without sizing.
        return url;
    }
}
