/*
 * Draws a live-session attachment card. A layout is inflated into this view at construction, and
 * bindContent fills the title, subtitle, host name, badge and remove button from the attachment's
 * chat course. The card's colours, icon and tip text come from setCardStatus, which uses the
 * status looked up at bind time and any later onLiveStatusChanged pushes. When no status was
 * found, statusPending is set, and onWindowVisibilityChanged then subscribes to status updates
 * while the window is visible and unsubscribes otherwise. A click is forwarded to the inherited
 * callback and hides the badge.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.view.widget.AttBadgeView;
import app.attachment.AttachmentServices;
import app.attachment.ui.callback.LiveInfo;
import app.attachment.ui.callback.LiveStatusInfo;
import app.attachment.ui.callback.LiveStatusListener;
import app.lifecycle.CustomDialog;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;

/**
 * 直播附件视图
 * */
public class AttachmentViewLive extends AttachmentView implements LiveStatusListener {

    /**
     * Created lazily by the first bind that reaches the badge code, and null before then.
     */
    public AttBadgeView badgeView;
    public LiveStatusInfo liveStatus;
    public boolean visible = true;
    /**
     * Set when bind finds no live status; it is never cleared here, and it gates subscription both
     * in bindContent and on window visibility changes.
     */
    public boolean statusPending = false;
    public TextView timeView;
    public TextView anchorView;
    public AttChatCourse chatCourse;

    public LayoutInflater inflater;

    public TextView title;
    public TextView content;
    public ImageView image;
    public View liveView;
    public View seeDetailsLayout;
    public TextView tipView;
    public ViewGroup mainContent;
    public ImageView removeButton;
    public RelativeLayout bottomBackground;

    public View getRlcontainer() {
        return rlContainer;
    }

    public View rlContainer;

    public Context context;
    public ViewGroup imageLayout;

    /**
     * Adds a fixed 10dp to both sides of the main content: if dpToPx(10) returns 20, leftPadding 5
     * gives 25 px. The details row gets the given paddings unchanged.
     */
    public void setContentPadding(int leftPadding, int rightPadding) {
        int eachDPI = ScreenUtils.dpToPx(getContext(), 10);
        int actualLeftPadding = eachDPI + leftPadding;
        int actualRightPadding = eachDPI + rightPadding;
        mainContent.setPadding(actualLeftPadding, 0, actualRightPadding, 0);
        //底部查看详情 根布局 也要设置padding
        seeDetailsLayout.setPadding(leftPadding, 0, rightPadding, 0);
    }

    public AttachmentViewLive(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated with no parent and then added with match-parent width and
     * wrap-content height, so these params replace the ones on the layout's root.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        liveView = inflater.inflate(R.layout.lib_attachment_view_live, null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(liveView, lp);
        bindViews(liveView);
    }

