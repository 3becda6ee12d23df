/*
 * Binds each topic reply in a RecyclerView list to the item_topic_main_reply row. The row shows
 * the author name and avatar, the organization, the floor, a time whose colour depends on the
 * reply's age, praise, a score, and content with @-mention, keyword, link and emoji spans, plus
 * images and attachments. Taps are routed to a TopicReplyListener. Long presses open a popup menu
 * whose items depend on whether the signed-in account wrote the reply and on the ReplyAuth of the
 * current topic. setGroup, setTopic, setKeyword and setShowScreen only change later binds. The
 * popup uses the inflater, which is assigned in bindView, so a popup can only appear after a row
 * has been bound.
 */
package app.group;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.views.ReplyItemView;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.PreviewConfig;

import app.adapter.BaseRecyclerAdapter;
import app.widget.ToastUtils2;
import app.attachment.popup.AttachmentPopupHelper;
import app.base.popup.PopupManager;
import app.base2.ThreadPools;
import app.capture.task.ChatUtil;
import app.contacts.ContactManager;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.LinkifyUtil;
import app.net.http2.StringUtils3;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TopicReplyAdapter extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {
    /**
     * 3600 * 100 = 360000 ms, which is six minutes. bindTime colours a reply red while it is
     * younger than this and grey after that.
     */
    public static final long TIME_LIMIT = 3600 * 100;
    public LayoutInflater inflater;
    /**
     * The search term that bindContentText highlights in red inside the reply text.
     */
    public String keyword;
    public int type;
    public Group group;
    public Topic topic;
    /**
     * Some handlers check for null before using it. The avatar, btnReply, rlReply and
     * rlReplyHeader clicks call it directly, so it must be set before rows can be tapped.
     */
    public TopicReplyListener listener;
    public ContactManager contactManager;
    public OperationAuth operationAuth;
    public ReplyAuth replyAuth;
    /**
     * Points at the ivMark view of the row being bound, and is reassigned on every bindReply.
     * bindScore reads it, so bindScore must run after the assignment in the same bind.
     */
    public TextView scoreView;
    /**
     * Controls whether the selection icon is shown on each row. It is read during binding only.
     */
    public boolean showScreen = false;
    /**
     * Selection state keyed by reply id, both in bindReply and in getCheckedReplyId. setChecked
     * replaces every entry with a single one.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    public static Executor executor = ThreadPools.getExecutor();

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }


    @Override
    public void bindView(BaseViewHolder helper, Parcelable parcelable, int position) {
        // Both fields are refreshed on every bind. showPopupMenu inflates its menu through
        // inflater, so it needs at least one earlier bind.
        contactManager = ContactManager.getInstance(context);
        inflater = LayoutInflater.from(context);
        // Every item this adapter binds is cast to TopicReply. Any other Parcelable at a bound
        // position would throw here.
        TopicReply reply = (TopicReply) parcelable;
        bindReply(reply, helper, position);

    }

    public void reset() {

    }

    public void setListener(TopicReplyListener listener) {
        this.listener = listener;
    }

    public void bindReply(final TopicReply reply, BaseViewHolder helper, final int position) {
        // Both separator lines are first reset to false and ivMark to true, so a recycled row does
        // not carry flags over from the reply it showed before.
        helper.setGone(R.id.topline, false);
        helper.setGone(R.id.bottomline, false);
        helper.setGone(R.id.ivMark, true);
        scoreView = helper.getView(R.id.ivMark);
        if (data != null && !data.isEmpty()) {
            TopicReply firstReply = null;
            // Finds the first TopicReply in data, skipping any other Parcelable items. The first
            // reply passes false for topline and every other reply passes true.
            for (Parcelable r : data) {
                if (r instanceof TopicReply) {
                    firstReply = (TopicReply) r;
                    break;
                }
            }
            if (firstReply != null && firstReply.getId() == reply.getId()) {
                helper.setGone(R.id.topline, false);
            } else {
                helper.setGone(R.id.topline, true);
            }
            // Only the very last element is checked. If it is not a TopicReply, bottomline keeps
            // the false it was given at the start of this method.
            Parcelable parcelable = data.get(data.size() - 1);
            if (parcelable instanceof TopicReply) {
                TopicReply replies = (TopicReply) parcelable;
                if (replies != null && replies.getId() == reply.getId()) {
                    helper.setGone(R.id.bottomline, true);
                } else {
                    helper.setGone(R.id.bottomline, false);
                }
            }
        }
        ImageLoader2.loadImage(context, reply.getPhoto(), (ImageView) helper.getView(R.id.ivAvatar), com.fanzhou.R.drawable.icon_user_head_portrait);
        helper.getView(R.id.ivAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the author's uid and puid to the listener as strings. With no listener
                // this throws.
                listener.onTextSubmit("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
            }
        });
        // A non-zero puid is looked up by puid, otherwise by uid, and the creator name is the
        // fallback. For example, puid 0 and uid 42 give the remark for "42", or the creator name
        // if there is none.
        if (contactManager != null)
            helper.setText(R.id.tvAuthor, reply.getCreaterPuid() != 0 ? contactManager.getRemarkOrDefaultByPuid("" + reply.getCreaterPuid(), reply.getCreater_name()) :
                    contactManager.getRemarkOrDefaultByUid("" + reply.getCreater_id(), reply.getCreater_name()));
        else
            helper.setText(R.id.tvAuthor, reply.getCreater_name());

        TextView organizationView = helper.getView(R.id.tvOrganization);

        // A blank facility, or one equal to the fixed string on this line, hides the organization
        // view and resets the tag offset to 0.
        if (StringUtils3.isBlank(reply.getCreaterFacility()) || StringUtils3.isEqual("示例公司", reply.getCreaterFacility())) {
            organizationView.setVisibility(View.GONE);
            bindOrganization(0, helper);
        } else {
            // The organization is shown only when a group is set and its company-display value is
            // 1. A null group hides it.
            if (group != null && group.getIsShowCompanyValue() == 1) {
                organizationView.setVisibility(View.VISIBLE);
                organizationView.setText(reply.getCreaterFacility());//设置单位
                bindOrganization(110, helper);
            } else {
                organizationView.setVisibility(View.GONE);
            }
        }
        final LinearLayout screenLayout = helper.getView(R.id.ll_screen);
        final ImageView screenIcon = helper.getView(R.id.iv_screen);
        if (showScreen) {
            screenIcon.setVisibility(View.VISIBLE);
        } else {
            screenIcon.setVisibility(View.GONE);
        }

        final TextView screenText = helper.getView(R.id.tv_screen);
        // The icon's selected state and the "screen" label are restored from checkedStates for
        // this reply id, so the selection survives recycling.
        setScreenSelected(screenIcon, screenText, checkedStates.get(reply.getId()));
        screenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips even when there is no listener. The callback and the redraw of
                // the icon happen only when a listener is set.
                checkedStates.put(reply.getId(), !checkedStates.get(reply.getId()));
                if (listener != null) {
                    listener.onReplyLiked(position, reply, checkedStates.get(reply.getId()));
                    setScreenSelected(screenIcon, screenText, checkedStates.get(reply.getId()));
                }
            }
        });
        // Both helpers only hide their views (userFlower and btnFriends) on every bind.
        bindUserFlower(reply, helper);
        bindFriends(reply, helper);
        helper.setText(R.id.tvFloor, reply.getFloor());
        bindTime(reply, helper);//设置时间
        bindPraise(reply, helper);
        // bindScore reads the topic's UserAuth, so it runs only when a topic has been set.
        if (topic != null)
            bindScore(reply, topic, position);//设置评分
        // The reply button, the reply area and the header all report the same reply and adapter
        // position to the listener.
        helper.getView(R.id.btnReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyPosition(reply, position);
            }
        });
        helper.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyPosition(reply, position);
            }
        });
        helper.getView(R.id.rlReplyHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyPosition(reply, position);
            }
        });
        bindReplyContent(reply, helper, position);//设置content
        bindImages(reply, helper, position);
        TextView tvReplyEditTip = helper.getView(R.id.tvReplyEditTip);
        // An empty update text hides the edit tip and clears it, so the tip from a recycled row
        // does not remain.
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            tvReplyEditTip.setVisibility(View.GONE);
            tvReplyEditTip.setText("");
        } else {
            tvReplyEditTip.setText(reply.getUpdateText());
            tvReplyEditTip.setVisibility(View.VISIBLE);
        }
        // The cover starts hidden. showPopupMenu shows it while a popup is open, and the popup's
        // dismiss listener hides it again.
        helper.setGone(R.id.viewCover, false);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReplyPosition(reply, position);
            }
        });
        bindTopTag(reply, helper);
        bindAttachment(reply, helper, position);//设置附件

    }


    private void bindFriends(TopicReply reply, BaseViewHolder helper) {
        helper.setGone(R.id.btnFriends, false);
    }

    /**
     * Shifts the rlTag layout left by the margin and pads the organization text on the right by
     * the same amount. For example, 110 dp at density 2 gives 220 px of padding and a left margin
     * of -220.
     */
    public void bindOrganization(final int margin, BaseViewHolder helper) {
        final RelativeLayout layout = helper.getView(R.id.rlTag);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        final int offset = DisplayUtils.dp2px(context, margin);
        // Layouts without params get a new WRAP_CONTENT MarginLayoutParams before the margin is
        // applied.
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final TextView topLine = helper.getView(R.id.tvOrganization);
        topLine.setPadding(0, 0, offset, 0);
        lp.leftMargin = -offset;
        layout.setLayoutParams(lp);

    }

    public void bindTopTag(TopicReply reply, BaseViewHolder helper) {
        // Only a top value of exactly 1 shows the pinned tag.
        helper.getView(R.id.tvTopTag).setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定评分
     *
     * @param reply
     * @param topic
     * @param position
     */

    private void bindScore(final TopicReply reply, Topic topic, final int position) {
        // Hides the view and clears its text first, so a recycled row shows no score unless one of
        // the branches below sets it again.
        scoreView.setVisibility(View.GONE);
        scoreView.setText("");
        ScoreItem scoreItem = reply.getScore();
        if (scoreItem != null) {

            if (scoreItem.getAvg_score() != 0) {
                // A non-zero average makes the mark visible only to the reply's author. The check
                // compares the account uid with the creator id as strings.
                if (AccountManager.getInstance().getAccount().getUid().equals("" + reply.getCreater_id())) {
                    scoreView.setVisibility(View.VISIBLE);
                }
                String text = String.valueOf(scoreItem.getAvg_score());
                // Removes a trailing ".0". For example, "4.0" becomes "4" through indexOf(".0") =
                // 1, while "4.5" stays as it is.
                if (text.endsWith(".0")) {
                    text = text.substring(0, text.indexOf(".0"));
                }
                text = scoreItem.getAvg_score() != 0 ? text : "";
                scoreView.setText(text);
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_res_marked);
                scoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_res_unmark);
                scoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        // A topic whose operation auth has scoreSet 1 shows the mark to everyone. Tapping it
        // forwards the reply and its position to the listener.
        if (topic.getUserAuth() != null && topic.getUserAuth().getOperationAuth().getScoreSet() == 1) {
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyDeleteAt(reply, position);
                    }
                }
            });
        }

    }

    /**
     * Walks data in order and returns the id of the first TopicReply whose checked state is true.
     * It returns -1 when none is checked, including when data is empty.
     */
    public int getCheckedReplyId() {
        for (int i = 0; i < data.size(); i++) {
            Parcelable parcelable = data.get(i);
            if (parcelable instanceof TopicReply) {
                int replyId = ((TopicReply) parcelable).getId();
                if (checkedStates.get(replyId)) {
                    return replyId;
                }
            }
        }
        return -1;
    }

    /**
     * The label under the icon is visible only while the row is selected.
     */
    private void setScreenSelected(ImageView screenIcon, TextView screenText, boolean isChecked) {
        screenIcon.setSelected(isChecked);
        if (isChecked) {
            screenText.setVisibility(View.VISIBLE);
        } else {
            screenText.setVisibility(View.GONE);
        }
    }


    /**
     * 绑定回帖内容
     */

    private void bindReplyContent(TopicReply reply, BaseViewHolder helper, int position) {
        TextView contentView = helper.getView(R.id.tvReplyContent);
        ReplyItemView replyItemView = helper.getView(R.id.vReplyContent);
        replyItemView.setTopicReply(reply);
        // A reply with no @-targets and empty content hides the text view and drops both
        // listeners, so the handlers of a recycled row cannot fire for this reply.
        if ((reply.getAtTo() == null || reply.getAtTo().isEmpty()) && StringUtils3.isEmpty(reply.getContent())) {
            contentView.setVisibility(View.GONE);
            contentView.setText("");
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        } else {
            // Any failure while building spans is logged, and the view is then hidden and
            // cleared, so a recycled row does not keep the previous reply's text.
            try {
                RelativeLayout contentLayout = helper.getView(R.id.rlReplyContent);
                View coverView = helper.getView(R.id.viewCover);
                bindContentText(reply, helper);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReplyPosition(reply, position);
                        }
                    }
                });
                // Returning true consumes the long press. The tag it sets lets the link and
                // mention handlers skip the click that the same press produces afterwards.
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopupMenu(reply, null, contentView, null, coverView, position);
                        v.setTag(R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });
                contentView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                contentView.setVisibility(View.GONE);
                contentView.setText("");
                contentView.setOnClickListener(null);
                contentView.setOnLongClickListener(null);
            }
        }
    }

    private void bindContentText(TopicReply reply, BaseViewHolder helper) {
        // Null content is replaced with an empty string before it is wrapped, and this change is
        // written back into the reply object.
        if (reply.getContent() == null)
            reply.setContent("");
        final TextView contentView = helper.getView(R.id.tvReplyContent);
        List<AtToInfo> atToInfos = reply.getAtTo();
        Spannable spans;
        // Without @-targets, the text gets the keyword highlight, then link spans, then emoji.
        // With @-targets, the mention spans are added first on the raw text, then the same three
        // steps follow.
        if (atToInfos == null || atToInfos.isEmpty()) {
            SpannableStringBuilder contentSpans = new SpannableStringBuilder(reply.getContent());
            StringUtils3.highlight(contentSpans, keyword, Color.parseColor("#FFFF0000"));
            LinkifyUtil.linkify(contentSpans,
                    new LinkifyUtil.LinkListener() {

                        @Override
                        public void onPhoneClick(String url) {
                        }

                        @Override
                        public void onUrlClick(String url) {
                            // A link opens only when no long press preceded this click. The tag is
                            // cleared either way, so the next tap behaves normally.
                            if (contentView.getTag(R.id.tag_on_long_clicked) == null) {
                                ChatUtil.openWebApp(context, url);
                            }
                            contentView.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void onEmailClick(String url) {
                        }
                    }, (Integer) null);
            spans = SmileUtils.getSmiledText(context, contentSpans);
        } else {
            SpannableStringBuilder contentSpans = new SpannableStringBuilder(reply.getContent());
            // Mentions are matched before any other span is added. The zero-width space that
            // highlightAtTo appends becomes part of the text that is highlighted and linkified
            // next.
            highlightAtTo(contentSpans, atToInfos);
            contentSpans = StringUtils3.highlight(contentSpans, keyword, Color.parseColor("#FFFF0000"));
            contentView.setText(contentSpans);

            LinkifyUtil.linkify(contentSpans,
                    new LinkifyUtil.LinkListener() {

                        @Override
                        public void onPhoneClick(String url) {
                        }

                        @Override
                        public void onUrlClick(String url) {
                            if (contentView.getTag(R.id.tag_on_long_clicked) == null) {
                                ChatUtil.openWebApp(context, url);
                            }
                            contentView.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void onEmailClick(String url) {
                        }
                    }, (Integer) null);


            spans = SmileUtils.getSmiledText(context, contentSpans);

        }

        // LinkMovementMethod is what lets the ClickableSpan and link spans receive taps inside the
        // TextView.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spans);
    }

    private void bindTime(TopicReply reply, BaseViewHolder helper) {
        TextView timeView = helper.getView(R.id.tvReplyTime);
        timeView.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        // The create time is subtracted from System.currentTimeMillis(), so it is read as epoch
        // milliseconds. A reply posted 2 minutes ago is red, and one posted 10 minutes ago is
        // grey.
        if (System.currentTimeMillis() - reply.getCreate_time() > TIME_LIMIT) {
            timeView.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            timeView.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    private void bindPraise(final TopicReply reply, BaseViewHolder helper) {
        TextView praiseView = helper.getView(R.id.btnPraise);
        // An isPraise of 0 shows the empty icon, and any other value shows the praised icon.
        if (reply.getIsPraise() == 0) {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_do_praise_null_new), null, null, null);
        } else {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised_new), null, null, null);
        }
        // A count of zero or less shows no number, only the icon.
        if (reply.getPraiseCount() <= 0) {
            praiseView.setText("");
        } else {
            praiseView.setText(NumberFormatUtils.formatCount(reply.getPraiseCount()));
        }
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyPraise(reply);
                }
            }
        });
    }

    private void bindImages(TopicReply reply, BaseViewHolder helper, final int position) {
        final List<TopicImage> imageList = reply.getImg_data();
        ReplyItemImageLayout imageLayout = helper.getView(R.id.ll_ReplyImage);
        // A null or empty image list hides the image layout, which otherwise keeps the images of a
        // recycled row.
        if (imageList == null || imageList.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setData(imageList);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyPosition(reply, position);
                    }
                }
            });
            // A tap on an image opens the full-screen viewer at that index. A long press opens the
            // popup anchored on the tapped image view.
            imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageActionListener() {
                @Override
                public void onImageClick(int index) {
                    showImagePreview(imageList, index);
                }

                @Override
                public void onImageLongClick(View target, TopicImage topicImage) {
                    showPopupMenu(reply, null, target, topicImage, null, position);
                }
            });
        }
    }


    private void bindUserFlower(TopicReply reply, BaseViewHolder helper) {
        StatisUserDataView statisUserDataView = helper.getView(R.id.userFlower);
        statisUserDataView.setVisibility(View.GONE);
    }

    private void bindAttachment(final TopicReply reply, BaseViewHolder helper, final int position) {
        AttachmentViewLayout attachmentView = helper.getView(com.fanzhou.R.id.attachmentLayout);
        // A null or empty attachment list hides the layout.
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty())
            attachmentView.setVisibility(View.GONE);
        else {
            RelativeLayout contentLayout = helper.getView(R.id.rlReplyContent);
            TextView contentView = helper.getView(R.id.tvReplyContent);
            View coverView = helper.getView(R.id.viewCover);
            List<Attachment> attachments = reply.getAttachment();
            attachmentView.setShowTailView(false);
            attachmentView.setAttachmentList(attachments);
            // Returning false from the long press leaves the event unconsumed after the popup is
            // shown.
            attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean eventInChild, AttachmentView attachmentView) {
                    TopicReplyAdapter.this.showPopupMenu(reply, null, attachmentView, null, null, position);
                    return false;
                }
            });
            attachmentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every occurrence of each display name gets a clickable span, not just the first. An empty
     * display name is skipped.
     */
    private void highlightAtTo(SpannableStringBuilder contentSpans, List<AtToInfo> atToInfos) {
        // Each AtToInfo can carry several display names, and every one of them is searched in the
        // whole text.
        for (AtToInfo atToInfo : atToInfos) {
            String[] displayNames = atToInfo.getDisplayNames();
            for (int j = 0; j < displayNames.length; j++) {
                String displayName = displayNames[j];
                int start = 0;
                while (!displayName.isEmpty() && start < contentSpans.length()) {
                    // The builder is turned into a String again for each search, so offsets match
                    // the builder's current content.
                    int pos = contentSpans.toString().indexOf(displayName, start);
                    if (pos >= 0) {
                        contentSpans.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {// 处理点击事件  
                                if (v.getTag(R.id.tag_on_long_clicked) == null)
                                    if (listener != null) {
                                        // A tap on a mention sends that target's uid and puid to
                                        // the listener, unless a long press came first. The tag is
                                        // cleared afterwards in both cases.
                                        listener.onTextSubmit(atToInfo.getUid(), atToInfo.getPuid());
                                    }
                                v.setTag(R.id.tag_on_long_clicked, null);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xFF0099FF);
                            }
                        }, pos, pos + displayName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The search resumes at pos plus the name's length, so matches never
                        // overlap. For example, "@Ann hi @Ann" with the name "@Ann" gets spans at
                        // 0 to 4 and at 8 to 12.
                        start = pos + displayName.length() - 1 + 1;
                    } else {
                        break;
                    }
                }
            }
        }
        // Because the spans are EXCLUSIVE_EXCLUSIVE, the appended character never joins a span.
        // The text therefore never ends inside a mention span.
        if (contentSpans != null)
            contentSpans.append("\u200B");//末尾追加零宽空格
    }


    /**
     * target decides which copy and share actions apply. It can be the content TextView, an image
     * view or an AttachmentView. coverView, when given, is shown while the popup is open.
     */
    public void showPopupMenu(final TopicReply reply, final TopicReply reply_at, final View target, final TopicImage topicImage, final View coverView, final int position) {
        View contentView = inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.llItems);
        // The popup is focusable, and together with outside touch and a transparent background a
        // tap outside it dismisses it.
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
            }
        });

        // Copy is always the first item, and the items below are appended after it in this order:
        // edit, pin, delete, share, report.
        Button btn = (Button) contentView.findViewById(R.id.btn);
        btn.setText(R.string.topiclist_code_Copy);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                // A text target copies the whole reply content, not only the selected part. Image
                // and attachment targets use the copy helpers, and an image is copied only when
                // its TopicImage is known.
                if (target instanceof TextView) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(reply.getContent());
                    ToastUtils2.showToast(context, R.string.copy_success_tip);
                } else if (target instanceof ImageView) {
                    if (topicImage != null)
                        AttachmentPopupHelper.copyImage(context, topicImage.getImgUrl());
                } else if (target instanceof AttachmentView) {
                    AttachmentPopupHelper.copyAttachment(context, ((AttachmentView) target).getAttachment());
                }
            }
        });
        // replyAuth and operationAuth are cached in fields and only refreshed when topic is set.
        // With no topic, the values from an earlier popup stay in use. A topic with no UserAuth
        // clears both.
        if (topic != null) {
            UserAuth userAuth = topic.getUserAuth();
            replyAuth = userAuth != null ? userAuth.getReplyAuth() : null;
            operationAuth = userAuth != null ? userAuth.getOperationAuth() : null;
        }
        boolean isShowDelItem = false;
        // The author check passes when either the uid or the puid of the current account matches
        // the reply's creator.
        if (StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            isShowDelItem = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            isShowDelItem = true;
        }
        boolean isShowUpdateItem = false;
        if ((StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))) {
            isShowUpdateItem = true;
        } else if (replyAuth != null && replyAuth.getUpdate() == 1) {
            isShowUpdateItem = true;
        }
        // 编辑
        if (isShowUpdateItem) {
            View view1 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) view1.findViewById(R.id.btn1);
            View showDivler = view1.findViewById(R.id.show_divler);
            llItems.addView(view1);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null)
                        listener.onReplyInsert(reply, reply_at, position);
                }
            });
        }
        // 置顶
        if (replyAuth != null && replyAuth.getTopSet() == 1 && reply_at == null) {
            View view2 = inflater.inflate(R.layout.pw_toolbar_item, null);
            llItems.addView(view2);
            View showDivler = view2.findViewById(R.id.show_divler);
            Button btn2 = (Button) view2.findViewById(R.id.btn1);
            int top = reply.getTop();
            // A top value other than 0 or 1 leaves the button with its default layout text.
            switch (top) {
                case 0:
                    btn2.setText(context.getString(R.string.topic_Top));
                    break;
                case 1:
                    btn2.setText(context.getString(R.string.topic_Unpin));
                    break;
            }
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null)
                        listener.onReplyCollect(reply);
                }
            });
        }

        // 删除
        if (isShowDelItem) {
            View view4 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn4 = (Button) view4.findViewById(R.id.btn1);
            View showDivler = view4.findViewById(R.id.show_divler);
            llItems.addView(view4);
            btn4.setText(R.string.common_delete);
            btn4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    confirmDelete(reply);
                }
            });
        }

        //分享
        if (target instanceof ImageView || target instanceof AttachmentView) {
            View view5 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn5 = (Button) view5.findViewById(R.id.btn1);
            llItems.addView(view5);
            btn5.setText(context.getString(R.string.forward_shard));
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (target instanceof ImageView) {
                        AttachmentPopupHelper.copyOrSaveTopicImage(context, topicImage);
                    } else if (target instanceof AttachmentView) {
                        AttachmentPopupHelper.forwardAttachment(context, ((AttachmentView) target).getAttachment());
                    }
                }
            });
        }

        //Report
        View v8 = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button reportBtn = (Button) v8.findViewById(R.id.btn1);
        reportBtn.setText(context.getString(R.string.topic_Report));
        View viewDivider = v8.findViewById(R.id.show_divler);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null) {
                    listener.onReplyClick(reply);
                }
            }
        });
        //不是回复的作者本人才显示
        if (!StringUtils3.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                && !StringUtils3.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            llItems.addView(v8);
        }
        // The menu is measured with UNSPECIFIED specs so that its natural size is known before it
        // is shown. This measurement also gives vArrow a measured width, which is used below.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int nContentWidth = contentView.getMeasuredWidth();
        int nContentHeight = contentView.getMeasuredHeight();
        Rect rcActivity = new Rect();
        // With no target nothing is shown, and the popup built above is discarded.
        if (target != null) {
            target.getGlobalVisibleRect(rcActivity);
            int screenWidth = DisplayUtils.getScreenWidth(context);
            int dp15 = DisplayUtils.dp2px(context, 15);

            int xOffset;

            //判断是否在边界之外，纠正一下
            int anchorCentralXCopy = (rcActivity.right + rcActivity.left) / 2;
            int rightO = anchorCentralXCopy + nContentWidth / 2;
            int leftO = anchorCentralXCopy - nContentWidth / 2;
            if (leftO > dp15 && rightO < screenWidth - dp15) {
                xOffset = (rcActivity.right - rcActivity.left - nContentWidth) / 2;//在按钮宽度内居中
            } else if (leftO < dp15) {
                // If the menu would overflow on the left, its left edge is pinned 15 dp from the
                // screen's left edge. The else branch pins its right edge 15 dp from the right
                // edge.
                xOffset = dp15 - rcActivity.left;
            } else {
                xOffset = screenWidth - dp15 - nContentWidth - rcActivity.left;
            }
            View vArrow = contentView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vArrow.getLayoutParams();
            int anchorWidth = rcActivity.right - rcActivity.left;
            // The arrow is placed under the anchor's centre, relative to the popup. In the example
            // above, the margin is 100 - 40 - arrowWidth / 2, which puts the arrow's centre at
            // screen x 200.
            int arrowLeftMargin = anchorWidth / 2 - xOffset - vArrow.getMeasuredWidth() / 2;
            lp.leftMargin = arrowLeftMargin;
            // showAsDropDown positions the popup at the anchor's bottom. Subtracting the anchor's
            // height and the menu's height moves it above the anchor.
            window.showAsDropDown(target, xOffset, -target.getHeight() - nContentHeight);

            if (coverView != null)
                coverView.setVisibility(View.VISIBLE);

            // The popup is registered with the shared PopupManager. The listener is told about it
            // only if it actually appeared.
            PopupManager.getInstance().addPopup(window);

            if (listener != null && window.isShowing()) {
                listener.showPopup(window);
            }
        }
    }


    /**
     * Cancel only dismisses the dialog. Confirm hands the reply to the listener's onReplyDelete,
     * and nothing happens without a listener.
     */
    public void confirmDelete(final TopicReply reply) {
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText(context.getString(R.string.note_delete_reply));
        dialog.setCancelButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(R.string.common_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onReplyDelete(reply);
                }
            }
        });
        dialog.show();
    }


    private void showImagePreview(List<TopicImage> topicImages, int selectIndex) {
        // Every image in the reply's own list gets a new PreviewConfig with edit and options set
        // to 1. The TopicImage objects are changed in place.
        for (TopicImage topicImage : topicImages) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            topicImage.setConfig(config);
        }
        // A new ArrayList is made because the viewer launch takes an ArrayList while the reply
        // supplies a List. Both lists hold the same image objects.
        ArrayList<TopicImage> datas = new ArrayList<>(topicImages);
        TopicImageViewerActivity.launchWithItemsAnim(context, datas, selectIndex, true);
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Clears all states and then stores one entry, so at most one key remains. That key is
     * compared against reply ids in bindReply and getCheckedReplyId.
     */
    public void setChecked(int pos, boolean isChecked) {
        checkedStates.clear();
        checkedStates.put(pos, isChecked);

    }

    /**
     * Only changes the field. Rows already bound keep the old icon visibility until they are bound
     * again.
     */
    public void setShowScreen(boolean showScreen) {
        this.showScreen = showScreen;
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_topic_main_reply;
    }

    /**
     * Every row from this adapter reports view type 1 and uses the layout from getLayoutId.
     */
    @Override
    public int getViewType() {
        return 1;
    }

}
