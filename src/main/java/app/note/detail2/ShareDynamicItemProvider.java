/*
 * Binds one feed entry, a DynamicDataInfo that carries a topic, into a recycled row of a
 * multi-type list adapter. convert filters the item, then bindDynamicData first resets row
 * visibility through setupVisibility and fills in creator, time, media, title, content with an
 * optional folder prefix, read count, last reply, and praise and reply counts. Most taps are
 * forwarded to the DynamicEventListener. The owner sets listener, mode and hideCircleName through
 * the setters before rows are bound, and every later bind reads them.
 */
package app.note.detail2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.contacts.ContactManager;
import app.lifecycle.FragmentLauncher;
import app.attachment.popup.DynamicEventListener;
import app.attachment.popup.AttachmentPopupHelper;
import app.media.HighlightUtils;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.group.select.GroupNavigator;
import topic.body.TopicFlowerFragment;
import e.g.u.v0.topicutil.NumberFormatUtils;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareDynamicItemProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Contact lookup, fetched again on each convert call and read by bindDynamicData to decide
     * whether the recommend label is shown.
     */
    public ContactManager helper;
    /**
     * Receives the row's menu, move, praise, reply, share, comment and dropdown taps; every call
     * site checks it for null, so a row with no listener ignores those taps.
     */
    public DynamicEventListener listener;
    /**
     * When true, the notebook label is hidden and gets no new click listener.
     */
    public boolean hideCircleName = false;
    public String tag = "";
    /**
     * Compared as a string against "10" and "12" in bindDynamicData to switch the dropdown,
     * recommend label and unit row.
     */
    public String mode = "";


    /**
     * Binds only DynamicDataInfo items whose topic is non-null. Any other Parcelable, or an item
     * with a null topic, leaves the holder's views as they were.
     */
    @Override
    public void convert(final BaseViewHolder holder, Parcelable o, int position) {
        if (o instanceof DynamicDataInfo) {
            final DynamicDataInfo info = (DynamicDataInfo) o;
            helper = ContactManager.getInstance(mContext);
            if (info.getTopic() != null) {
                bindDynamicData(info,holder);
            }
        }
    }

    /**
     * Resets the row to a baseline first, then sets each view from the topic and its circle. Later
     * steps deliberately override earlier ones, so keep the order: the mode "12" block and the
     * final notebook text come last for that reason.
     */
    private void bindDynamicData(final DynamicDataInfo info,final BaseViewHolder holder) {
        final Topic4Newest topic = info.getTopic();
        final Group4Newest circle = info.getCircle();
        int recommend = info.getRecommend();

        setupVisibility(holder);
        // In BaseViewHolder, setGone(id, false) makes the view GONE, while setVisible(id, true)
        // makes it VISIBLE and setVisible(id, false) only makes it INVISIBLE.
        holder.setGone(R.id.ivAvatar, false);
        holder.setVisible(R.id.ga_avatar, true);
        holder.setVisible(R.id.tv_creator2, true);
        holder.setGone(R.id.tv_creator, false);

        CircleImageView ivAvatar = holder.getView(R.id.ga_avatar);

        TextView tvCreator = holder.getView(R.id.tv_creator2);
        TextView tvNoteTopic = holder.getView(R.id.tv_Note_Topic);
        TextView tvNoteTitle = holder.getView(R.id.tv_note_title);
        TextView tvNoteContent = holder.getView(R.id.tv_note_content);
        TextView tvTime = holder.getView(com.fanzhou.R.id.tv_time);
        CircleImageView ivPerson = holder.getView(R.id.ivAvatar);
        StatisUserDataView userFlower = holder.getView(R.id.userFlower);
        DynamicItemImageAndVideoLayout layout_images = holder.getView(R.id.vg_images);
        TextView tvReadCount = holder.getView(R.id.tvReadCount);
        TextView tvFolder = holder.getView(R.id.tv_Folder);
        TextView tvNotebook = holder.getView(R.id.tv_notebook);
        TextView tvPraise = holder.getView(R.id.tvPraise);
        TextView tvReply = holder.getView(R.id.tvReply);
        ImageView ivPraise = holder.getView(R.id.ivPraise);
        View bottomLine = holder.getView(R.id.view);
        bottomLine.setVisibility(View.VISIBLE);
        View llRight = holder.getView(R.id.llRight);
        llRight.setVisibility(View.GONE);
        View llNoteTopic = holder.getView(R.id.ll_Note_Topic);
        llNoteTopic.setVisibility(View.GONE);
        View ivIconPrivate = holder.getView(R.id.iv_icon_private);
        ivIconPrivate.setVisibility(View.GONE);

        View tvAddFriend = holder.getView(R.id.tvAddFriend);
        tvAddFriend.setVisibility(View.GONE);

        View ivDown = holder.getView(R.id.ivDown);

        View icon = holder.getView(com.fanzhou.R.id.iv_icon);
        icon.setVisibility(View.GONE);

        TextView tvRecommend = holder.getView(R.id.tvRecommend);
        tvRecommend.setVisibility(View.GONE);
        tvRecommend.setText(R.string.btn_Recommend_text);


        TextView tvUnit = holder.getView(R.id.tv_unit);
        tvUnit.setVisibility(View.GONE);

        View rlContent = holder.getView(com.fanzhou.R.id.rlContent);
        AttachmentViewLayout attachmentViewLayout = holder.getView(R.id.view_forward_info);
        tvNotebook.setVisibility(View.GONE);

        // Overrides the GONE that setupVisibility set for ivAttention with INVISIBLE, so the icon
        // no longer shows but still keeps its space.
        holder.setVisible(R.id.ivAttention, false);
        // setupVisibility made ivDown visible. Here it is hidden again unless mode is "10".
        ivDown.setVisibility(View.GONE);
        if(StringUtils3.isEqual(mode,"10")){
            ivDown.setVisibility(View.VISIBLE);
        }
        // The recommend label can only appear when recommend is 1 and mode is not "10". It is then
        // shown only if helper reports no relation with the creator's puid.
        if (recommend == 1&&!StringUtils3.isEqual(mode,"10")) {
            if (helper.hasRelationByPuid(topic.getCreate_puid())) {
                tvRecommend.setVisibility(View.GONE);
            } else {
                tvRecommend.setVisibility(View.VISIBLE);
            }
            llRight.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        }

        List<TopicImage> images = topic.getContent_imgs();
        List attachments = topic.getAttachment();
        // Works on a copy of the attachment list. The same copy goes to the image layout and to
        // attachmentViewLayout.
        if(attachments !=null) attachments = new ArrayList<>(attachments);
        layout_images.setData(images, topic.getContent_imgs_size(), attachments);
        // Rows with images or attachments get fewer text lines (title 2, content 3, folder 3) than
        // text-only rows (3, 5, 5), so the row height stays bounded.
        if ((images != null && !images.isEmpty()) || (attachments != null && !attachments.isEmpty())) {
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
            tvFolder.setMaxLines(3);
        } else {
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
            tvFolder.setMaxLines(5);
        }
        // A menu action on the media grid opens the dynamic menu anchored to the row's container
        // view. The callback returns true even when no listener is set.
        layout_images.setOnOperateItemCallbacks(() -> {
            if (listener != null) {
                listener.onDynamicMenuClick(info, holder.getView(com.elnoren.scan.R.id.container));
            }
            return true;
        });


        // This circle name is later replaced by topic.getCircleName(), which is the text that
        // actually stays on the label.
        if (circle != null) {
            tvNotebook.setText(circle.getName());
        }
        tvNotebook.setVisibility(View.VISIBLE);
        tvCreator.setText(topic.getCreaterName());
        tvCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator id is turned into a string by concatenation, so a numeric id of 42
                // is passed as "42" together with the creator puid.
                UserInfoActivity.startUserInfoWithPuid(mContext, "" + topic.getCreaterId(), topic.getCreate_puid());
            }
        });
        tvTime.setText(ChatTimeFormatter.formatTime(topic.getUpdate_time()));

        // Tapping the circle avatar is routed to onDynamicMoved, the same callback the notebook
        // label uses.
        ivAvatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDynamicMoved(info);
            }
        });

        // The topic counts as the current user's own when either the uid or the puid matches the
        // account. Only then is the read count shown.
        if ((StringUtils3.isEqual("" + topic.getCreaterId(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual("" + topic.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid()))) {
            tvReadCount.setVisibility(View.VISIBLE);
            tvReadCount.setText(mContext.getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatInt(topic.getReadPersonCount()));
            // The read-count tap opens TopicFlowerFragment with the topic id, uuid and count, but
            // only when at least one person has read it. Otherwise the listener is cleared so a
            // recycled row keeps no stale handler.
            if (topic.getReadPersonCount() > 0) {
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", "" + topic.getId());
                        bundle.putString("uuid", "" + topic.getUuid());
                        bundle.putInt("readCount", topic.getReadPersonCount());
                        FragmentLauncher.startFragment(mContext, TopicFlowerFragment.class, bundle);
                    }
                });
            } else {
                tvReadCount.setOnClickListener(null);
            }

        } else {
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }
        userFlower.setVisibility(View.GONE);
        //设置头像
        if (circle != null) {
            loadAvatar(circle.getLogo(), ivAvatar);
        }

        // Both strings are normalised first, so a title made only of whitespace or blank lines
        // becomes "" and hides the title view below.
        String content = trimBlankLines(topic.getContent());
        String title = trimBlankLines(topic.getTitle());

        // The params object is changed in place. Its top margin gives 10dp of spacing under a
        // visible title and none when the title is hidden.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
        if(StringUtils3.isBlank(title)){
            tvNoteTitle.setVisibility(View.GONE);
            params.topMargin = 0;
        }else{
            tvNoteTitle.setVisibility(View.VISIBLE);
            params.topMargin = DisplayUtils.dp2px(mContext,10f);
            HighlightUtils.applyHighlightSplit(tvNoteTitle, title);
        }
        String folderName_st = null;
        PrefixItem.PrefixFolder folder = null;
        List<PrefixItem> prefixes = topic.getPrefix();
        // Only the first prefix is looked at, and only a prefix of type 1 supplies a folder. Any
        // other prefix type leaves folderName_st null.
        if (prefixes != null && !prefixes.isEmpty() && prefixes.get(0) != null && prefixes.get(0).getPrefixType() == 1) {
            folder = prefixes.get(0).getPrefixFolder();
            folderName_st = folder.folderName;
        }
        //判断内容是否为空
        if ((prefixes != null && !prefixes.isEmpty()) || !StringUtils3.isEmpty(content)) {
            rlContent.setVisibility(View.VISIBLE);
            //判断目录是否存在
            if (StringUtils3.isEmpty(folderName_st)) {
                tvFolder.setVisibility(View.GONE);
            } else {
                tvFolder.setVisibility(View.VISIBLE);
                tvFolder.setText(folderName_st);
                PrefixItem.PrefixFolder finalFolder = folder;
                tvFolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finalFolder exists because an anonymous class can only capture an
                        // effectively final local, and folder is reassigned above.
                        openFolderPage(finalFolder);
                    }
                });

            }

            // With empty content but a folder name, the folder name alone becomes the content
            // text, coloured over its full length.
            if (TextUtils.isEmpty(content)) {
                tvNoteContent.setVisibility(View.GONE);
                try {
                    if (!StringUtils3.isEmpty(folderName_st)&&folderName_st!=null) {
                        tvNoteContent.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(folderName_st);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderName_st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvNoteContent.setText(spannableString);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                tvNoteContent.setVisibility(View.VISIBLE);
                try {
                    if (!StringUtils3.isEmpty(folderName_st)&&folderName_st!=null) {
                        // The folder name is joined directly in front of the content, and the
                        // colour span covers only that prefix. For example, folder "Work" with
                        // content "notes" gives "Worknotes" with the span on characters 0 to 4.
                        content = folderName_st + content;
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderName_st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvNoteContent.setText(spannableString);
                    } else {
                        tvNoteContent.setText(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            rlContent.setVisibility(View.GONE);
        }
        if (attachments != null && !attachments.isEmpty()) {
            // The long-click flag passed in is true when the current account's puid differs from
            // the creator's puid.
            AttachmentPopupHelper.bindLayoutLongClickWithFlag(attachmentViewLayout, !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid()));
            attachmentViewLayout.setCurrentId(String.valueOf(topic.getId()));
            attachmentViewLayout.setVisibility(View.VISIBLE);
            // Attachments are shown starting from index 0 of the copied list.
            attachmentViewLayout.setAttachmentListAt(attachments, 0);
        } else {
            attachmentViewLayout.setVisibility(View.GONE);
        }

        LastReply lastReply = topic.getLastReply();
        bindLastReply(lastReply, holder);
        // An isPraise of 0 selects the unpraised icon. Any other value shows the praised one.
        if (topic.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }

        // A count of zero or less shows a text label instead of a number. Counts above zero go
        // through NumberFormatUtils.
        if (topic.getPraise_count() <= 0) {
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(NumberFormatUtils.formatInt(topic.getPraise_count()));
        }

        if (topic.getReply_count() <= 0) {
            tvReply.setText(R.string.topic_review);
        } else {
            tvReply.setText(NumberFormatUtils.formatInt(topic.getReply_count()));
        }

        // Clears any compound drawables left on the label by an earlier bind before the circle
        // name text is set.
        tvNotebook.setCompoundDrawables(null, null, null, null);
        tvNotebook.setText(topic.getCircleName());
        if (hideCircleName) {
            tvNotebook.setVisibility(View.GONE);
        } else {
            tvNotebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDynamicMoved(info);
                    }
                }
            });
        }

        // Mode "12" runs last, so it removes the unit row and the recommend label even after the
        // recommend logic above has shown them.
        if(StringUtils3.isEqual(mode,"12")){
            holder.setGone(R.id.ll_unit, false);
            tvRecommend.setVisibility(View.GONE);
        }
        bindClickListeners(holder, info);
    }

    /**
     * Puts every optional view back to a known visibility before binding, because holders are
     * reused across items. For example, ivDown becomes VISIBLE, tvRecommend becomes GONE and
     * rlContent becomes VISIBLE, and bindDynamicData then adjusts them.
     */
    private void setupVisibility(BaseViewHolder holder) {
        holder.setGone(R.id.ivAttention, false);
        holder.setVisible(R.id.ivDown, true);
        holder.setGone(R.id.tvPrivateNote, false);
        holder.setVisible(R.id.rlReply, true);
        holder.setVisible(R.id.rlPraise, true);
        holder.setGone(com.fanzhou.R.id.iv_icon, false);
        holder.setGone(R.id.tv_notebook, false);
        holder.setGone(R.id.tv_unit, false);
        holder.setGone(R.id.tvAddFriend, false);
        holder.setGone(R.id.tvRecommend, false);
        holder.setVisible(R.id.ll_buttom_rlayout, true);
        holder.setVisible(R.id.ll_unit, true);
        holder.setVisible(R.id.rl_icon, true);
        holder.setVisible(R.id.view_forward_info, true);
        holder.setVisible(com.fanzhou.R.id.tv_time, true);
        holder.setVisible(com.fanzhou.R.id.rlContent, true);
        holder.setGone(R.id.tvReadCount, false);
    }

    /**
     * Opens the folder's topic list with the circle id, the folder id narrowed to int, and the
     * folder name.
     */
    private void openFolderPage(PrefixItem.PrefixFolder folder) {
        GroupNavigator.openFolderTopicList(mContext,folder.circleId,(int) folder.folderId,folder.folderName,null);
    }

    /**
     * Sets listeners that hand the whole DynamicDataInfo to the listener. This runs on every bind,
     * so each reused view gets handlers for the current item.
     */
    private void bindClickListeners(BaseViewHolder holder, DynamicDataInfo info) {
        holder.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the note's creator puid matches the current account, the tap goes to
                // onDynamicTagged. Otherwise it goes to onDynamicMoved.
                if (StringUtils3.isEqual(info.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    if (listener != null) {
                        listener.onDynamicTagged(info);
                    }
                } else {
                    if (listener != null) {
                        listener.onDynamicMoved(info);
                    }
                }
            }
        });

        holder.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDynamicRestored(info);
                }
            }
        });

        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDynamicTop(info);
                }
            }
        });

        holder.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDynamicExported(info);
                }
            }
        });

        holder.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDynamicCollected(info);
                }
            }
        });

        holder.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the tapped ivDown view along with the item, so the listener can
                    // anchor to it.
                    listener.onDynamicLongClick(info, v);
                }
            }
        });
    }

    /**
     * Shows the last-reply block when a reply exists and hides the comment area and its divider
     * when it is null.
     */
    private void bindLastReply(LastReply lastReply, BaseViewHolder holder) {
        if (lastReply != null) {
            holder.setVisible(R.id.llComment, true);
            holder.setVisible(R.id.bottomLine, true);

            TextView tvCommentName = holder.getView(R.id.tvCommentName);
            TextView tvCommentTime = holder.getView(R.id.tvCommentTime);
            TextView tvComment = holder.getView(R.id.tvComment);

            // The name is followed by a full-width colon, so the comment text reads as
            // "name：comment".
            tvCommentName.setText(lastReply.getName() + "：");
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    // The puid extra is only added when it is positive. The uid extra is always
                    // sent as a string.
                    if (lastReply.getPuid() > 0) {
                        intent.putExtra("puid", "" + lastReply.getPuid());
                    }
                    intent.putExtra("uid", "" + lastReply.getUid());
                    mContext.startActivity(intent);
                }
            });
            // An empty reply shows a fixed placeholder label. Non-empty text is passed through
            // SmileUtils to render emoji.
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(mContext, lastReply.getContent(), true));
            }

            tvCommentTime.setText(ChatTimeFormatter.formatTime(lastReply.getTime(), mContext));
        } else {
            holder.setGone(R.id.llComment, false);
            holder.setGone(R.id.bottomLine, false);
        }
    }

    // Collapses runs of blank lines into one line break and drops a leading and a trailing line break.
    public static String trimBlankLines(String content) {
        // Null or empty input returns "" right away, so the result is never null.
        if (StringUtils3.isEmpty(content)) return "";
        // Matches a line break followed by one or more whitespace-and-line-break groups. Since \s
        // also matches line breaks, the whole run is replaced by one "\n". For example, "a\n
        // \n\nb" becomes "a\nb".
        String pattern = "(\r?\n(\\s*\r?\n)+)";

        // Create a Pattern object
        Pattern r = Pattern.compile(pattern);

        // Now create matcher object.
        Matcher m = r.matcher(content);
        String changedContent = m.replaceAll("\n");
        // If only whitespace is left after collapsing, the result is "".
        if(StringUtils3.isEmpty(changedContent.trim())) return "";
        // At most one leading and one trailing "\n" need removing, because any longer run was
        // already collapsed to one. For example, "\nabc\n" becomes "abc".
        if(!StringUtils3.isEmpty(changedContent)&& changedContent.charAt(0) == '\n'){
            changedContent = changedContent.substring(1, changedContent.length());
        }

        if(!StringUtils3.isEmpty(changedContent) && changedContent.charAt(changedContent.length()-1) == '\n'){
            changedContent = changedContent.substring(0, changedContent.length()-1);
        }
        return changedContent;
    }

    private void loadAvatar(String logo, ImageView imageView) {
        // Shows the default head-portrait drawable while the logo loads or if it can't be loaded.
        ImageLoader2.loadImage(mContext, logo, imageView, com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    @Override
    public int viewType() {
        // This value must match the type the adapter gives these items, or rows are not routed to
        // this provider.
        return ShareDynamicAdapter.TYPE_ACTIVITY;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHideCircleName(boolean hideCircleName) {
        this.hideCircleName = hideCircleName;
    }

    public void setListener(DynamicEventListener dynamicEventListener) {
        listener = dynamicEventListener;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public int layout() {
        // Every view id looked up in this class is expected to exist in this layout.
        return R.layout.item_share_dynamic_new;
    }
}
