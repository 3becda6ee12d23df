/*
 * Builds the header above a group's topic list: a group logo area and a row of five text buttons
 * for resources, members, announcement, notice and chat. init inflates the layout, measures the
 * buttons' natural widths and spreads them across the screen with equal left margins, also
 * registering this view as their click handler. onClick forwards each tap to the HeadClickListener
 * set through setOnCateItemClickListener. setGroupData then shows or hides the logo and each
 * button from the group's own flags and its GroupAuth permissions. The context must be an
 * Activity, since the screen width is read through its window manager.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;

import app.util2.ImageUrls;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.QueryStrings;

public class ViewTopicListHead extends RelativeLayout implements View.OnClickListener {

    public Context context;
    public TextView resourceView;
    public TextView memberView;
    public TextView announcementView;
    public TextView noticeView;
    public TextView chatView;
    public View buttonsView;
    public ImageView groupHeadImage;
    /**
     * Receives the forwarded button taps; while it is null, taps are ignored.
     */
    public HeadClickListener listener;
    public View headImageView;
    public View defaultView;

    public ViewTopicListHead(Context context) {
        super(context);
        init(context);
    }

    public ViewTopicListHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressWarnings("deprecation")
    private void init(Context context) {
        this.context = context;
        // Attaches the layout directly to this view, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(this.context).inflate(R.layout.view_topiclist_head, this, true);
        resourceView = (TextView) findViewById(R.id.tvResource);
        memberView = (TextView) findViewById(R.id.tvMember);
        announcementView = (TextView) findViewById(R.id.tvAnnouncement);
        noticeView = (TextView) findViewById(R.id.tvNotice);
        chatView = (TextView)findViewById(R.id.tvChat);
        buttonsView = findViewById(R.id.llBtns);
        groupHeadImage = (ImageView) findViewById(R.id.ivGroupHead);
        headImageView = findViewById(R.id.rlHeadImg);
        defaultView = findViewById(R.id.rldefault);

        // 按屏幕剩余宽度平均设置按钮的左边距
        int buttonMarginWidth = measureWidth(resourceView)
                + measureWidth(memberView)
                + measureWidth(announcementView)
                + measureWidth(noticeView)
                + measureWidth(chatView);
        // Free width is the screen width minus the five buttons' natural widths, split into five
        // equal left margins by integer division; e.g. a 1080 px screen and buttons of 100, 120,
        // 100, 80 and 80 px give (1080 - 480) / 5 = 120 px each. The widths are taken once here,
        // so buttons hidden later by setGroupData do not change the margins, and the margin goes
        // negative if the buttons together are wider than the screen.
        buttonMarginWidth = (getScreenWidth() - buttonMarginWidth) / 5;
        setButtonMargin(resourceView, buttonMarginWidth);
        setButtonMargin(memberView, buttonMarginWidth);
        setButtonMargin(announcementView, buttonMarginWidth);
        setButtonMargin(noticeView, buttonMarginWidth);
        setButtonMargin(chatView, buttonMarginWidth);

    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Throws ClassCastException when the view was created with a context that is not an
        // Activity; init calls this before any group data is set.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        // Matches the tapped view by identity against the five buttons, which are the only views
        // given this listener, through setButtonMargin.
        if (view == resourceView) {
            if (listener != null) {
                listener.onResourceClick();
            }
        } else if (view == memberView) {
            if (listener != null) {
                listener.onMemberClick();
            }
        } else if (view == announcementView) {
            if (listener != null) {
                listener.onAnnouncementClick();
            }
        } else if (view == noticeView) {
            if (listener != null) {
                listener.onNoticeClick();
            }
        } else if (view==chatView) {
            if (listener != null) {
                listener.onChatClick();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setGroupData(Group group) {
        if (group == null) {
            return;
        }
        // A group that is not joined and whose isCheck flag is 1 leaves the header untouched, so
        // every view keeps the visibility set by the layout or an earlier call.
        if (group.getStatus_join() != 1) {
            if (group.getIsCheck() == 1) return;
        }
        defaultView.setVisibility(View.VISIBLE);
        groupHeadImage.setVisibility(View.VISIBLE);
        // applyShowPic hides the whole logo container when showPic is not 1, and the image then
        // stays VISIBLE inside a hidden parent; when it is shown, a missing logo or an empty URL
        // hides only the image.
        if (applyShowPic(group)) {
            if (group.getLogo_img() == null || QueryStrings.isEmpty(group.getLogo_img().getImgUrl())) {
                groupHeadImage.setVisibility(View.GONE);
            } else {
                int screenWidth = getScreenWidth();
                int screenPx = DisplayUtils.dpToPx(context, 146.00f);
                GroupImage m = group.getLogo_img();
                String imgUrl = m.getImgUrl();
                // The sized URL is used only when the logo is larger than the screen width and the
                // 146 dp height together; e.g. on a 1080 px screen where 146 dp comes to 438 px, a
                // 2000x800 logo is requested at 1080x438, while a 2000x300 logo keeps its original
                // URL.
                String url = m.getWidth() > screenWidth && m.getHeight() > screenPx ?
                        ImageUrls.toSizedUrl(imgUrl, screenWidth, screenPx) : imgUrl;
                ImageLoader2.enterMarkType(context, url , groupHeadImage);
            }
        }
        /*
         * 根据群权限显示或隐藏相关按钮
         */
        GroupAuth ga = group.getGroupAuth();
        // Without permissions the button row keeps its previous visibility.
        if (ga == null) return;
        // The notice flag is not part of this test, so a group whose only permission is ShowNotice
        // still hides the whole row.
        if (ga.getShowAnnouncement() != 1 && ga.getShowDataFolder() != 1 &&
                ga.getShowCmem() != 1 && ga.getShowGroupChat() != 1) {
            buttonsView.setVisibility(View.GONE);
        } else {
            if (ga.getShowAnnouncement() == 1) {
                announcementView.setVisibility(View.VISIBLE);
            } else {
                announcementView.setVisibility(View.GONE);
            }
            if (ga.getShowNotice() == 1) {
                noticeView.setVisibility(View.VISIBLE);
            } else {
                noticeView.setVisibility(View.GONE);
            }
            if (ga.getShowDataFolder() == 1) {
                resourceView.setVisibility(View.VISIBLE);
            } else {
                resourceView.setVisibility(View.GONE);
            }
            if (ga.getShowCmem() == 1) {
                memberView.setVisibility(View.VISIBLE);
            } else {
                memberView.setVisibility(View.GONE);
            }
            // Chat needs both the permission flag and the group's own showGroupChat flag.
            if (ga.getShowGroupChat() == 1 && group.getShowGroupChat() == 1) {
                chatView.setVisibility(View.VISIBLE);
            } else {
                chatView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnCateItemClickListener(HeadClickListener listener) {
        this.listener = listener;
    }

    public interface HeadClickListener {
        void onResourceClick();
        void onAnnouncementClick();
        void onChatClick();
        void onNoticeClick();
        void onMemberClick();
    }

    public ViewTopicListHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void setButtonMargin(TextView v, int margin) {
        // Replaces any layout params from the XML with a fresh WRAP_CONTENT pair, so only the left
        // margin computed in init applies.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        v.setLayoutParams(params);
        v.setOnClickListener(this);
    }

    private boolean applyShowPic(Group group) {
        boolean isShowPic = group.getShowPic() == 1;
        if (isShowPic) {
            headImageView.setVisibility(View.VISIBLE);
        } else {
            headImageView.setVisibility(View.GONE);
        }
        return isShowPic;
    }

    private int measureWidth(View view) {
        // UNSPECIFIED specs let each button report its natural width, with no bound from a parent
        // that has not been laid out yet during init.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
}
