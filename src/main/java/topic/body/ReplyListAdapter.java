package topic.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

/**
 * Reply rows of a list screen (a notice's replies): author, content and a "top" badge per reply. A long press on a
 * reply opens the subclass's reply menu; what the menu picks goes to the {@link ReplyListener}.
 */
public abstract class ReplyListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<TopicReply> dataList;
    public OperationAuth auth;
    public ReplyListener replyListener;

    public ReplyListAdapter(Context context, List<TopicReply> dataList, OperationAuth auth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.auth = auth;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReplyHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ReplyHolder)) {
            convertView = inflater.inflate(R.layout.item_notice_reply, parent, false);
            holder = new ReplyHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvReplyName);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvReplyContent);
            holder.topBadge = convertView.findViewById(R.id.tvReplyTop);
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        final TopicReply reply = (TopicReply) getItem(position);
        holder.nameView.setText(reply.getCreater_name());
        holder.contentView.setText(reply.getContent());
        showTopBadge(holder, reply);
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showReplyMenu(reply, reply.getReplyTo(), v, null, null, position);
                return true;
            }
        });
        return convertView;
    }

    public void showTopBadge(ReplyHolder holder, TopicReply item) {
        holder.topBadge.setVisibility(View.GONE);
    }

    /** The menu of a long-pressed reply (copy, edit, top, delete, share, report). */
    public abstract void showReplyMenu(TopicReply reply, TopicReply targetReply, View v, TopicImage topicimage,
                                       View maskView, int position);

    /** Takes a deleted reply off the list and tells the screen, which deletes it on the server. */
    public void removeReply(TopicReply reply) {
        dataList.remove(reply);
        notifyDataSetChanged();
        if (replyListener != null) {
            replyListener.onReplyDelete(reply);
        }
    }

    public static class ReplyHolder {
        public TextView nameView;
        public TextView contentView;
        public View topBadge;
    }

    /** What the reply rows ask of the screen. */
    public interface ReplyListener {
        /** Report a reply. */
        void onReplyClick(TopicReply reply);

        /** Edit a reply (targetReplyId -1: it answers no other reply). */
        void onReplyPageChanged(TopicReply reply, int targetReplyId, int position);

        /** Put a reply on top, or take it off. */
        void onReplyCollect(TopicReply reply);

        void onReplyDelete(TopicReply reply);
    }
}
