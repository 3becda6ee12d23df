/*
 * Shows a note attachment as a compact card with title, content excerpt, creator name and an
 * optional thumbnail built from the note's first image. bindAttachment hides the card unless it
 * gets a type 2 attachment carrying an AttNote. It then chooses which text rows show, with what
 * size and colour, and whether the icon appears; when both title and content show, that choice
 * waits until the content has been laid out. buildThumbnailUrl asks for an image 68dp wide,
 * keeping the aspect ratio from the URL's rw/rh query values. A tap opens the note screen, and a
 * long press goes to the inherited attachment listener.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import app.core.mobile.theme.ThemeManager;
import app.base2.Codes;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.List;

/**
 * 笔记附件视图
 */

public class ViewAttachmentNote extends ViewAttachment {
    public Context context;

    public LayoutInflater inflater;
    public ImageView iconView;   // 图像
    public TextView titleView;   // 标题
    public TextView contentView; // 内容
    public TextView groupView;   // 创建者
    public TextView tagView; // 标签
    public View rlContainer;
    /**
     * The title's max lines from the layout, saved in bindViews so bindAttachment can restore it
     * after one-line mode.
     */
    private int titleMaxLines;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * Read in bindAttachment to pick the creator name colour, so it must be set before binding;
     * true gives the blue colour.
     */
    public boolean userNameUsed = true;

    public View getRlcontainer(){
        return rlContainer;
    }

    public void setUserNameUsed(boolean userNameUsed) {
        this.userNameUsed = userNameUsed;
    }

