/*
 * Shows a notice attachment as a compact card inside the inherited attachment container. initView
 * inflates the card layout, adds it with a 70dp minimum height and caches its child views through
 * bindViews, so those fields are set before setData or applyTheme use them. setAttachment shows
 * the card only for an attachment of type 8 that carries a notice and fills it through setData. In
 * edit mode it also wires a tap to open NoticeBodyActivity and a long press to the inherited
 * callback; for any other input it hides the card and clears those handlers. setData picks the
 * icon, shows or hides the title and content, and then sets line limits and text styles from
 * whichever of them ended up visible.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;

import app.base2.Codes;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;
import app.core.mobile.theme.ThemeManager;

public class ViewAttachmentNotice extends ViewAttachment {
    public TextView titleView; // 标题
    public TextView contentView; // 内容
    public TextView groupView; // 来源标签
    public TextView tagView;
    public ImageView iconView; // 通知借以显示的图标

    public View rlContainer;//最外层视图
    public Context context;
    public LayoutInflater inflater;

    public View getRlcontainer() {
        return rlContainer;
    }

    public ViewAttachmentNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewAttachmentNotice(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout is inflated with no parent, so the LayoutParams created here, full width and
     * wrapped height, decide how the card sits in this container. bindViews runs only after
     * addView.
     */
    public void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        attachmentView = inflater.inflate(R.layout.view_attachment_topic, null);
        attachmentView.setMinimumHeight(DisplayUtils.dpToPx(this.context, 70));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(attachmentView, lp);
        bindViews(attachmentView);
    }

    public void bindViews(View view) {
        iconView = view.findViewById(R.id.ivImage);
        titleView = view.findViewById(R.id.tvTitle);
        contentView = view.findViewById(R.id.tvContent);
        groupView = view.findViewById(R.id.tvGroup);
        tagView = (TextView) this.findViewById(R.id.tv_tag);
        rlContainer = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(Attachment att, boolean editMode) {
        // If any of the three checks fails (null attachment, another type, or no notice), the else
        // branch hides the card.
        if (att != null && att.getAttachmentType() == 8 && att.getAtt_notice() != null) {
            final AttNotice notice = att.getAtt_notice();
            attachmentView.setVisibility(View.VISIBLE);
            setData(notice);

            // The tap and long-press handlers are installed only when editMode is true.
            if (editMode) {
                attachmentView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag chooses the EXTRA_FROM code: "topicDiscuss" gives CODE_25,
                        // "homework" gives CODE_24, and any other tag adds no EXTRA_FROM. A
                        // homework notice opened from a CourseChatActivity also gets "clazzId"
                        // from that activity's static chatCourseInfo. EXTRA_FROM2 is set to
                        // CODE_21 in every case.
                        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
                        intent.putExtra("noticeId", notice.getId());
                        if("topicDiscuss".equals(notice.getTag())){
                            intent.putExtra(Codes.EXTRA_FROM,Codes.CODE_25);
                        }else if("homework".equals(notice.getTag())){
                            intent.putExtra(Codes.EXTRA_FROM,Codes.CODE_24);
                            if(getContext() instanceof CourseChatActivity){
                                CourseChatActivity activity = (CourseChatActivity) getContext();
                                intent.putExtra("clazzId", CourseChatActivity.chatCourseInfo.classid);
                            }
                        }
                        intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_21);
                        getContext().startActivity(intent);
                    }
                });
                attachmentView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        if (callback != null) {
                            callback.onAttachmentLongClick();
                        }
                        // Returning true consumes the long press, so the tap handler does not also
                        // fire when the finger is lifted.
                        return true;
                    }
                });
            }
        } else {
            // Clearing the handlers as well as hiding the card stops a notice bound earlier from
            // staying clickable.
            attachmentView.setVisibility(View.GONE);
            attachmentView.setOnClickListener(null);
            attachmentView.setOnLongClickListener(null);
            if (groupView != null) {
                groupView.setOnClickListener(null);
                groupView.setOnLongClickListener(null);
            }
        }

    }
    /**
     * The icon is chosen in order of precedence: the tag comes first, then source type 1000, then
     * the default. For example, a "homework" notice with source type 1000 still gets the homework
     * icon. In the last two branches, a send_sign of 0 picks the plain icon and any other value
     * picks the send variant.
     */
    public void setData(AttNotice notice) {
        iconView.setVisibility(VISIBLE);
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        }  else if (notice.getSourceType() == 1000){
            if(notice.getSend_sign()==0){
                iconView.setImageResource(R.drawable.icon_att_letter);
            }else{
                iconView.setImageResource(R.drawable.icon_att_letter_send);
            }
        }else{
            if(notice.getSend_sign()==0){
                iconView.setImageResource(R.drawable.icon_att_notice);
            }else{
                iconView.setImageResource(R.drawable.icon_att_notice_send);
            }

        }

        if (StringUtils3.isEmpty(notice.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(notice.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        if (StringUtils3.isEmpty(notice.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(notice.getContent());
            contentView.setVisibility(VISIBLE);
        }

        // When the notice has images but both the title and the content are empty, the title shows
        // the placeholder "图片" so the card is not blank.
        if(notice.getImgs()!=null && notice.getImgs().size()>0){
            if(StringUtils3.isEmpty(notice.getTitle()) && StringUtils3.isEmpty(notice.getContent())){
                titleView.setText("图片");
                titleView.setVisibility(VISIBLE);
            }
        }

        groupView.setVisibility(VISIBLE);
        // The prefix "来自-" is three characters long, so span 0–3 colours the prefix and span 3–end
        // colours the label. For example, "来自-作业" colours indices 0–3 and 3–5.
        String text = "来自-" + getSourceLabel(notice);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")),3,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        groupView.setText(ss);
        if(iconView.getVisibility()==GONE
                && titleView.getVisibility() == GONE && contentView.getVisibility() == GONE){
                titleView.setText(getSourceLabel(notice));
                titleView.setVisibility(VISIBLE);
        }else{
            tagView.setVisibility(GONE);
        }

        // Line limits and styles depend on what is visible. With both title and content shown,
        // each is held to one line. With only content shown, the content uses 14sp in the darker
        // colour. In every other case the content gets 12sp in the lighter grey.
        if(titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE){
            titleView.setMaxLines(1);
            contentView.setMaxLines(1);
        }else if(titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE){
            contentView.setTextSize(14);
            contentView.setTextColor(Color.parseColor("#333333"));
        }else{
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Replaces the card border and text colours with the current theme's resources. A later
     * setData call can overwrite the content colour again in its last two style branches.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(ThemeManager.getThemeResId(context,R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(ThemeManager.getThemeColor(context,R.color.textcolor_black));
        contentView.setTextColor(ThemeManager.getThemeColor(context,R.color.CommentTextColor2));
    }

    /**
     * A null or unknown tag falls through to "通知", because the equals checks are made on the
     * constant strings. A topic label comes from the static field on TopicDiscussionActivity.
     */
    public String getSourceLabel(AttNotice attNotice){
        if ("topicDiscuss".equals(attNotice.getTag())) {
            return TopicDiscussionActivity.createTopicTitle;
        } else if ("homework".equals(attNotice.getTag())) {
            return "作业";
        }
        return "通知";
    }

    /**
     * Builds a sized image URL that is 68dp wide. The original size is read from the "rw" and "rh"
     * query parameters and used to keep the aspect ratio. For example, at 3x density the width is
     * 204px; with rw=400 and rh=300 the height is 300*204/400 = 153 in integer arithmetic. If
     * either value is missing, zero or fails to parse, the URL is sized as a square of 204 by 204.
     * A null or empty URL is returned unchanged.
     */
    private String resizeImage(String imageUrl) {
        final int displaySize = DisplayUtils.dpToPx(context, 68);
        int imgSize = displaySize;
        if (!StringUtils3.isEmpty(imageUrl)) {
            int originWidth = 0;
            int originHeight = 0;
            try {
                String rwStr = HttpHelper.getQueryParam(imageUrl, "rw");
                if (!StringUtils3.isEmpty(rwStr)) {
                    originWidth = Integer.parseInt(rwStr);
                }

                String rhStr = HttpHelper.getQueryParam(imageUrl, "rh");
                if (!StringUtils3.isEmpty(rhStr)) {
                    originHeight = Integer.parseInt(rhStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (originWidth != 0 && originHeight != 0) {
                int height = Math.round(originHeight * imgSize / originWidth);
                imageUrl = ImageUrls.toSizedUrlWithMode(imageUrl, imgSize, height, 1);
            } else {
                imageUrl = ImageUrls.toSizedUrlWithMode(imageUrl, imgSize, imgSize, 1);
            }
        }

        return imageUrl;
    }
}
