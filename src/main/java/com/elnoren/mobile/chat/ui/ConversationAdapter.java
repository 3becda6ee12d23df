package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.EmMessage;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.base.util.ViewFinder;
import app.contacts.ContactManager;
import contact.repository.AttentionManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.video.upload.AtMeGroupCache;
import app.video.upload.ReplyMeChatGroupManager;
import app.core.mobile.chat.time.ChatTimeFormatter;
import chat.redpacket.ui.MsgCountTouchListener;
import app.media.HighlightUtils;
import app.core.mobile.theme.ThemeManager;
import app.util2.ImageUrls;
import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面适配器，
 * 包装了：会话 和 搜索结果
 */
public class ConversationAdapter extends BaseAdapter {

    public enum ItemType {
        CONVERSATION,  // 会话项
        TAG,           // 搜索结果的TAG标签
        RECORD,        // 搜索出来的消息记录项
        NOTICE,        // 搜索出来的通知项
    }

    public Context context;
    public MsgCountTouchListener itemHelper;
    /**
     * 选中模式
     */
    public boolean selectMode = false;

    public ConversationActionListener listener;
    //关注列表数据
    public List<FriendFlowerData> flowerData;
    /**
     * 所有的会话列表
     */
    public List<ConversationInfo> conversations;
    public String searchKeyword;

    /**
     * 所有搜索结果的列表项
     */
    public List<Parcelable> extraItems = new ArrayList<>();
    public AttentionManager messageCallback;

    public ConversationAdapter() {
    }

    public void setMessageCallback(AttentionManager msgCallback) {
        messageCallback = msgCallback;
    }

    public void setExtraItems(List<Parcelable> searchResults) {
        this.extraItems = searchResults;
    }

    public void setFlowerData(List<FriendFlowerData> data) {
        this.flowerData = data;
    }

    public ContactManager userNameResolver;

    public ConversationAdapter(Context context, List<ConversationInfo> conversations) {
        this.conversations = conversations;
        this.context = context;
        userNameResolver = ContactManager.getInstance(this.context);
        // Dismissing an unread badge by touch also notifies the listener as an item selection.
        itemHelper = new MsgCountTouchListener(this.context) {
            @Override
            public void onCountDismissed(ConversationInfo conversationInfo) {
                super.onCountDismissed(conversationInfo);
                if (listener != null) {
                    listener.onItemSelected(conversationInfo);
                }
            }
        };
    }