    public ViewAttachmentNote(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentNote(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's own root params are dropped; addView then
        // supplies full width and wrap-content height, with a 70dp minimum height.
        this.rootView = inflater.inflate(R.layout.view_attachment_note, null);
        this.rootView.setMinimumHeight(DisplayUtils.dp2px(context, 70));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(rootView, layoutParams);
        bindViews(rootView);
    }

    private void bindViews(final View view) {
        iconView = (ImageView) view.findViewById(R.id.ivImage);     // 图标
        titleView = (TextView) view.findViewById(R.id.tvTitle);     // 标题
        titleMaxLines = titleView.getMaxLines();
        contentView = (TextView) view.findViewById(R.id.tvContent); // 内容
        groupView = (TextView) view.findViewById(R.id.tvGroup);     // 创建者
        tagView = (TextView) view.findViewById(R.id.tv_tag);        // 标签
        rlContainer = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(Attachment att, boolean clickable) {
       // Any other input hides the card and clears root and creator listeners, so handlers from an
       // earlier bind do not stay active.
       if (att == null || att.getAttachmentType() != 2 || att.getAtt_note() == null) {
            this.rootView.setVisibility(View.GONE);
            this.rootView.setOnClickListener(null);
            this.rootView.setOnLongClickListener(null);
            this.groupView.setOnClickListener(null);
            this.groupView.setOnLongClickListener(null);
            return;
        }
        this.rootView.setVisibility(View.VISIBLE);

        final AttNote attachmentNote = att.getAtt_note();
        if (StringUtils3.isBlank(attachmentNote.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(attachmentNote.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isBlank(attachmentNote.getContentTxt())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(attachmentNote.getContentTxt());
            contentView.setVisibility(View.VISIBLE);
        }

        // A note with images but blank title and content gets the fixed title "图片", so the card
        // still has a text row.
        if (attachmentNote.getImages() != null && !attachmentNote.getImages().isEmpty()
                && StringUtils3.isBlank(attachmentNote.getTitle()) && StringUtils3.isBlank(attachmentNote.getContentTxt())) {
            titleView.setText("图片");
            titleView.setVisibility(View.VISIBLE);
        }
        groupView.setText(attachmentNote.getCreatorName());
        groupView.setVisibility(View.VISIBLE);
        // The thumbnail URL decides whether an icon will show, since this bind has not set the
        // icon yet.
        if (StringUtils3.isBlank(buildThumbnailUrl(attachmentNote))
                && titleView.getVisibility() == GONE
                && contentView.getVisibility() == GONE) {
            // This branch leaves tagView's visibility as it was; only the other branch hides it.
            titleView.setText(context.getString(R.string.tab_note));
            titleView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }

        // The colour is reapplied on every bind, since a reused view keeps the colour from its
        // last bind.
        if (userNameUsed) {
            groupView.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            groupView.setTextColor(Color.parseColor("#FF999999"));
        }

        // 添加缩略图
        final String thumbnailUrl = buildThumbnailUrl(attachmentNote);
        // With both rows visible, the title is cut to one line, and icon handling is posted to the
        // content view. getLineCount is only meaningful after layout, and the icon grows to 60dp
        // square when the content takes exactly two lines.
        if (titleView.getVisibility() == View.VISIBLE && contentView.getVisibility() == View.VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils3.isBlank(thumbnailUrl)) {
                        iconView.setVisibility(View.GONE);
                    } else {
                        if (contentView.getLineCount() == 2) {
                            ViewGroup.LayoutParams params = iconView.getLayoutParams();
                            params.width = DisplayUtils.dp2px(context, 60);
                            params.height = DisplayUtils.dp2px(context, 60);
                            iconView.setLayoutParams(params);
                        }
                        ImageLoader2.display(context, thumbnailUrl, iconView, R.drawable.bg_img_default_att_header);
                        iconView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            // Restores the saved limit, since an earlier bind with both rows visible may have set
            // it to 1.
            titleView.setMaxLines(titleMaxLines);
            if (StringUtils3.isBlank(thumbnailUrl)) {
                iconView.setVisibility(View.GONE);
            } else {
                ImageLoader2.display(context, thumbnailUrl, iconView, R.drawable.bg_img_default_att_header);
                iconView.setVisibility(View.VISIBLE);
            }
            // Content alone is shown larger and darker (14sp, #333333); any other mix uses 12sp
            // grey.
            if (titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // With clickable false, both handlers are cleared so the card ignores taps left from an
        // earlier bind.
        if (clickable) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_21);
                    intent.putExtra("notebookCid", attachmentNote.getNoteBookCid());
                    intent.putExtra("notebookName", attachmentNote.getNoteBookName());
                    intent.putExtra("noteId", attachmentNote.getCid());
                    getContext().startActivity(intent);
                }
            });
            rootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (attachmentListener != null) {
                        attachmentListener.onAttachmentLongClick();
                    }
                    // Returning true consumes the long press, so the tap handler does not also
                    // fire.
                    return true;
                }
            });
        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    /**
     * Returns null when the note has no images. A blank first URL comes back unchanged. Otherwise
     * the URL is resized to a width of 68dp in pixels, with a square shape unless both rw and rh
     * parse to non-zero values.
     */
    private String buildThumbnailUrl(AttNote attNote) {
        String thumbnailUrl = null;
        final int size = DisplayUtils.dp2px(context, 68);
        if (attNote.getImages() != null && !attNote.getImages().isEmpty()) {
            thumbnailUrl = attNote.getImages().get(0);
            if (!StringUtils3.isBlank(thumbnailUrl)) {
                int rw = 0;
                int rh = 0;
                try {
                    String rwString = HttpHelper.getQueryParameter(thumbnailUrl, "rw");
                    if (!StringUtils3.isBlank(rwString)) {
                        rw = Integer.parseInt(rwString);
                    }
                    String rhString = HttpHelper.getQueryParameter(thumbnailUrl, "rh");
                    if (!StringUtils3.isBlank(rhString)) {
                        rh = Integer.parseInt(rhString);
                    }
                } catch (Exception e) {
                    // A parse failure keeps any value read before it; if rw parses but rh throws,
                    // rh stays 0 and the thumbnail is square.
                    e.printStackTrace();
                }
                int width = size;
                int height = width; // 默认为正方形
                if (rw == 0 || rh == 0) {
                    // 取不到宽高，按正方形展示
                    width = size;
                    height = width;
                } else {
                    // 按原图宽高比计算高度
                    width = size;
                    // Integer arithmetic: at 3x density the width is 204px, so rw 400 and rh 300
                    // give 300 * 204 / 400 = 153px.
                    height = Math.round(rh * width / rw);
                }
                thumbnailUrl = ImageUrls.resizeUrl(thumbnailUrl, width, height, 1);
            }
        }
        return thumbnailUrl;
    }

    private void openUserInfo(String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid + "");
        context.startActivity(intent);
    }

    /**
     * Sets theme-resolved background and text colours; contentView's colour here replaces the one
     * bindAttachment chose, so call order decides the final colour.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(ThemeManager.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(ThemeManager.getColor(context, R.color.textcolor_black));
        contentView.setTextColor(ThemeManager.getColor(context, R.color.CommentTextColor2));
    }
}
