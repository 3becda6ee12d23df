/*
 * Renders a type 30 mission attachment as a header icon, a title and an optional content line.
 * bindContent validates the attachment and then runs four steps in order: header image, text and
 * line limits, remove button, right margin. Finally it installs a tap handler that reports the
 * attachment to callback. Missions whose atype is 34 get a fixed notice icon and are the only ones
 * that can show content text. Other missions show only the title next to their logo or a default
 * picture.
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
import com.elnoren.mobile.attachment.model.AttMission;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;

public class AttachmentViewMission extends AttachmentView {
    public TextView title;
    public ImageView headerImage;
    public RelativeLayout rlContainerLayout;
    public TextView content;
    public ImageView removeButton;
    public ViewGroup container;

    public AttachmentViewMission(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated inside the constructor, so every child field is set before any
        // bind.
        initViews();
    }

    private void initViews(){
        // There is no context field here, so getContext() supplies the inflater.
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_mission, this, true);
        title = findViewById(R.id.tvMissionTitle);
        headerImage = findViewById(R.id.ivMissionHeader);
        rlContainerLayout = findViewById(R.id.rlContainer);
        content = findViewById(R.id.tvMissionContent);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContentContainer);
    }

    /**
     * Status 1 shows the remove button and sends its taps to notifyListeners. Any other status
     * hides it and clears the listener so no earlier handler stays attached.
     */
    private void updateRemoveButton(){
        if (this.status == 1) {
            this.removeButton.setVisibility(View.VISIBLE);
            this.removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            this.removeButton.setVisibility(View.GONE);
            this.removeButton.setOnClickListener(null);
        }
    }

    private void setHeaderImage(AttMission mission){
        String headeImageString = mission.getAlogo();
        // The header is made visible on every bind, whichever branch below chooses its image.
        this.headerImage.setVisibility(View.VISIBLE);
        // Atype 34 always uses the bundled notice icon and ignores the mission's logo.
        if (mission.getAtype() == 34) {
            this.headerImage.setImageResource(R.drawable.lib_attachment_icon_notice);
        } else {
            // An empty logo falls back to the default picture without calling the loader. A
            // non-empty logo is loaded, with that same default passed in.
            if (CommonUtils2.isEmpty(headeImageString)) {
                //使用默认图标
                this.headerImage.setImageResource(R.drawable.lib_attachment_icon_default_pic);
            } else {
                //加载图标
                ImageLoader2.load4(getContext(), headeImageString, this.headerImage, R.drawable.lib_attachment_icon_default_pic);
            }
        }
    }

    private  void setTitleAndContentTextAndLines(AttMission mission){
        String titleStr = mission.getTitle();
        String contentStr = mission.getContent();

        // Content starts hidden. Only the atype 34 branch below can show it again, so every other
        // mission shows the title alone.
        this.content.setVisibility(View.GONE);
        if (!CommonUtils2.isEmpty(titleStr)) {
            this.title.setText(titleStr);
            // The title starts at one line. The atype 34 branch raises it to two when the title is
            // the only text.
            this.title.setMaxLines(1);
            this.title.setVisibility(View.VISIBLE);
        } else {
            this.title.setVisibility(View.GONE);
        }
        if (mission.getAtype() == 34){
            if (CommonUtils2.isEmpty(contentStr)) {
                this.content.setVisibility(View.GONE);
            } else {
                this.content.setVisibility(View.VISIBLE);
                this.content.setText(contentStr);
            }
            // Three layouts are possible. With both texts, each gets one line. With content only,
            // the content is 14sp, dark grey and limited to 2 lines. With the title only, the
            // title may take 2 lines. If neither is visible, nothing is changed.
            if (this.title.getVisibility() == View.VISIBLE && this.content.getVisibility() == View.VISIBLE){
                this.title.setMaxLines(1);
                this.content.setMaxLines(1);
            } else if (this.title.getVisibility() == View.GONE && this.content.getVisibility() == View.VISIBLE){
                this.content.setTextSize(14);
                this.content.setTextColor(Color.parseColor("#333333"));
                this.content.setMaxLines(2);
            } else if (this.content.getVisibility() == View.GONE && this.title.getVisibility() == View.VISIBLE){
                this.title.setMaxLines(2);
            }
        }
    }

    @Override
    public void bindContent() {
        // This view accepts only type 30 attachments that carry a mission payload; anything else
        // is reset.
        if (attachment == null || attachment.getAtt_mission() == null || attachment.getAttachmentType() != 30) {
            reset();
            return;
        }

        AttMission mission = attachment.getAtt_mission();
        setHeaderImage(mission);
        setTitleAndContentTextAndLines(mission);
        updateRemoveButton();
        this.applyRightMargin(this.removeButton, this.container);

        // Clickable is set just before it is tested, so the listener is always installed here and
        // replaces the previous one.
        this.setClickable(true);
        if (isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onAttachmentOperated(attachment);
                    }
                }
            });
        }

    }
}
