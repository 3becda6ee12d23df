/*
 * A compound view that inflates a note layout and fills it from the inherited attachment's note
 * data. bindContent shows title, body text and creator, and falls back to placeholder titles when
 * text is missing. It sizes and colors the body by which text views end up visible, and loads a 50
 * dp thumbnail from the note's first image. A remove button notifies listeners when status is 1,
 * and a tap on the whole view goes to the callback. setEditTip separately toggles an edit hint and
 * whether the note container is vertically centered.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNote;

import app.attachment.AttachmentServices;
import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;

/**
 * 笔记
 */

public class AttachmentViewNote extends AttachmentView {
    public Context context;
    public ImageView headerImage;
    public TextView title;
    public TextView content;
    public TextView creator;
    public View rlContainer;//取内容根布局

    public ImageView removeButton;
    public ViewGroup container;
    public boolean editable = true;//是否可编辑

    public TextView editTip;

    public AttachmentViewNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_note, this, true);
        this.context = context;
        headerImage = findViewById(R.id.ivImage);
        title = findViewById(R.id.tvTitle);
        content = findViewById(R.id.tvContent);
        creator = findViewById(R.id.tvGroup);
        rlContainer=findViewById(R.id.rlcontainer);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.note);
        editTip = findViewById(R.id.tv_edit_tip);
    }

    /**
     * Besides the base reset, this clears the creator's listeners; bindContent calls it when it
     * cannot bind, so a reused view keeps no handlers from an earlier item.
     */
    @Override
    public void reset()
    {
        super.reset();
        creator.setOnClickListener(null);
        creator.setOnLongClickListener(null);
    }

    public View getRlcontainer(){
        return rlContainer;
    }
    /**
     * Returns null when the note has no images. Otherwise it takes the first image and converts it
     * to a sized URL for a 50x50 dp box in pixels, for example 150x150 px at density 3; a blank
     * first entry is returned unchanged.
     */
    private String getThumbnailUrl(AttNote note) {
        int w = ScreenUtils.dpToPx(context, 50);
        int h = ScreenUtils.dpToPx(context, 50);
        String iconURL = null;
        if (note.getImages() != null && !note.getImages().isEmpty()) {
            iconURL = note.getImages().get(0);
            if (!CommonUtils2.isBlank(iconURL)) {
                iconURL = ImageUrls.toSizedUrlWithMode(iconURL, w, h, 1);
            }
        }
        return iconURL;
    }
    @Override
    public void bindContent() {
        // Binding needs an attachment with type code 2 that carries a note; anything else resets
        // the view and stops.
        if (attachment == null
                || attachment.getAttachmentType() != 2
                || attachment.getAtt_note() == null) {
            this.reset();
            return;
        }

       AttachmentServices.getManager().onAttachmentSelected(attachment);

        AttNote note = attachment.getAtt_note();
        // The header starts hidden so the all-hidden check below ignores it; its final visibility
        // is set once the thumbnail URL is known.
        headerImage.setVisibility(View.GONE);

        if (CommonUtils2.isBlank(note.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(note.getTitle());
            title.setVisibility(View.VISIBLE);
        }

        if (CommonUtils2.isBlank(note.getContentTxt())) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(note.getContentTxt());
            content.setVisibility(View.VISIBLE);
        }

        //只有图片而没有标题和正文时
        if (note.getImages() != null && !note.getImages().isEmpty()
                && CommonUtils2.isBlank(note.getTitle()) && CommonUtils2.isBlank(note.getContentTxt())) {
            // A note with images but no title and no body text shows the picture label as its
            // title.
            title.setText(context.getString(R.string.lib_attachment_picture));
            title.setVisibility(View.VISIBLE);
        }

        //创建人
        creator.setText(note.getCreatorName());
        creator.setVisibility(View.VISIBLE);

        // This is reached only when title and body are blank and the note has no images, because
        // the image case already made the title visible; the note tab label becomes the title.
        if (headerImage.getVisibility() == View.GONE && title.getVisibility() == View.GONE && content.getVisibility() == View.GONE) {
            title.setText(context.getString(R.string.lib_attachment_tab_note));
            title.setVisibility(View.VISIBLE);
        }

        // editable is public and defaults to true, so it must be set before bindContent for the
        // creator color to match.
        if (editable) {
            creator.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            creator.setTextColor(Color.parseColor("#FF999999"));
        }

        String iconURL = getThumbnailUrl(note);
        // With both title and body visible, the title is limited to one line and the body uses the
        // small secondary style.
        if (title.getVisibility() == View.VISIBLE && content.getVisibility() == View.VISIBLE) {
            title.setMaxLines(1);
            this.content.setTextSize(12);
            this.content.setTextColor(Color.parseColor("#999999"));
            if(CommonUtils2.isBlank(iconURL)){
                headerImage.setVisibility(View.GONE);
            }else {
                ImageLoader2.load4(context, iconURL, headerImage, R.drawable.lib_attachment_bg_img_default_att_header);
                headerImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (CommonUtils2.isBlank(iconURL)) {
                headerImage.setVisibility(View.GONE);
            } else {
                ImageLoader2.load4(context, iconURL, headerImage, R.drawable.lib_attachment_bg_img_default_att_header);
                headerImage.setVisibility(View.VISIBLE);
            }
            // When only the body is visible it gets size 15 and the primary color; otherwise it
            // keeps size 12.
            if (title.getVisibility() == View.GONE && content.getVisibility() == View.VISIBLE) {
                this.content.setTextSize(15);
                this.content.setTextColor(Color.parseColor("#333333"));
            } else {
                this.content.setTextSize(12);
                this.content.setTextColor(Color.parseColor("#999999"));
            }
        }

        // Only status 1 shows the remove button; any other status hides it and drops its listener.
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }

        // Called after the remove button's visibility is settled.
        applyRightMargin(removeButton, container);

        // The listener is replaced on each bind and reads attachment when clicked, so the callback
        // receives the attachment bound at that moment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    public void setEditTip(boolean isEditable, boolean isMe) {
        // The cast requires the container's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (isEditable) {
            // isMe picks which of the two tip texts is shown.
            if (isMe) {
                editTip.setText("对方可编辑该笔记");
            } else {
                editTip.setText("你可编辑该笔记");
            }
            // The container is centered vertically only while the tip is hidden; the rule is
            // removed when the tip shows and added back when it hides.
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            editTip.setVisibility(VISIBLE);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            editTip.setVisibility(GONE);
        }
    }
}
