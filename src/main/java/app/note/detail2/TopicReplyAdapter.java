/*
 * Binds topic replies into recycler rows and builds the long-press action popup for a reply's
 * text, images or attachments. bindView casts each item to TopicReply and calls bindReply, which
 * fills the header, content, images and attachments through the private bind helpers. Every user
 * action is sent to the shared TopicReplyListener rather than handled here, except copying,
 * forwarding and image preview, which are done directly. showPopupMenu uses the inflater set in
 * bindView, so a popup can only be built after at least one row has been bound. The userAuth,
 * keyword and listener fields are set from outside and read during binding and popup creation.
 */
package app.note.detail2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.views.ReplyItemView;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.PreviewConfig;

import com.chad.library.adapter.base.BaseViewHolder;
import app.base.popup.PopupManager;
import app.contacts.ContactManager;
import app.util2.ImageUrls;
import app.group.TopicReplyListener;
import app.base2.ThreadPools;
import app.attachment.popup.AttachmentPopupHelper;
import app.adapter.BaseRecyclerAdapter;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.LinkifyUtil;
import app.net.http2.StringUtils3;
import app.capture.task.ChatUtil;
import app.widget.ToastUtils2;
import e.g.u.v0.topicutil.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TopicReplyAdapter extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {

    /**
     * Age limit for the reply time colour in bindTime: 6 × 60 × 1000 = 360000 ms, which is six
     * minutes.
     */
    public static final long REPLY_TIMEOUT_MS = 6 * 60 * 1000;
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * When set, each showPopupMenu call copies its reply and operation permissions into replyAuth
     * and operationAuth, replacing any values set directly.
     */
    public UserAuth userAuth;
    public ContactManager nameFormatter;
    public ReplyAuth replyAuth;
    public OperationAuth operationAuth;
    public LayoutInflater inflater;
    public TopicReplyListener listener;
    /**
     * Text to mark in red inside reply content; it is read on each bind, so a row changes only
     * when it is bound again.
     */
    public String keyword;
    public int index;

    public void release() {
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable item, int position) {
        // The contact formatter and inflater are fetched again on every bind. showPopupMenu and
        // the author-name lookup rely on them being set here.
        nameFormatter = ContactManager.getInstance(context);
        inflater = LayoutInflater.from(context);
        // The cast assumes this adapter only receives TopicReply items; any other Parcelable
        // throws ClassCastException.
        TopicReply topicReply = (TopicReply) item;
        bindReply(topicReply, holder, position);
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_main_reply;
    }

    @Override
    public int getViewType() {
        return 400;
    }

    public void setListener(TopicReplyListener listener) {
        this.listener =  listener;
    }

    private void hideFriendsButton(TopicReply topicReplys, BaseViewHolder helper) {
        helper.setVisible(R.id.btnFriends, false);
    }

    private void hideFlower(TopicReply topicReplys, final BaseViewHolder helper) {
        StatisUserDataView userFlower = (StatisUserDataView) helper.getView(R.id.userFlower);
        userFlower.setVisibility(View.GONE);
    }

    /**
     * Fills one reply row. Every view state is set on each call, because a recycled holder still
     * shows the previous reply until each view is reset.
     */
    public void bindReply(final TopicReply reply, final BaseViewHolder helper, final int position) {
        // Both separators are hidden first, so a row that fails the checks below never keeps a
        // separator from an earlier reply.
        helper.setVisible(R.id.topline, false);
        helper.setVisible(R.id.bottomline, false);
        // The first TopicReply in the list gets no top line, and the last list item gets a bottom
        // line only if it is a TopicReply with the same id. Example: with data [header, r1, r2,
        // r3], r1 has no top line, r2 has only a top line, and r3 has both.
        if (data != null && !data.isEmpty()) {
            TopicReply firstReply = null;
            for (Parcelable item : data) {
                if (item instanceof TopicReply) {
                    firstReply = (TopicReply) item;
                    break;
                }
            }
            if (firstReply != null && firstReply.getId() == reply.getId()) {
                helper.setVisible(R.id.topline, false);
            } else {
                helper.setVisible(R.id.topline, true);
            }
            TopicReply lastReply = null;
            Parcelable last = data.get(data.size() - 1);
            if (last instanceof TopicReply) {
                lastReply = (TopicReply) last;
                if (lastReply != null && lastReply.getId() == reply.getId()) {
                    helper.setVisible(R.id.bottomline, true);
                } else {
                    helper.setVisible(R.id.bottomline, false);
                }
            }
        }
        // The avatar is requested as a 120-pixel square URL, with the default head portrait
        // drawable passed as the placeholder.
        ImageLoader2.loadImage(context,
                ImageUrls.toSquareUrl(reply.getPhoto(), 120),
                (ImageView) helper.getView(R.id.ivAvatar),
                com.fanzhou.R.drawable.icon_user_head_portrait);
        // Tapping the avatar passes the creator's uid and puid to onTextSubmit as strings, the
        // same call an @-name tap makes.
        helper.getView(R.id.ivAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextSubmit(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
            }
        });
        if (nameFormatter != null) {
            // A non-zero puid is preferred for looking up a contact remark; otherwise the uid is
            // used. The reply's creator name is passed as the fallback in both cases.
            if(reply.getCreaterPuid() != 0) {
                helper.setText(R.id.tvAuthor, nameFormatter.getRemarkOrDefaultByPuid(reply.getCreaterPuid() + "", reply.getCreater_name()));
            }else {
                helper.setText(R.id.tvAuthor, nameFormatter.getRemarkOrDefaultByUid(reply.getCreater_id() + "",  reply.getCreater_name()));
            }
        } else {
            helper.setText(R.id.tvAuthor, reply.getCreater_name());
        }
        TextView tvOrganization = (TextView) helper.getView(R.id.tvOrganization);
        tvOrganization.setVisibility(View.GONE);
        // A padding of 0 resets the tag's negative margin and the organization padding left by an
        // earlier bind.
        setTagPadding(0, helper);
        hideFlower(reply, helper);
        hideFriendsButton(reply, helper);
        helper.setText(R.id.tvFloor,reply.getFloor());
        bindTime(reply, helper);
        bindPraise(reply, helper);
        // The reply button, reply area, header and the whole row all report the same reply and
        // adapter position to onReplyPosition.
        helper.getView(R.id.btnReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyPosition(reply, position);
                }
            }
        });
        helper.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyPosition(reply, position);
                }
            }
        });
        helper.getView(R.id.rlReplyHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyPosition(reply, position);
                }
            }
        });
        bindContent(reply, helper,position);
        bindImages(reply, helper, position);
        TextView tvReplyEditTip = (TextView) helper.getView(R.id.tvReplyEditTip);
        // The edit notice is cleared as well as hidden, so an empty update text never leaves stale
        // text in a recycled row.
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            tvReplyEditTip.setVisibility(View.GONE);
            tvReplyEditTip.setText("");
        } else{
            tvReplyEditTip.setText(reply.getUpdateText());
            tvReplyEditTip.setVisibility(View.VISIBLE);
        }
        helper.setVisible(R.id.viewCover, false);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyPosition(reply, position);
                }
            }
        });
        // The top tag and attachments are bound last; bindAttachments sets its own long-press
        // popup for each attachment.
        bindTopTag(reply, helper);
        bindAttachments(reply, helper, position);
    }

    /**
     * Shows the text content with its click and long-press handlers, or hides it. A reply with no
     * @-targets and empty content hides the view and removes both listeners, so a recycled row
     * does not react to taps for a previous reply.
     */
    private void bindContent(final TopicReply reply, final BaseViewHolder helper, final int position) {
        final TextView contentView = (TextView) helper.getView(R.id.tvReplyContent);
        ReplyItemView replyItemView = (ReplyItemView) helper.getView(R.id.vReplyContent);
        // The separate ReplyItemView gets the reply even when the text view is hidden below.
        replyItemView.setTopicReply(reply);

        if ((reply.getAtTo() == null || reply.getAtTo().isEmpty()) && StringUtils3.isEmpty(reply.getContent())) {
            contentView.setVisibility(View.GONE);
            contentView.setText("");
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }

        // Any exception during span building drops to the catch block, which hides the text and
        // clears its listeners in the same way as the empty case.
        try {
            RelativeLayout contentLayout = (RelativeLayout) helper.getView(R.id.rlReplyContent);
            final View cover = helper.getView(R.id.viewCover);
            bindContentText(reply, helper);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyPosition(reply, position);
                    }
                }
            });
            // A long press opens the popup with no parent reply and no image, passing the cover
            // view so it is shown while the popup is open. It also sets tag_on_long_clicked, which
            // the link and @-name click handlers check so that the click arriving when the finger
            // lifts does not also open a link or profile.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(reply, null, contentView, null, cover, position);
                    v.setTag(R.id.tag_on_long_clicked, true);
                    return true;
                }
            });
            contentView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            contentView.setVisibility(View.GONE);
            contentView.setText("");
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Shows the formatted creation time. A reply at most six minutes old is drawn in red
     * (#ffff3333) and an older one in light grey (#ffcccccc). Example: a reply created 300000 ms
     * ago is not over 360000, so it is red.
     */
    private void bindTime(TopicReply reply, final BaseViewHolder helper) {
        TextView tvReplyTime = (TextView) helper.getView(R.id.tvReplyTime);
        tvReplyTime.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        // getCreate_time is compared directly with System.currentTimeMillis, so it is treated as
        // epoch milliseconds.
        if (System.currentTimeMillis() - reply.getCreate_time() > REPLY_TIMEOUT_MS) {
            tvReplyTime.setTextColor(Color.parseColor("#ffcccccc"));
        } else {
            tvReplyTime.setTextColor(Color.parseColor("#ffff3333"));
        }
    }

    private void bindPraise(final TopicReply reply, final BaseViewHolder helper) {
        TextView tvPraise = (TextView) helper.getView(R.id.btnPraise);
        // An isPraise value of 0 selects the outline icon; any other value selects the praised
        // icon.
        if (reply.getIsPraise() == 0) {
            tvPraise.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
        } else {
            tvPraise.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
        }
        // A count of zero or less shows no number, so the icon stands alone.
        if (reply.getPraiseCount() <= 0) {
            tvPraise.setText("");
        } else {
            tvPraise.setText(NumberFormatUtils.formatCount(reply.getPraiseCount()));
        }
        // Tapping the praise button sends the reply to the listener's onReplyReport.
        tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyReport(reply);
                }
            }
        });
    }

    /**
     * Shows the attachment list without its tail view. Long-pressing an attachment opens the popup
     * anchored on that AttachmentView, which enables the attachment copy and forward actions.
     */
    private void bindAttachments(final TopicReply reply, final BaseViewHolder helper, final int position) {
        AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) helper.getView(com.fanzhou.R.id.attachmentLayout);
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            List<Attachment> attachments = reply.getAttachment();
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isImage, AttachmentView layout) {
                    showPopupMenu(reply, null, layout, null, null, position);
                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the reply's images or hides the layout when the list is null or empty.
     */
    private void bindImages(final TopicReply reply, final BaseViewHolder helper, final int position) {
        final List<TopicImage> topImgDatas = reply.getImg_data();
        ReplyItemImageLayout imageLayout = (ReplyItemImageLayout) helper.getView(R.id.ll_ReplyImage);
        if (topImgDatas == null || topImgDatas.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setData(topImgDatas);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyPosition(reply, position);
                    }
                }
            });
            imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageActionListener() {

                // Here position is the index of the tapped image within the reply, not the row
                // position, because this parameter hides the outer one.
                @Override
                public void onImageClick(int position) {
                    previewImages(topImgDatas, position);
                }

                @Override
                public void onImageLongClick(View view, TopicImage topImg) {
                    // No local parameter hides position here, so the row position passes through
                    // with the pressed image. The image then decides what Copy and Forward act on.
                    showPopupMenu(reply, null, view, topImg, null, position);
                }
            });
        }
    }

    /**
     * Builds the content text as a spannable: @-names become clickable spans, keyword matches are
     * marked in red, URLs are linkified and smiley codes are replaced. A null content is replaced
     * with an empty string on the reply object itself, so later reads such as Copy see "" rather
     * than null.
     */
    private void bindContentText(final TopicReply reply, final BaseViewHolder helper) {
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        final TextView contentView = (TextView) helper.getView(R.id.tvReplyContent);
        List<AtToInfo> atToList = reply.getAtTo();
        if(atToList != null && !atToList.isEmpty()){
            // @-names are spanned before keyword marking and linkifying, so all three span types
            // apply to the same buffer.
            SpannableStringBuilder bufer = new SpannableStringBuilder(reply.getContent());
            highlightAtUsers(bufer, atToList);
            SpannableStringBuilder highlightBuffer = StringUtils3.highlightKeyword(bufer, keyword, Color.parseColor("#FFFF0000"));
            contentView.setText(highlightBuffer);
            LinkifyUtil.linkify(highlightBuffer, new LinkifyUtil.LinkListener() {
                @Override
                public void onUrlClick(String url) {
                    // The URL opens only if no long press just happened. The tag is cleared either
                    // way, so only one click is suppressed after each long press.
                    if (contentView.getTag(R.id.tag_on_long_clicked) == null) {
                        ChatUtil.openWebApp(context, url);
                    }
                    contentView.setTag(R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onEmailClick(String url) {}

                @Override
                public void onPhoneClick(String url) {}
            }, (Integer) null);

            Spannable span = SmileUtils.getSmiledText(context, highlightBuffer);
            // LinkMovementMethod is required for the ClickableSpans to receive taps; without it
            // the link and @-name spans are drawn but do not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(span);
        }else {
            // Same handling as the @-target branch, without @-name spans.
            SpannableStringBuilder builder = new SpannableStringBuilder(reply.getContent());
            StringUtils3.highlightKeyword(builder, keyword, Color.parseColor("#FFFF0000"));
            LinkifyUtil.linkify(builder, new LinkifyUtil.LinkListener() {
                @Override
                public void onUrlClick(String url) {
                    if (contentView.getTag(R.id.tag_on_long_clicked) == null) {
                        ChatUtil.openWebApp(context, url);
                    }
                    contentView.setTag(R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onEmailClick(String url) {}

                @Override
                public void onPhoneClick(String url) {}
            }, (Integer) null);
            Spannable span = SmileUtils.getSmiledText(context, builder);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(span);
        }

    }

    /**
     * Sets a right padding on the organization text and an equal negative left margin on the tag
     * container, so the tag overlaps the padded space. The padding is in dp and is converted with
     * DisplayUtils.dp2px. Missing layout params are replaced by wrap-content margin params before
     * the margin is set.
     */
    public void setTagPadding(int padding, final BaseViewHolder helper) {
        RelativeLayout rlTag = (RelativeLayout) helper.getView(R.id.rlTag);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlTag.getLayoutParams();
        int rightOffset = DisplayUtils.dp2px(context, padding);
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView tvOrganization = (TextView) helper.getView(R.id.tvOrganization);
        int left = 0;
        int top = 0;
        int right = rightOffset;
        int bottom = 0;
        tvOrganization.setPadding(left, top, right, bottom);
        lp.leftMargin = -rightOffset;
        rlTag.setLayoutParams(lp);
    }

    public void bindTopTag(TopicReply reply, final BaseViewHolder helper) {
        // Only a top value of exactly 1 shows the tag; 0 or any other value hides it.
        helper.getView(R.id.tvTopTag).setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks every image with an edit value of 1 and a show-option value of 1 before opening the
     * viewer. The configs are set on the reply's own TopicImage objects, while the viewer receives
     * a new ArrayList holding them, starting at the tapped index.
     */
    private void previewImages(List<TopicImage> images, int position) {
        for (TopicImage item:images) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            item.setConfig(config);
        }
        TopicImageViewerActivity.launchWithItemsAnim(context, new ArrayList<>(images), position, true);
    }

    private void highlightAtUsers(SpannableStringBuilder builder, List<AtToInfo> atInfoList) {
        for (final AtToInfo info : atInfoList) {
            String[] texts = info.getDisplayNames();
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                int startPos = 0;
                int pos = 0;
                // Finds every occurrence of each display name and spans it. startPos moves past
                // each match so matches never overlap and the loop always advances. An empty name
                // is skipped, as it would match at the same index forever.
                while (!text.isEmpty() && pos < builder.length()) {
                    pos = builder.toString().indexOf(text, startPos);
                    if (pos < 0) {
                        break;
                    }
                    // Tapping a name sends that target's uid and puid to onTextSubmit, unless the
                    // tap ends a long press. The tag is always cleared afterwards.
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                                if (listener != null) {
                                    listener.onTextSubmit(info.getUid(), info.getPuid());
                                }
                            }
                            widget.setTag(R.id.tag_on_long_clicked, null);
                        }

                        // Overriding updateDrawState without calling super drops ClickableSpan's
                        // default link colour and underline, so the name is drawn only in this
                        // blue.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xff0099ff);
                        }
                    };
                    builder.setSpan(clickSpan, pos, pos + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startPos = pos + text.length();
                    pos += text.length();
                }
            }
        }
        if (builder != null) {
            // A zero-width space is added after all spans, so the text never ends at the end of a
            // span. Because the spans use exclusive bounds, this extra character is not part of
            // any name.
            builder.append("\u200B");
        }
    }


    /**
     * Builds and shows the action popup anchored on v. Buttons are added in this order: Copy
     * always; Edit when editing is allowed; Top or Unpin when the top-set permission is 1 and
     * pReply is null; Delete when deleting is allowed; Forward when v is an image or attachment;
     * Report when the reply is not the current user's. The popup appears only when v is non-null,
     * and pReply is passed on unchanged to onReplyInsert.
     */
    public void showPopupMenu(final TopicReply tr, final TopicReply pReply, final View v, final TopicImage topImg, final View cover, final int position) {
        View extendView = inflater.inflate(R.layout.pw_toolbar_5, null);
        LinearLayout llItems = (LinearLayout) extendView.findViewById(R.id.llItems);
        // 创建弹窗
        final PopupWindow window = new PopupWindow(extendView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击空白处时，隐藏掉pop窗口
        // 设置一个透明的背景，不然无法实现点击弹窗外，弹窗消失
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        // 添加弹窗消失的触摸事件监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (cover != null) {
                    cover.setVisibility(View.GONE);
                }
            }
        });
        // What Copy copies depends on the type of the anchor. A TextView copies the whole reply
        // content; an ImageView copies the image URL only when topImg is given; an AttachmentView
        // copies that attachment. The popup is dismissed first in every case.
        Button button = (Button) extendView.findViewById(R.id.btn);
        button.setText(R.string.topiclist_code_Copy);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                window.dismiss();
                if (v instanceof TextView) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(tr.getContent());
                    ToastUtils2.showToast(context, R.string.copy_success_tip);
                } else if (v instanceof ImageView) {
                    if (topImg != null) {
                        AttachmentPopupHelper.copyImage(context, topImg.getImgUrl());
                    }
                } else if (v instanceof AttachmentView) {
                    AttachmentPopupHelper.copyAttachment(context, ((AttachmentView) v).getAttachment());
                }
            }
        });

        // Permissions are re-read from userAuth on each popup, so role changes apply to the next
        // long press.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        // The current user may delete and edit their own reply, matched by either uid or puid.
        // Other users need a delete or update flag of 1 in replyAuth.
        boolean canDeleteReply = StringUtils3.isEqual(tr.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual(tr.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid()) ||
                (replyAuth != null && replyAuth.getDelete() == 1);

        boolean canEditReply = StringUtils3.isEqual(tr.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual(tr.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid()) ||
                (replyAuth != null && (replyAuth.getUpdate() == 1));
        if (canEditReply) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View view = itemView.findViewById(R.id.show_divler);
            llItems.addView(itemView);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onReplyInsert(tr, pReply, position);
                    }
                }
            });
        }

        if (replyAuth != null) {
            // Pin actions are offered only for a top-level reply (no parent). A top value of 0
            // shows Top and 1 shows Unpin; any other value leaves the button's layout text.
            boolean canTopReply = replyAuth.getTopSet() == 1 && ! (pReply !=null);
            if (canTopReply) {
                View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
                llItems.addView(itemView);
                View view = itemView.findViewById(R.id.show_divler);
                Button btn1 = (Button) itemView.findViewById(R.id.btn1);
                int top = tr.getTop();
                if (top == 0) {
                    btn1.setText(context.getString(R.string.topic_Top));
                } else if (top == 1) {
                    btn1.setText(context.getString(R.string.topic_Unpin));
                }
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        if (listener != null) {
                            listener.onReplyCollect(tr);
                        }
                    }
                });
            }
        }

        if (canDeleteReply) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View view = itemView.findViewById(R.id.show_divler);
            llItems.addView(itemView);
            btn1.setText(R.string.common_delete);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    window.dismiss();
                    showDeleteDialog(tr);
                }
            });
        }

        if (v instanceof ImageView || v instanceof AttachmentView) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            llItems.addView(itemView);
            btn1.setText(context.getString(R.string.forward_shard));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    window.dismiss();
                    if (v instanceof ImageView) {
                        AttachmentPopupHelper.copyOrSaveTopicImage(context, topImg);
                    } else if (v instanceof AttachmentView) {
                        AttachmentPopupHelper.forwardAttachment(context, ((AttachmentView) v).getAttachment());
                    }
                }
            });
        }


        // The Report item is always built but is only added for replies by other users, using the
        // same uid or puid match as the permission checks.
        View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn1 = (Button) itemView.findViewById(R.id.btn1);
        btn1.setText(context.getString(R.string.topic_Report));
        View view = itemView.findViewById(R.id.show_divler);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null) {
                    listener.onReplyClick(tr);
                }
            }
        });
        if (!(StringUtils3.isEqual(tr.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils3.isEqual(tr.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid()))) {
            llItems.addView(itemView);
        }

        // 显示弹窗（带坐标值的方式）
        extendView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = extendView.getMeasuredWidth();
        int popHeight = extendView.getMeasuredHeight();
        Rect rect = new Rect();
        if (v != null) {
            v.getGlobalVisibleRect(rect);
            int scWidth = DisplayUtils.getScreenWidth(context);
            int centerOffset = DisplayUtils.dp2px(context, 15);
            int textWidth = rect.right - rect.left;
            int xOff = 0;
            int textCenterX = (rect.left + rect.right) / 2;
            int popLeft = textCenterX - popupWidth / 2;
            // Picks a horizontal offset from the anchor's left edge. Centred if the popup fits
            // between margins; otherwise pinned to the left or right margin. Example: screen 1080,
            // margin 45, anchor 100–500, popup width 300: the centre is 300, popLeft is 150 and
            // the right edge is 450, so xOff = (400 − 300) / 2 = 50.
            if (popLeft > centerOffset && textCenterX + popupWidth / 2 < scWidth - centerOffset) {
                xOff = (textWidth - popupWidth) / 2;
            } else if (popLeft < centerOffset) {
                xOff = centerOffset - rect.left;
            } else {
                xOff = (scWidth - centerOffset - popupWidth) - rect.left;
            }
            View viewArrow = extendView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams llArrow = (LinearLayout.LayoutParams) viewArrow.getLayoutParams();
            // Puts the arrow under the anchor's centre relative to the popup's left edge. Example
            // above: 200 − 50 − arrowWidth/2, so the arrow's centre sits at screen x 150 + 150 =
            // 300. The arrow's measured width is valid because the whole popup view was measured
            // above.
            llArrow.leftMargin = textWidth / 2 - xOff - viewArrow.getMeasuredWidth() / 2;
            // showAsDropDown places the popup below the anchor by default; a y offset of minus the
            // anchor height and minus the popup height moves it to sit above the anchor.
            window.showAsDropDown(v, xOff, -v.getHeight() - popHeight);
            if (cover != null) {
                cover.setVisibility(View.VISIBLE);
            }
            // After the popup is shown it is registered with PopupManager and passed to the
            // listener; the cover is shown here and hidden again in the dismiss listener.
            PopupManager.getInstance().register(window);
            if (listener != null) {
                listener.showPopup(window);
            }
        }
    }

    /**
     * Asks for confirmation before deleting. Cancel only dismisses the dialog, and the delete
     * button hands the reply to onReplyDelete; removing it from the list is left to the listener.
     */
    public void showDeleteDialog(final TopicReply reply) {
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(context.getString(R.string.note_delete_reply));
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int arg1) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (listener != null) {
                    listener.onReplyDelete(reply);
                }
            }
        });
        dialog.show();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