    private void bindViews(View view) {
        image = (ImageView) view.findViewById(R.id.ivImage);
        title = (TextView) view.findViewById(R.id.tvTitle);
        content = (TextView) view.findViewById(R.id.tvContent);
        imageLayout = (ViewGroup) view.findViewById(R.id.llImage);
        seeDetailsLayout = view.findViewById(R.id.llSeeDetails);
        tipView = (TextView) view.findViewById(R.id.tvTip);
        mainContent = (ViewGroup) view.findViewById(R.id.vMainContent);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        anchorView = (TextView) view.findViewById(R.id.tvAnchor);
        rlContainer = view.findViewById(R.id.rlcontainer);
        bottomBackground = (RelativeLayout) view.findViewById(R.id.rlBottomBackgroud);
        // The lookup runs on this view rather than on the inflated layout, so the button is found
        // anywhere in this view's hierarchy, including inside the card.
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindContent() {
        Attachment att = this.attachment;
        // The whole card is hidden and binding stops unless the attachment exists, has type 15 or
        // 30 and carries a chat course.
        if (att == null || (att.getAttachmentType() != 15
                && att.getAttachmentType() != 30) || att.getAtt_chat_course() == null) {
            liveView.setVisibility(View.GONE);
            return;
        }
        liveView.setVisibility(View.VISIBLE);
        if (badgeView == null) {
            badgeView = new AttBadgeView(getContext());
            badgeView.setTargetView(this);
        }
        chatCourse = att.getAtt_chat_course();
        // A blank subtitle hides the subtitle line instead of showing empty text.
        if (CommonUtils2.isBlank(chatCourse.getSubTitle())) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(chatCourse.getSubTitle());
            content.setVisibility(View.VISIBLE);
        }
        // A blank title falls back to the generic live label.
        if (CommonUtils2.isBlank(chatCourse.getTitle())) {
            title.setText(context.getString(R.string.lib_attachment_live));
        } else {
            title.setText(chatCourse.getTitle());
            title.setVisibility(View.VISIBLE);
        }
        // The badge shows only for course status 0, and only when the manager's canShowAttachment
        // allows it for this context.
        if (chatCourse.getStatus() == 0) {
            boolean canEdt = AttachmentServices.getManager().canShowAttachment(context);
            if (canEdt) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
        if (!CommonUtils2.isEmpty(chatCourse.getCardStatusTip())){
            tipView.setText(chatCourse.getCardStatusTip());
        }
        timeView.setVisibility(View.GONE);

        // A null status marks the card as pending, and setCardStatus still draws it from an empty
        // status created by the helper.
        liveStatus = AttachmentServices.getAttachmentHelper().getLiveStatus(chatCourse);
        if (liveStatus == null) {
            statusPending = true;
        }
        setCardStatus(liveStatus);
        LiveInfo info = AttachmentServices.getAttachmentHelper().getLiveInfo(chatCourse);
        if (info != null) {
            // Subscribes for pushed updates only when the status was missing and the helper has
            // live info. The host line is the host label followed by the name, or the label alone
            // when the name is blank.
            if (statusPending) {
                AttachmentServices.getAttachmentHelper().subscribeLiveStatus(chatCourse, this);
            }
            String name = info.getUserName();
            if (CommonUtils2.isBlank(name)) {
                name = "";
            }
            anchorView.setText(context.getString(R.string.lib_attachment_host) + name);
        }
        // Must come before setupClick, which installs its listener only when the view is
        // clickable.
        setClickable(true);
        setupClick(chatCourse);
        // 编辑模式下显示移除按钮
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            // Outside status 1 the button's listener is cleared, so a handler set by an earlier
            // bind cannot fire after edit mode ends.
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        applyRightMargin(removeButton, mainContent);
    }

    /**
     * Both checks return false before any status is set; otherwise they test whether the forward
     * or reward field equals 1.
     */
    public boolean isLiving() {
        if (liveStatus == null) {
            return false;
        }
        return (liveStatus.getForward() == 1);
    }

    public boolean isPlaybackAvailable() {
        if (liveStatus == null) {
            return false;
        }
        return (liveStatus.getReward() == 1);
    }

    public void setCardStatus(LiveStatusInfo liveStatus) {
        // Needs chatCourse to be set by bindContent first. A null argument is replaced by an empty
        // status, so liveStatus is non-null after any call, and the raw status is copied into the
        // chat course. Deletion takes priority over the status code. Otherwise codes 1, 3, 4 and 0
        // each get their own look, and any other code gets the details look.
        if (liveStatus == null) {
            liveStatus = AttachmentServices.getAttachmentHelper().createEmptyLiveStatus();
        }
        this.liveStatus = liveStatus;
        chatCourse.setLiveStatus(liveStatus.getRawStatus());
        int liveStatusCode = liveStatus.getLiveStatusCode();
        if (liveStatus.getIsDelete() == 1) {
            // On the deleted path, the details row and the bottom background keep whatever
            // backgrounds an earlier status gave them.
            liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_not_start);
            image.setImageResource(R.drawable.lib_attachment_icon_live_not_start);
            title.setTextColor(0xFF333333);
            content.setTextColor(0xFF999999);
            tipView.setText(context.getString(R.string.lib_attachment_live_status_delete));
        } else {
            if (liveStatusCode == 1) {
                liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming);
                seeDetailsLayout.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming_tip);
                tipView.setText(context.getString(R.string.lib_attachment_live_status_living));
                image.setImageResource(R.drawable.lib_attachment_icon_live_steaming);
                title.setTextColor(0xFFFFFFFF);
                content.setTextColor(0xFFFFFFFF);
                bottomBackground.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_white);
            } else if (liveStatusCode == 3) {
                seeDetailsLayout.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming_tip);
                bottomBackground.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_white);
                tipView.setText("直播中断");
                liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_not_start);
                image.setImageResource(R.drawable.lib_attachment_icon_live_not_start);
                title.setTextColor(0xFF333333);
                content.setTextColor(0xFF999999);
            } else if (liveStatusCode == 4) {
                seeDetailsLayout.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming_tip);
                bottomBackground.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_white);

                // For code 4, an ifreview value of 0 uses the streaming look with the review tip;
                // any other value uses the finished look.
                if (liveStatus.getIfreview() == 0) {
                    tipView.setText(context.getString(R.string.lib_attachment_live_status_review));
                    liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming);
                    image.setImageResource(R.drawable.lib_attachment_icon_live_steaming);
                    title.setTextColor(0xFFFFFFFF);
                    content.setTextColor(0xFFFFFFFF);
                } else {
                    liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_not_start);
                    image.setImageResource(R.drawable.lib_attachment_icon_live_not_start);
                    title.setTextColor(0xFF333333);
                    content.setTextColor(0xFF999999);
                    tipView.setText(context.getString(R.string.lib_attachment_live_status_finish));
                }
            } else if (liveStatusCode == 0) {
                liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_not_start);
                seeDetailsLayout.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming_tip);
                tipView.setText(context.getString(R.string.lib_attachment_live_status_not_start));
                image.setImageResource(R.drawable.lib_attachment_icon_live_not_start);
                bottomBackground.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_white);
                title.setTextColor(0xFF333333);
                content.setTextColor(0xFF999999);
            } else {
                liveView.setBackgroundResource(R.drawable.lib_attachment_bg_live_not_start);
                seeDetailsLayout.setBackgroundResource(R.drawable.lib_attachment_bg_live_streaming_tip);
                bottomBackground.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_white);
                tipView.setText(context.getString(R.string.lib_attachment_live_status_details));
                image.setImageResource(R.drawable.lib_attachment_icon_live_not_start);
                title.setTextColor(0xFF333333);
                content.setTextColor(0xFF999999);
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only pending cards manage subscriptions here. Becoming visible resubscribes when the
        // helper has live info, and any other visibility unsubscribes.
        if (!statusPending) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (chatCourse != null && AttachmentServices.getAttachmentHelper().getLiveInfo(chatCourse) != null) {
                AttachmentServices.getAttachmentHelper().subscribeLiveStatus(chatCourse, this);
            }
        } else {
            AttachmentServices.getAttachmentHelper().unsubscribeLiveStatus(this);
        }
    }

    private void showDeletedDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setDialogTitle("该直播已删除");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupClick(final AttChatCourse chatCourse) {
        // The listener forwards the attachment to the inherited callback when one is set, and then
        // hides the badge until a later bind shows it again.
        if (isClickable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAttachmentOperated(attachment);
                    }
                    badgeView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onLiveStatusChanged(LiveStatusInfo liveStatus) {
        // A pushed status only restyles the card; the title, subtitle, host and badge keep the
        // values from the last bind.
        setCardStatus(liveStatus);
    }
}
