/*
 * Renders a red-packet attachment in one of two layouts chosen by style, inflating that layout
 * only on the first bindContent call. bindContent checks the attachment and sets the title. For
 * style 1 it also asks AttachmentServices for the packet's claim state to pick the icon, mask and
 * status text. A tap either posts an AttachmentTarget event (style 1) or goes to the callback.
 * When status is 1, a remove button opens a confirm dialog before listeners are notified.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttRedPacket;

import app.lifecycle.CustomDialog;
import app.util2.CommonUtils2;
import app.attachment.AttachmentServices;
import app.attachment.ui.holder.AttachmentTarget;

import org.greenrobot.eventbus.EventBus;

/**
 * 红包
 */

public class AttachmentViewRedPacket extends AttachmentView {

    /**
     * Set only inside inflateLayout, so it stays null until the first bindContent.
     */
    public LayoutInflater inflater;

    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public View maskView;
    /**
     * Guards inflateLayout so the layout is added once. It turns true on the first bind, so the
     * style at that moment fixes which layout this view keeps, even if style changes later.
     */
    public boolean inflated = false;

    public ImageView removeView;

    public AttachmentViewRedPacket(Context context) {
        super(context);
    }

    public AttachmentViewRedPacket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindContent() {

        //1.延迟加载视图容器
        if (!inflated) {
            // All view fields stay null until this runs, and every later step of bindContent and
            // refreshState depends on them.
            inflateLayout(getContext());
        }

        //2.验证数据有效性
        if (attachment == null || attachment.getAttachmentType() != 19 || attachment.getAtt_red_packet() == null) {
            //隐藏本体视图
            setVisibility(GONE);
            // Returns before any listener is set, so a missing packet never reaches the code below
            // that dereferences it.
            reset();
            return;
        }

        //3.绑定数据
        setVisibility(VISIBLE);
        // Final so the anonymous click listener can capture it; that listener keeps the packet
        // from this bind.
        final AttRedPacket redPacket = attachment.getAtt_red_packet();
        titleView.setText(redPacket.getTitle());
        // Only style 1 gets the icon, mask and status text; for other styles this method sets only
        // the title.
        if (style == 1) {
            refreshState();
        }

        //4.绑定事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap when CommonUtils2.isClickThrottled(300L) returns true, so quick
                // repeat taps do not post or call back twice.
                if (CommonUtils2.isClickThrottled(300L)) {
                    return;
                }
                if (style == 1) {
                    // Posts on EventBus's default bus to subscribers of AttachmentTarget, carrying
                    // the context and the packet id.
                    EventBus.getDefault().post(new AttachmentTarget(getContext(), redPacket.getId()));
                } else {
                    // Outside style 1, a body tap reaches the callback only when status is not 1;
                    // in status 1 the remove button is the only action.
                    if (callback != null && status != 1) {
                        callback.onAttachmentOperated(attachment);
                    }
                }
            }
        });

        // Null-checked because findViewById returns null when the inflated layout has no
        // iv_remove.
        if (removeView != null) {
            if (status == 1) {
                removeView.setVisibility(VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRemoveClick(AttachmentViewRedPacket.this);
                    }
                });
            } else {
                removeView.setVisibility(GONE);
                // Clearing the listener stops a view rebound from an earlier status-1 bind from
                // still opening the delete dialog.
                removeView.setOnClickListener(null);
            }
        }
    }

    /**
     * Needs a non-null attachment with a red packet and an inflated layout, which bindContent
     * ensures before calling it. State 1 gives the open icon, the mask and "红包已领取". State 3 gives
     * the closed icon, the mask and the expired text. State 0 gives the closed icon, no mask and
     * the string resource text.
     */
    public void refreshState() {
        AttRedPacket redPacket = attachment.getAtt_red_packet();
        int state = AttachmentServices.getManager().getAttachmentStatus(redPacket.getId());
        if (state == 1 || state == 2) {
            imageView.setImageResource(R.drawable.lib_attachment_icon_red_packet_open);
        } else {
            imageView.setImageResource(R.drawable.lib_attachment_icon_red_packet);
        }
        if (state == 0) {
            maskView.setVisibility(GONE);
            contentView.setText(getContext().getString(R.string.lib_attachment_message_view_red_packet));
        } else {
            maskView.setVisibility(VISIBLE);
            // For a state outside 0 to 3 the mask shows, but contentView keeps whatever text it
            // already had.
            if (state == 1) {
                contentView.setText("红包已领取");
            } else if (state == 2) {
                contentView.setText("红包已被领完");
            } else if (state == 3) {
                contentView.setText("红包已过期");
            }
        }
    }

    /**
     * 延迟加载布局
     */
    private void inflateLayout(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // initViews can find them with findViewById on this.
        inflater = LayoutInflater.from(context);
        if (style == 1) {
            inflater.inflate(R.layout.lib_attachment_view_red_packet_for_chat, this, true);
        } else {
            inflater.inflate(R.layout.lib_attachment_view_red_packet, this, true);
        }
        inflated = true;
        initViews();
    }

    /**
     * 此时容器已经引入
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        imageView = (ImageView) findViewById(R.id.ivImage);
        maskView = findViewById(R.id.vMask);
    }


    /**
     * Static entry point that only delegates to the instance's confirm dialog.
     */
    public static void onRemoveClick(AttachmentViewRedPacket attachmentView) {
        attachmentView.showDeleteDialog();
    }

    private void showDeleteDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessage(R.string.lib_attachment_red_packet_delete_hint)
                .setPositiveButton(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the delete button notifies listeners; the cancel button is given no
                        // listener.
                        AttachmentViewRedPacket.this.notifyListeners();
                    }
                })
                .setNegativeButton(R.string.lib_attachment_comment_cancle, null);
        dialog.show();
    }
}
