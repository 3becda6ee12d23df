/*
 * Binds a list of MessageItem to list rows, reusing recycled rows through a view holder kept in
 * each row's tag. Each row shows the highlighted title, the subtitle, the formatted time, the logo
 * and a "1" badge for unread items. A delete button appears only when the item has a delete URL,
 * and pressing it hands the item to the OnMessageClickListener. The adapter keeps the list by
 * reference, and setMessages only swaps that reference without notifying the adapter.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageItem;
import com.elnoren.mobile.group.ui.GroupAvatar;

import app.base.util.ViewFinder;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.media.HighlightUtils;

import java.util.List;

/**
 * 消息列表适配器
 */

public class MessageListAdapter extends BaseAdapter {

    public static final int DEFAULT_VIEW_TYPE = 0;

    public static ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public Context context;

    /**
     * Read directly by getCount and getItem, so changes to this list show once the adapter is
     * notified.
     */
    public List<MessageItem> messages;

    public OnMessageClickListener listener;

    public interface OnMessageClickListener {
        void onMessageClick(MessageItem item);
    }

    public MessageListAdapter(Context context, List<MessageItem> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        // A row is inflated only when no recycled view is given, and its holder goes into the tag
        // so reused rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_species_message, null);
            viewHolder = new MessageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));

        return convertView;
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
    }

    public class MessageViewHolder {
        public ViewGroup container;
        public TextView deleteButton;
        public GroupAvatar avatar;
        public TextView name;
        public View imageFrame;
        public TextView content;
        public TextView time;
        public TextView unreadCount;
        public View noticeBody;
        public LinearLayout rewardLayout;

        public MessageViewHolder(View convertView) {
            container = (ViewGroup) ViewFinder.findView(convertView, R.id.itemContainer);
            imageFrame = ViewFinder.findView(convertView, R.id.fl_imageView);
            avatar = (GroupAvatar) ViewFinder.findView(convertView, com.fanzhou.R.id.iv_icon);
            name = (TextView) ViewFinder.findView(convertView, R.id.tvName);
            time = (TextView) ViewFinder.findView(convertView, com.fanzhou.R.id.tvTime);
            content = (TextView) ViewFinder.findView(convertView, com.fanzhou.R.id.tvContent);
            deleteButton = (TextView) ViewFinder.findView(convertView, R.id.tvDelete);
            unreadCount = (TextView) ViewFinder.findView(convertView, R.id.tv_unread_count);
            noticeBody = ViewFinder.findView(convertView, R.id.vNoticeBody);
            rewardLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.vReward);
            // Every avatar is set to style 1 once, when the row is created.
            avatar.setAvatarStyle(1);
        }

        public void bind(final MessageItem item) {
            // Each bind resets the reward row and the notice body, because the row may last have
            // shown another item.
            rewardLayout.setVisibility(View.GONE);
            noticeBody.setVisibility(View.VISIBLE);

            //消息
            if (item.getIsRead() == 0) {
                // An item whose getIsRead() is 0 shows a fixed badge of "1"; any other value hides
                // the badge.
                unreadCount.setVisibility(View.VISIBLE);
                unreadCount.setText("1");
            } else {
                unreadCount.setVisibility(View.GONE);
            }
            //设置时间
            time.setText(ChatTimeFormatter.formatTime(item.getTime(), context));

            // The title is set through HighlightUtils rather than plain setText.
            HighlightUtils.applyHighlight(name, item.getTitle());
            content.setText(item.getSubtitleStr());

            // The avatar image is set only for a non-empty logo; otherwise the view keeps whatever
            // image it already had.
            if (!TextUtils.isEmpty(item.getLogo())) {
                avatar.setImage(item.getLogo());
            }

            // A new click listener is attached on each bind so it holds the current item. The
            // outer listener field is read at click time, so a listener set after binding still
            // gets the click.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMessageClick(item);
                    }
                }
            });

            // The delete button is shown exactly when the item has a non-empty delete URL.
            if (TextUtils.isEmpty(item.getDeleteUrl())) {
                setDeleteButtonVisible(false);
            } else {
                setDeleteButtonVisible(true);
            }
        }

        public void setDeleteButtonVisible(boolean visible) {
            // The container's layout params must be MarginLayoutParams, or this cast fails.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            if (visible) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // A visible button sets the container's right margin to minus 81dp converted to
            // pixels, so the container reaches past its parent's right edge by that amount. Hiding
            // the button puts the margin back to 0.
            lp.rightMargin = -DisplayUtils.dp2px(container.getContext(), visible ? 81 : 0);
            container.setLayoutParams(lp);
        }
    }
}