    public void setListener(ConversationActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    @Override
    public int getCount() {
        // Conversations come first, then search result items; positions past the conversation
        // count index into extraItems.
        return conversations.size() + extraItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < conversations.size()) {
            return conversations.get(position);
        }
        return extraItems.get(position - conversations.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < conversations.size()) {
            return ItemType.CONVERSATION.ordinal();
        }
        Object item = getItem(position);
        if (item instanceof MessageSearchResult) {
            return ItemType.RECORD.ordinal();
        }
        if (item instanceof NoticeInfo) {
            return ItemType.NOTICE.ordinal();
        }
        // Anything in extraItems that is neither a message result nor a notice is treated as a
        // label and must be a SearchResultLabel.
        return ItemType.TAG.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int type = getItemViewType(position);
        if (type == ItemType.CONVERSATION.ordinal()) {
            ConversationViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.conversation_list_item, parent, false);
                vh = new ConversationViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ConversationViewHolder) convertView.getTag();
            }
            vh.bind((ConversationInfo) getItem(position));
        } else if (type == ItemType.TAG.ordinal()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice_history_tag, parent, false);
            }
            SearchResultLabel label = (SearchResultLabel) getItem(position);
            TextView tv = convertView.findViewById(R.id.tv_tag);
            tv.setText(label.getLabel());
        } else if (type == ItemType.RECORD.ordinal()) {
            MessageRecordViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_record_list_item, parent, false);
                vh = new MessageRecordViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (MessageRecordViewHolder) convertView.getTag();
            }
            vh.bind((MessageSearchResult) getItem(position));
        } else if (type == ItemType.NOTICE.ordinal()) {
            NoticeViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice_message_search, parent, false);
                vh = new NoticeViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (NoticeViewHolder) convertView.getTag();
            }
            vh.bind((NoticeInfo) getItem(position));
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant; getItemViewType returns ordinals, so the enum order and
        // count must stay in step with it.
        return ItemType.values().length;
    }

    public boolean isOneToOne(ConversationInfo conversationInfo) {
        // Types 1 and 17 count as one-to-one chats for avatar clicks.
        return conversationInfo.getType() == 1
                || conversationInfo.getType() == 17;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }



    public static interface ConversationActionListener {

        public void onItemSelected(ConversationInfo conversationInfo);

        public void onItemClick2(ConversationInfo conversationInfo);

        /**
         * 点击文件夹
         */
        public void onFolderClick(ConversationFolder folder);

        public void onItemMenu(ConversationInfo conversationInfo);

        /**
         * 点击了置顶选项
         */
        public void onTopClick(ConversationInfo conversationInfo);

        /**
         * 点击了编辑或移除到选项
         */
        public void onEditClick(ConversationInfo conversationInfo);

        /**
         * 点击了删除选项
         */
        public void onDeleteClick(ConversationInfo conversationInfo);

        public void onSelectionChanged(ConversationInfo conversationInfo, boolean isSelected);

        /**
         * 点击会话头像
         */
        public void onAvatarClick(ConversationInfo info);
    }

    public class ConversationViewHolder {

        public View itemContainer;
        public CheckBox  checkBox;
        public View      imageContainer;
        public View      checkArea;


        public final View viewFront;
        public final View spinner;     //分隔间距
        public ConversationAvatar2 avatar;
        public ImageView avatar2;
        public TextView nameText; // 名称
        public ImageView courseTagIcon;   //课程标签
        public ImageView silenceIcon;
        public View topTagLayout;
        public StatisUserDataView flowerView;
        public TextView addFriendText;//加好友
        public LinearLayout attentionLayout;
        public TextView attentionText;
        public TextView attentionMeText;
        public TextView topTagText;//置顶 TAG textview
        public TextView fromText;//来源
        public TextView tipText;
        public ImageView sortIcon;//拖动图标
        public TextView timeText; //消息时间
        public TextView contentText; //消息内容
        public TextView unreadCountText; // 未读消息数

        public TextView topText; //置顶
        public TextView editText; //编辑或移动到
        public TextView deleteText; //删除
        public TextView unreadTagText; // 未读标记


        public ConversationViewHolder(View view) {
            itemContainer  = ViewFinder.findView(view, R.id.itemContainer);
            checkBox       = ViewFinder.findView(view, R.id.cb_selected);
            imageContainer = ViewFinder.findView(view, R.id.fl_imageView);
            checkArea      = ViewFinder.findView(view, R.id.vCheckArea);


            viewFront         = ViewFinder.findView(view, R.id.viewFront);
            spinner           = ViewFinder.findView(view, R.id.spinner);
            avatar            = ViewFinder.findView(view, R.id.iv_icon);
            avatar2           = ViewFinder.findView(view, R.id.iv_icon2);
            nameText          = ViewFinder.findView(view, R.id.tvName);
            timeText          = ViewFinder.findView(view, R.id.tvTime);
            contentText       = ViewFinder.findView(view, R.id.tvContent);
            topText           = ViewFinder.findView(view, R.id.tvTop);
            editText          = ViewFinder.findView(view, R.id.tvEdit);
            deleteText        = ViewFinder.findView(view, R.id.tvDelete);
            unreadCountText   = ViewFinder.findView(view, R.id.tv_unread_count);
            topTagText        = ViewFinder.findView(view, R.id.tvTopTag);
            fromText          = ViewFinder.findView(view, R.id.tvFrom);
            tipText           = ViewFinder.findView(view, R.id.tvTip);
            courseTagIcon     = ViewFinder.findView(view, R.id.iv_course_tag);
            unreadTagText     = ViewFinder.findView(view, R.id.tv_unread_tag);
            silenceIcon       = ViewFinder.findView(view, R.id.ivSilence);
            topTagLayout      = ViewFinder.findView(view, R.id.llTopTag);
            attentionText     = ViewFinder.findView(view, R.id.tv_attention);
            flowerView        = view.findViewById(R.id.userFlower);
            addFriendText     = view.findViewById(R.id.tvAddFriend);
            attentionLayout   = view.findViewById(R.id.linearl_attention);
            attentionMeText   = view.findViewById(R.id.tvAttentionMe);
            sortIcon          = view.findViewById(R.id.iv_sort);
            View sortView     = ViewFinder.findView(view, R.id.tvSort);
            sortView.setVisibility(View.GONE);
        }

        /**
         * 动作区的显示
         */
        private void bindActions(final ConversationInfo info) {
            boolean topActEnabled = true;
            boolean editActEnabled = true;
            boolean deleteActEnabled = false;
            int type = info.getType();
            // These fixed entries, the system message folder and type 3 allow only pinning; edit
            // and delete stay hidden. The later top check may still remove pinning.
            if (type == 17 ||
                    type == 13 ||
                    type == 8 ||
                    type == 28 ||
                    type == 29 ||
                    type == 27 ||
                    type == 26 ||
                    type == 16 ||
                    (type == 21 && "SYSTEM_MSG_FOLDER".equals(info.getId()))
                    || type == 3) {
                topActEnabled = true;
                editActEnabled = false;
                deleteActEnabled = false;
            } else if (type == 21) {
                editText.setText(R.string.note_Edit);
                editText.setBackgroundResource(R.color.color_commen_stick);
                topActEnabled = true;
                editActEnabled = true;
                deleteActEnabled = true;
            } else {
                // The system message folder and its members never show delete.
                Parcelable obj = info.getTagObj();
                if (obj != null && obj instanceof ConversationFolder
                        && "SYSTEM_MSG_FOLDER".equals(((ConversationFolder) obj).getId())) {
                    deleteActEnabled = false;
                } else {
                    deleteActEnabled = true;
                }
                // Delete is offered only for types 1, 2 and 11; the "move to" label and colour are
                // set for every non-folder type, because recycled rows may carry folder styling.
                if (type != 1 &&
                        type != 2 &&
                        type != 11) {
                    deleteActEnabled = false;
                }
                editText.setText(R.string.move_resource);
                editText.setBackgroundResource(R.color.color_commen_move);
            }
            //置顶标签显示
            if (info.getTop() < 0) {
                topTagText.setVisibility(View.GONE);
            } else {
                topTagText.setText(context.getString(R.string.pcenter_replyme_Top));
                topTagText.setVisibility(View.VISIBLE);
            }

            // A top value of -2 or less, and types 3 and 26, never get the pin button even if the
            // type branch above enabled it.
            if (info.getTop() > -2 && type != 3 && type != 26) {
                topText.setText(info.getTop() >= 0 ? context.getString(R.string.pcenter_replyme_Unpin) : context.getString(R.string.pcenter_replyme_Top));
            } else {
                topActEnabled = false;
            }

            // 0 hides the top button, 1 means "pin" (not pinned, top < 0), 2 means "unpin"
            // (already pinned).
            int topButtonMode = 0;
            if (topActEnabled) {
                topButtonMode = info.getTop() < 0 ? 1 : 2;
            }
            layoutActions(topButtonMode, editActEnabled, deleteActEnabled);
        }

        /**
         * 标题、内容
         */
        private void bindTitleAndContent(ConversationInfo info) {
            courseTagIcon.setVisibility(View.GONE);
            if (19 == info.getType()) {
                String title = info.getTitle();
                HighlightUtils.applyHighlight(nameText, title);
            } else {
                HighlightUtils.applyHighlight(nameText, info.getTitle());
            }

            if (info.getContent() != null && info.getContent().length() > 0) {
                // Mentions and replies are prefixed with a red tag, except in type 1
                // conversations. When both happened, the one with the larger numeric member id
                // wins the prefix; both ids must parse as longs.
                if (info.getType() != 1 && (info.isAtMe() || info.isReplyMe())) {
                    String atMeId = AtMeGroupCache.getInstance(context).getLastMemberId(info.getId());
                    String replyMeId = ReplyMeChatGroupManager.getInstance(context).getLastMember(info.getId());
                    String prefix;
                    if (!TextUtils.isEmpty(atMeId) && !TextUtils.isEmpty(replyMeId)) {
                        long atMe = Long.parseLong(atMeId);
                        long replyMe = Long.parseLong(replyMeId);
                        if (atMe > replyMe) {
                            prefix = context.getResources().getString(R.string.at_me_tag) + " ";
                        } else {
                            prefix = context.getResources().getString(R.string.reply_me_tag) + " ";
                        }
                    } else if (!TextUtils.isEmpty(atMeId)) {
                        prefix = context.getResources().getString(R.string.at_me_tag) + " ";
                    } else {
                        prefix = context.getResources().getString(R.string.reply_me_tag) + " ";
                    }
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(prefix);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Spannable span = SmileUtils.getSmiledText(context, info.getContent(), true);
                    spannableString.append(HighlightUtils.highlight(context, span));
                    contentText.setText(spannableString);
                } else {
                    Spannable smiledText = SmileUtils.getSmiledText(context, info.getContent(), true);
                    CharSequence span = HighlightUtils.highlight(context, smiledText);
                    // Muted conversations with unread messages get a grey "N unread" prefix, since
                    // their badge is suppressed in bindUnread.
                    if (info.isNoDisturbing() && info.getUnReadCount() > 0) {
                        String prefix = context.getResources().getString(R.string.n_not_read, info.getUnReadCount()) + " ";
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(prefix);
                        spannableString.setSpan(new ForegroundColorSpan(0xFF999999), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.append(span);
                        span = spannableString;
                    }
                    // The draft marker is applied last so it sits before the unread prefix.
                    if (info.isDraft()) {
                        String prefix = "[草稿]";
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(prefix);
                        spannableString.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.append(span);
                        span = spannableString;
                    }
                    contentText.setText(span);

                }

                // The message status is compared by EMMessage.Status ordinal, so the stored value
                // must follow that enum order. Any other status clears the icon on recycled rows.
                if (info.getMsgStatus() == EMMessage.Status.INPROGRESS.ordinal()) {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_sending, 0, 0, 0);
                } else if (info.getMsgStatus() == EMMessage.Status.FAIL.ordinal()) {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_send_fail, 0, 0, 0);
                } else {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
        }

        /**
         * 展示头像
         */
        private void bindAvatar(ConversationInfo info) {
            if (info.getType() == 21) {
                avatar.setVisibility(View.GONE);
                avatar2.setVisibility(View.VISIBLE);
                avatar2.setImageResource(info.getImageResourse());
            } else {
                avatar.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.GONE);
                if (info.getImageResourse() > 0) {
                    avatar.setImageResource(info.getImageResourse());
                } else if (info.getListPic() != null) {
                    avatar.setImage(info.getListPic());
                } else if (!TextUtils.isEmpty(info.getPic())) {
                    // The pic field is overwritten with the 120px square URL. Avatar sources are
                    // tried in order: resource id, list of pics, pic URL, then a negative resource
                    // hides the avatar.
                    info.setPic(ImageUrls.toSquareUrl(info.getPic(), 120));
                    avatar.setImage(info.getPic());
                } else if (info.getImageResourse() < 0) {
                    avatar.setVisibility(View.GONE);
                } else if (info.getType() == 1
                        || info.getType() == 2) {
                    avatar.setImageResource(R.drawable.ic_group_head_item);
                } else {
                    avatar.setImageResource(R.drawable.ic_default_group_avatar);
                }
            }

        }

        private void bindUnread(ConversationInfo info) {
            int type = info.getType();
            int unreadCount = info.getUnReadCount();
            // Both unread indicators start hidden (the tag is hidden in bind before this call) so
            // a recycled row never keeps a stale badge.
            unreadCountText.setVisibility(View.GONE);
            if (unreadCount > 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) unreadCountText.getLayoutParams();
                if (type == 21) {
                    unreadCountText.setVisibility(View.VISIBLE);
                    // Folder counts are capped at "99+". Other conversations are capped only when
                    // their type is not 1, 2 or 11, so those three show the exact count.
                    if (unreadCount > 99) {
                        unreadCountText.setText(new SpannableStringBuilder("99+"));
                    } else {
                        unreadCountText.setText(new SpannableStringBuilder(unreadCount + ""));
                    }
                    lp.topMargin = DisplayUtils.dp2px(context, 1F);
                    lp.rightMargin = DisplayUtils.dp2px(context, -7F);
                } else if (info.getShowNum() != 1) {
                    unreadTagText.setVisibility(View.VISIBLE);
                } else if (!info.isNoDisturbing()) {
                    unreadCountText.setVisibility(View.VISIBLE);
                    if (unreadCount > 99 && type != 1 && type != 2 && type != 11) {
                        unreadCountText.setText(new SpannableStringBuilder("99+"));
                    } else {
                        unreadCountText.setText(new SpannableStringBuilder(unreadCount + ""));
                    }

                    lp.topMargin = DisplayUtils.dp2px(context, -9F);
                    lp.rightMargin = DisplayUtils.dp2px(context, -9F);
                }
            } else {
                if (type == 21) {
                    // For folders with no unread count, the tag object must be a FolderCache; a
                    // different Parcelable there throws on this cast.
                    ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) info.getTagObj();
                    if (cache != null && cache.redPointStatus > 0) {
                        unreadTagText.setVisibility(View.VISIBLE);
                    }
                } else if (type == 2) {
                    if (info.getShowNum() != 1) {
                        unreadTagText.setVisibility(View.VISIBLE);
                    }
                } else if (type == 3) {
                    if (info.getShowNum() != 1) {
                        unreadTagText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        private void bindClickListeners(final ConversationInfo info) {
            topText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopClick(info);
                    }
                }
            });

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick(info);
                    }
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(info);
                    }
                }
            });

            // The touch listener is cleared first so recycled rows of other types lose
            // swipe-to-dismiss; only types 1, 2, 11 and 21 get the dismiss gesture, with the row
            // data carried in the view tag.
            unreadCountText.setOnTouchListener(null);
            if (info.getType() == 1
                    || info.getType() == 2
                    || info.getType() == 11
                    || info.getType() == 21) {
                unreadCountText.setTag(info);
                unreadCountText.setOnTouchListener(itemHelper);
            }
        }

        private void hideAttention(final ConversationInfo info) {
            //隐藏掉关注相关的东西
            attentionLayout.setVisibility(View.GONE);
            attentionText.setVisibility(View.GONE);
            attentionMeText.setVisibility(View.GONE);
        }

        /**
         * 来源标识
         */
        private void bindFromLabel(final ConversationInfo info) {
            if (selectMode) {
                fromText.setVisibility(View.VISIBLE);
                int type = info.getType();
                fromText.setTextColor(0xFFB3B3B3);
                fromText.setClickable(false);
                if (type == 2 || type == 1) {
                    Parcelable obj = info.getTagObj();
                    if (obj != null && obj instanceof ConversationFolder) {
                        final ConversationFolder folder = (ConversationFolder) obj;
                        fromText.setText(folder.getName());
                        fromText.setTextColor(0xFF0099FF);
                        fromText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onFolderClick(folder);
                                }
                            }
                        });
                    } else {
                        fromText.setText(R.string.forward_messages);
                    }
                } else if (type == 28) {//组织机构
                    fromText.setText(R.string.pcenter_message_SendWeChat_OrganizationContacts);
                } else if (type == 29) {
                    fromText.setText(R.string.pcenter_contents_hint_team);
                } else if (type == 8) {
                    fromText.setText(R.string.pcenter_message_Contacts);
                } else if (type == 27) {
                    fromText.setText(R.string.message_added);
                } else if (type == 16) {
                    fromText.setText(R.string.common_all_web);
                } else if (type == 21) {//文件夹
                    fromText.setText("文件夹");
                } else {
                    fromText.setText("");
                }
            } else if (info.getType() == 17) {
                fromText.setVisibility(View.GONE);
            } else {
                // The invisible label still reserves its space while content is shown, keeping the
                // row layout stable; without content it collapses.
                if (contentText.getVisibility() == View.VISIBLE) { //内容不为空
                    fromText.setVisibility(View.INVISIBLE);
                } else {
                    fromText.setVisibility(View.GONE);
                }
            }
        }

        private void bindTime(ConversationInfo info) {
            String readableTime = ChatTimeFormatter.format(info.getLastMsgTime(), context);
            if (TextUtils.isEmpty(readableTime)) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setText(readableTime);
                timeText.setVisibility(View.VISIBLE);
            }
        }

        private void hideFlowers(ConversationInfo info) {
            flowerView.setVisibility(View.GONE);
        }

        public void bind(final ConversationInfo info) {
            bindTime(info);
            bindAvatar(info);
            if (TextUtils.isEmpty(info.getTag())) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(info.getTag());
            }

            bindTitleAndContent(info);

            // Only one-to-one conversations (types 1 and 17) open an avatar click; others turn
            // clicking off. A listener set earlier on a recycled view is not removed, only made
            // non-clickable.
            if (listener != null && isOneToOne(info)) {
                imageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAvatarClick(info);
                    }
                });
            } else {
                imageContainer.setClickable(false);
            }

            unreadTagText.setVisibility(View.GONE);
            if (info.isNoDisturbing()) {
                silenceIcon.setVisibility(View.VISIBLE);
            } else {
                silenceIcon.setVisibility(View.GONE);
            }

            //未读消息数统计
            bindUnread(info);

            //隐藏关注按钮
            hideAttention(info);

            //按钮动作区
            bindActions(info);

            //显示来源
            bindFromLabel(info);

            hideFlowers(info);

            //绑定事件监听器
            bindClickListeners(info);

            //有主题，放到后面处理。
            applyTheme();

            //padding自适应
            updatePadding();
            // This runs after applyTheme, so type 13 keeps its blue name and hidden avatar, and
            // all other types end with the dark name colour over the themed one.
            if (info.getType() == 13) {
                imageContainer.setVisibility(View.GONE);
                nameText.setTextColor(0XFF0066CC);
            } else {
                imageContainer.setVisibility(View.VISIBLE);
                nameText.setTextColor(0XFF333333);
            }
        }

        /* 根据各类标签大小，计算nameText的padding值，避免重叠。 */
        private void updatePadding() {
            // When the flower view is shown, a fixed 50dp padding is used. Otherwise the padding
            // adds up the widths of visible labels. Example: pin tag and silence icon gives 1 + 36
            // + 17 = 54dp.
            if (flowerView.getVisibility() == View.VISIBLE) {
                nameText.setPadding(0, 0, DisplayUtils.dp2px(context, 50.0F), 0);
                return;
            }

            int padding = 1;
            if (attentionText.getVisibility() == View.VISIBLE) {
                padding += 34;
            }

            if (topTagText.getVisibility() == View.VISIBLE) {
                padding += 36;
            }

            if (silenceIcon.getVisibility() == View.VISIBLE) {
                padding += 17;
            }

            nameText.setPadding(0, 0, DisplayUtils.dp2px(context, padding), 0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topTagLayout.getLayoutParams();
            // The tag layout is pulled left by the same amount so the labels overlap the reserved
            // padding at the end of the name.
            lp.leftMargin = -DisplayUtils.dp2px(context, padding);
        }

        public void applyTheme() {
            nameText.setTextColor(ThemeManager.getColor(context,
                    R.color.conversationItemTextColor));
            viewFront.setBackgroundResource(ThemeManager.getResourceId(context,
                    R.drawable.selector_list_item));

            timeText.setTextColor(ThemeManager.getColor(context,
                    R.color.CommentTextColor2));
            contentText.setTextColor(ThemeManager.getColor(context,
                    R.color.CommentTextColor2));

            spinner.setBackgroundResource(ThemeManager.getResourceId(context,
                    R.color.DividerColor));

            tipText.setBackgroundResource(ThemeManager.getResourceId(context,
                    R.color.mineSeparatorColor));
            tipText.setTextColor(ThemeManager.getColor(context,
                    R.color.mineSeparatorTextColor));

        }

        /**
         * 后面操作按键的布局
         * topButtonMode：0 不显示置顶按钮，1 置顶，2 取消置顶
         */
        public void layoutActions(int topButtonMode, boolean editActEnabled, boolean deleteActEnabled) {

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            int rightMargin;
            // Mode 1 (pin) uses a 56dp button, mode 2 (unpin) a wider 86dp one; the margin must
            // match the width actually set here or the swipe reveal will be off.
            if (topButtonMode == 1) {
                topText.getLayoutParams().width = DisplayUtils.dp2px(context, 56F);
                topText.setVisibility(View.VISIBLE);
                rightMargin = 56;
            } else if (topButtonMode == 2) {
                rightMargin = 86;
                topText.getLayoutParams().width = DisplayUtils.dp2px(context, 86F);
                topText.setVisibility(View.VISIBLE);
            } else {
                topText.setVisibility(View.GONE);
                rightMargin = 0;
            }
            if (editActEnabled) {
                rightMargin += 56;
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
            }
            if (deleteActEnabled) {
                rightMargin += 56;
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
            }
            // Negative right margin pushes the action buttons off-screen past the right edge, so
            // they are revealed by swiping. Example: pin shown (56) plus edit (56) and delete (56)
            // gives -168dp minus 1px.
            lp.rightMargin = -DisplayUtils.dp2px(itemContainer.getContext(), (float) rightMargin) - 1;
            itemContainer.setLayoutParams(lp);
        }

    }

    /**
     * 通知搜索结果
     */
    public class NoticeViewHolder {

        public GroupAvatar avatar;
        public TextView nameText; //名称
        public TextView timeText; //消息时间
        public TextView contentText; //消息内容
        public TextView unreadCountText; // 未读消息数
        public TextView unreadText; // 未读
        public TextView topText; //置顶
        public TextView searchContentText; //搜索内容
        public CheckBox checkBox;
        public View noticeBody;
        public ImageView signIcon;
        public LinearLayout rewardLayout;
        public TextView rewardUserName;
        public TextView subjectName;
        public TextView rewardMoney;
        public TextView rewardTime;


        public NoticeViewHolder(View view) {
            avatar = (GroupAvatar) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tvName);
            topText = (TextView) view.findViewById(R.id.tv_top);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            contentText = (TextView) view.findViewById(R.id.tvContent);
            searchContentText = (TextView) view.findViewById(R.id.search_content);
            unreadText = (TextView) view.findViewById(R.id.tvUnread);
            unreadCountText = (TextView) view.findViewById(R.id.tv_unread_count);
            noticeBody = view.findViewById(R.id.vNoticeBody);
            signIcon = (ImageView) view.findViewById(R.id.iv_sign);
            checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            //打赏展示
            rewardLayout = (LinearLayout) view.findViewById(R.id.vReward);
            rewardUserName = (TextView) rewardLayout.findViewById(R.id.tvRewardUserName);
            subjectName = (TextView) rewardLayout.findViewById(R.id.tvSubjectName);
            rewardMoney = (TextView) rewardLayout.findViewById(R.id.tvRewardMoney);
            rewardTime = (TextView) rewardLayout.findViewById(R.id.tvRewardTime);

            avatar.setAvatarStyle(1);
        }

        private void bindReward(NoticeInfo noticeInfo) {
            noticeBody.setVisibility(View.GONE);
            rewardLayout.setVisibility(View.VISIBLE);
            try {
                // Reward notices keep their fields as JSON in the content. Malformed JSON leaves
                // the previous texts on a recycled row.
                final JSONObject jobj = new JSONObject(noticeInfo.getContent());
                rewardUserName.setText(jobj.optString("name"));
                // "sepcialName" is the key read here; renaming it breaks the subject line.
                subjectName.setText(jobj.optString("sepcialName"));
                rewardMoney.setText(jobj.optString("money"));
                rewardTime.setText(ChatTimeFormatter.format(noticeInfo.getInsertTime(), context));
                final String uid = jobj.optString("uid");
                rewardUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void bind(final NoticeInfo noticeInfo) {

            checkBox.setVisibility(View.GONE);
            // A received notice (sendTag 0) that is unread, or has read status 1, shows a fixed
            // "1" badge.
            if (noticeInfo.getSendTag() == 0 && (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1)) {
                unreadCountText.setVisibility(View.VISIBLE);
                unreadCountText.setText("1");
            } else {
                unreadCountText.setVisibility(View.GONE);
            }

            if (noticeInfo.getSourceType() == 3) { //源类型是赞赏
                bindReward(noticeInfo);
            } else {
                rewardLayout.setVisibility(View.GONE);
                noticeBody.setVisibility(View.VISIBLE);
                timeText.setText(ChatTimeFormatter.formatShort(noticeInfo.getInsertTime(), context));
                String title;
                // A blank title falls back to "untitled" during search, otherwise to the trimmed
                // content, then an image marker, an attachment marker, and finally an unnamed
                // marker.
                if (isBlank(noticeInfo.getTitle())) {
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        title = "无标题";
                    } else {
                    	if(!isBlank(noticeInfo.getContent())) {
							title = noticeInfo.getContent().trim();
						}else if((noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) || (!TextUtils.isEmpty(noticeInfo.getImgStr())
								&& !"[]".equals(noticeInfo.getImgStr())
								&& !"null".equals(noticeInfo.getImgStr()))) {
							title = "【图片】";
						}else if(!TextUtils.isEmpty(noticeInfo.getAttachment()) && !"[]".equals(noticeInfo.getAttachment())) {
							title = "【附件】";
						} else {
							title = "【未命名】";
						}
                    }
                } else {
                    title = noticeInfo.getTitle().trim();
                }
                HighlightUtils.applyHighlight(nameText, title);
            	if (noticeInfo.getSendTag() == 0) {
                    String name = "";
                    if(userNameResolver != null) {
                        name = userNameResolver.getRemarkOrDefaultByPuid("" + noticeInfo.getCreaterPuid(), noticeInfo.getCreaterName());
                    } else {
                        name = noticeInfo.getCreaterName();
                    }
                    // Creator names longer than 6 characters are cut to 5 plus "...". Example: a
                    // 7-character name becomes its first 5 characters followed by "...".
                    if(name != null && name.length() > 6)
                        name = name.substring(0,5) + "...";
                    // Status -1 shows only the read count; other statuses show read/total. Source
                    // types 10000 and 20000 hide both lines.
                    if (noticeInfo.getStatus() == -1) {
                        if (noticeInfo.getSourceType() == 10000
                                || noticeInfo.getSourceType() == 20000) {
                            contentText.setVisibility(View.GONE);
                            unreadText.setVisibility(View.GONE);
                        } else{
                            if(noticeInfo.getCount_read() == 0) {
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText(name);
                                unreadText.setVisibility(View.GONE);
                            } else {
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText(name);
                                unreadText.setVisibility(View.VISIBLE);
                                unreadText.setText(context.getString(R.string.pcenter_contents_Read) + noticeInfo.getCount_read());
                            }

                        }

                    } else {
                        if (noticeInfo.getSourceType() == 10000
                                || noticeInfo.getSourceType() == 20000) {
                            contentText.setVisibility(View.GONE);
                            unreadText.setVisibility(View.GONE);
                        }else{
                            if(noticeInfo.getCount_read() == 0) {
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText(name);
                                unreadText.setVisibility(View.VISIBLE);
                                unreadText.setText(context.getString(R.string.pcenter_contents_Read) + noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
                            } else{
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText(name);
                                unreadText.setVisibility(View.VISIBLE);
                                unreadText.setText(context.getString(R.string.pcenter_contents_Read) + noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
                            }

                        }
                    }
                } else {
                String receiverStr;
                // The receiver string is used only when the receiver array is also present;
                // otherwise the names field is shown.
                if (noticeInfo.getReceiverArray() != null && noticeInfo.getReceiverStr() != null) {
                    receiverStr = noticeInfo.getReceiverStr();
                } else {
                    receiverStr = noticeInfo.getNames();
                }
                if (noticeInfo.getStatus() == -1) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + receiverStr);
                    unreadText.setVisibility(View.VISIBLE);
                    unreadText.setText(context.getString(R.string.pcenter_contents_Read) + noticeInfo.getCount_read());
                } else {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + receiverStr);
                    unreadText.setVisibility(View.VISIBLE);
                    unreadText.setText(context.getString(R.string.pcenter_contents_Read) + noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
                }

            }
            }

            if (!TextUtils.isEmpty(searchKeyword)) {
                String content;
                if (!isBlank(noticeInfo.getContent())) {
                    content = noticeInfo.getContent().trim();
                } else if ((noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) || (!TextUtils.isEmpty(noticeInfo.getImgStr())
                        && !"[]".equals(noticeInfo.getImgStr())
                        && !"null".equals(noticeInfo.getImgStr()))) {
                    content = "【图片】";
                } else if (!TextUtils.isEmpty(noticeInfo.getAttachment()) && !"[]".equals(noticeInfo.getAttachment())) {
                    content = "【附件】";
                } else {
                    content = null;
                }

                    if (!TextUtils.isEmpty(content)) {
                        searchContentText.setVisibility(View.VISIBLE);
                        int maxLen = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 80f);
                        Paint paint = new Paint();
                        paint.setTextSize(DisplayUtils.sp2px(context, 14));
                        Rect bounds = new Rect();
                        paint.getTextBounds(content, 0, content.length(), bounds);
                        int measuredW = bounds.width();
                        int keyIndex = content.indexOf(searchKeyword);

                        searchContentText.setEllipsize(TextUtils.TruncateAt.END);
                        // 消息中间要显示的内容
                        if (maxLen < measuredW && keyIndex > 2) {
                            // Keeps two characters before the keyword, so a match deep in a long
                            // text still shows near the start. Example: keyword at index 40 gives
                            // "..." plus content from index 38. Requires keyIndex > 2, so the
                            // substring start is never negative, and a missing keyword (-1) never
                            // reaches here.
                            String preview = "..." + content.substring(keyIndex - 2);
                            paint.getTextBounds(preview, 0, preview.length(), bounds);
                            measuredW = bounds.width();
                            // If the trimmed preview now fits on one line, the full content is
                            // shown with start ellipsis so the tail (and keyword) stays visible;
                            // otherwise the "..." preview is shown with end ellipsis.
                            if (measuredW < maxLen) {
                                searchContentText.setEllipsize(TextUtils.TruncateAt.START);

                                HighlightUtils.applyHighlight(searchContentText, content);
                            } else {
                                HighlightUtils.applyHighlight(searchContentText, preview);
                            }
                        } else { //一行完全显示
                            HighlightUtils.applyHighlight(searchContentText, content);
                        }
                    } else {
                        searchContentText.setVisibility(View.GONE);
                    }
            }
            // Notices with a uu_id use a built-in avatar and show the recipients instead of read
            // counts. This overrides the badge and read text set above.
            if (!TextUtils.isEmpty(noticeInfo.getUu_id())) {
                if (noticeInfo.getSourceType() == 1000) {
                    avatar.setImageResource(R.drawable.znxh);
                } else {
                    avatar.setImageResource(R.drawable.tz);
                }
                unreadText.setVisibility(View.GONE);
                String noName = noticeInfo.getToNameStr();
                if (TextUtils.isEmpty(noName)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + noticeInfo.getToNameStr());
                }
                unreadCountText.setVisibility(View.GONE);
            } else {
                avatar.setImage(noticeInfo.getLogo());
            }

            if (noticeInfo.getTop() == 1) {
                topText.setVisibility(View.VISIBLE);
            } else {
                topText.setVisibility(View.GONE);
            }
            if (noticeInfo.getDraft_type() == 1) {
                signIcon.setVisibility(View.VISIBLE);
                if (noticeInfo.getSend_status() == 1) {
                    signIcon.setBackgroundResource(R.drawable.ic_notice_sending);
                } else {
                    signIcon.setBackgroundResource(R.drawable.ic_notice_send_failed);
                }
            } else if (noticeInfo.getIsProcess() == 1) {
                signIcon.setVisibility(View.VISIBLE);
                signIcon.measure(0, 0);

            } else {
                signIcon.setVisibility(View.GONE);
            }


            // showRead 1 in the extended parameters hides the read count even after the branches
            // above showed it.
            if (noticeInfo.getExtendParam() != null && noticeInfo.getExtendParam().getShowRead() == 1) {
                unreadText.setVisibility(View.GONE);
            }

            // The content width is shrunk by the measured read-count label plus 15dp so the two
            // fit on one line.
            int maxLen = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 110f);
            if (unreadText.getVisibility() == View.VISIBLE) {
                unreadText.measure(0, 0);
                maxLen -= unreadText.getMeasuredWidth() + DisplayUtils.dp2px(context, 15f);
            }
            contentText.setMaxWidth(maxLen);
        }

        /**
         * Null, empty and whitespace-only strings all count as blank.
         */
        private boolean isBlank(String content) {
            if (content == null || content.length() == 0) {
                return true;
            }

            return !Pattern.compile("\\S").matcher(content).find();
        }
    }

    /**
     * 消息记录搜索结果
     */
    public class MessageRecordViewHolder {

        public View itemContainer;
        public ConversationAvatar2 avatar;
        public TextView titleText; //名称
        public TextView senderText; //发送者名字
        public TextView contentText; //消息内容

        public MessageRecordViewHolder(View view) {
            itemContainer = ViewFinder.findView(view, R.id.itemContainer);
            avatar = ViewFinder.findView(view, R.id.iv_icon);
            titleText = ViewFinder.findView(view, R.id.tvName);
            senderText = ViewFinder.findView(view, R.id.tvSender);
            contentText = ViewFinder.findView(view, R.id.tvContent);
        }

        public void bind(MessageSearchResult conversationInfo) {
            int type = conversationInfo.getIconType();
            if (type == 0) {
                String url = ImageUrls.toSquareUrl(conversationInfo.getPic(), 120);
                conversationInfo.setPic(url);
                avatar.setImage(url);
            } else if (type == 1) {
                avatar.setImage(conversationInfo.getListPic());
            } else if (type == 2) {
                avatar.setImageResource(conversationInfo.getImageResource());
            }

            titleText.setText(conversationInfo.getTitle());
            // More than one hit collapses to a "N related messages" line; exactly one hit shows
            // that message. An empty list falls through to get(0) and would throw.
            if (conversationInfo.getListMsg().size() > 1) {
                senderText.setVisibility(View.GONE);
                contentText.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                contentText.setText(context.getString(R.string.message_tip_related_to, conversationInfo.getListMsg().size()));
            } else {
                contentText.setTextColor(context.getResources().getColor(R.color.color_333333));
                int chatType = conversationInfo.getConversationType();
                EmMessage message = conversationInfo.getListMsg().get(0);
                // Assumes the single matched message is a text message; any other body type fails
                // this cast.
                EMTextMessageBody body = (EMTextMessageBody) message.getEMMessage().getBody();
                String content = body.getMessage();
                ContactPersonInfo contact = ContactPersonInfoDao.getInstance(context).resolveByUid(message.getFrom());
                int maxLen = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 80f);
                String selfUid = AccountManager.getInstance().getCurrentAccount().getUid();
                // In a one-to-one chat (type 0) the sender is shown only for the user's own
                // messages; in other chat types it is always shown when a display name resolves.
                boolean showSender = chatType != 0 ||
                        TextUtils.equals(selfUid, message.getFrom());
                if (showSender && contact != null && !TextUtils.isEmpty(contact.getShowName())) {
                    senderText.setVisibility(View.VISIBLE);
                    senderText.setText(contact.getShowName() + ":");
                    senderText.measure(0, 0);
                    // The sender label is measured unconstrained so its width can be taken off the
                    // space left for the content line.
                    maxLen -= senderText.getMeasuredWidth();
                    setHighlightedContent(content, maxLen);
                } else {
                    senderText.setVisibility(View.GONE);
                    setHighlightedContent(content, maxLen);
                }
            }
        }

        /**
         * 设置关键字高亮显示的内容
         */
        private void setHighlightedContent(String content, int maxLen) {
            Paint paint = new Paint();
            paint.setTextSize(DisplayUtils.sp2px(context, 13));
            Rect bounds = new Rect();
            paint.getTextBounds(content, 0, content.length(), bounds);
            int measuredW = bounds.width();
            // With a null searchKeyword, indexOf throws; this holder expects search mode to have
            // set a keyword.
            int keyIndex = content.indexOf(searchKeyword);

            contentText.setEllipsize(TextUtils.TruncateAt.END);
            // 消息中间要显示的内容
            if (maxLen < measuredW && keyIndex > 2) {
                String preview = "..." + content.substring(keyIndex - 2);
                paint.getTextBounds(preview, 0, preview.length(), bounds);
                measuredW = bounds.width();
                if (measuredW < maxLen) {
                    contentText.setEllipsize(TextUtils.TruncateAt.START);
                    contentText.setText(HighlightUtils.highlight(content, searchKeyword));
                } else {
                    contentText.setText(HighlightUtils.highlight(preview, searchKeyword));
                }
            } else { //一行完全显示
                contentText.setText(HighlightUtils.highlight(content, searchKeyword));
            }
        }
    }

}
