/*
 * Binds the "all replies" row of a note's reply list: tapping its text hands the row's topic reply
 * to the registered TopicReplyListener, and the bottom divider shows only when the row is the last
 * item of the adapter data.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;

import app.group.TopicReplyListener;

import app.adapter.BaseRecyclerAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 笔记回复 全部回复
 */
public class ReplyMoreAdapter extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {
    public TopicReplyListener replyListener;

    @Override
    public void bindView(BaseViewHolder baseViewHolder, Parcelable item, int position) {
        bindReplyMore((NoteReplyMoreBean) item, baseViewHolder, position);
    }

    /**
     * 回复全部
     */
    public void bindReplyMore(NoteReplyMoreBean replyMore, BaseViewHolder holder, int position) {
        TextView tvReplyMore = (TextView) holder.getView(R.id.tvReplyMore);
        tvReplyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (replyListener != null) {
                    replyListener.onReplyShare(replyMore.getTopicReply());
                }
            }
        });

        holder.setVisible(R.id.bottomline, false);
        // The divider starts hidden and stays hidden when data is empty; the last-item test
        // compares references, so an equal but distinct object does not count as last.
        List<Parcelable> list = data;
        if (list == null || list.isEmpty()) {
            return;
        }
        Parcelable tempItem = data.get(data.size() - 1);
        if (tempItem == replyMore) {
            holder.setVisible(R.id.bottomline, true);
        } else {
            holder.setVisible(R.id.bottomline, false);
        }
    }

    @Override
    public int getViewType() {
        return 1000;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_reply_more;
    }

    public void setReplyListener(TopicReplyListener listener) {
        this.replyListener = listener;
    }
}
