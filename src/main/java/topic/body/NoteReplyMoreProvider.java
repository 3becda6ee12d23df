/*
 * Binds the "more replies" row in a multi-type list. Clicking its text passes the bean's topic
 * reply to the TopicReplyListener given through setListener. The row's bottom line is shown only
 * when its item is the last one in the adapter data.
 */
package topic.body;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;

import com.chad.library.adapter.base.BaseViewHolder;
import app.group.TopicReplyListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class NoteReplyMoreProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Stays null until setListener is called, and clicks are ignored until then.
     */
    public TopicReplyListener listener;

    @Override
    public int layout() {
        return R.layout.item_note_reply_more;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable data, int position) {
        // The adapter must send only NoteReplyMoreBean items to this provider, because any other
        // Parcelable fails this cast.
        bindReplyMore((NoteReplyMoreBean)data, helper, position);
    }

    public void bindReplyMore(NoteReplyMoreBean item, BaseViewHolder helper, final int position) {
        TextView tvReplyMore = helper.getView(R.id.tvReplyMore);
        final NoteReplyMoreBean bean = item;
        tvReplyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyShare(bean.getTopicReply());
                }
            }
        });

        helper.setGone(R.id.bottomline, false);
        // Uses identity, not equals, to decide whether this is the final item; a null or empty
        // data list keeps the line hidden.
        if (mData == null || mData.isEmpty() || mData.get(mData.size() - 1) != item) {
            helper.setGone(R.id.bottomline, false);
            return;
        }
        helper.setGone(R.id.bottomline, true);
    }

    public void setListener(TopicReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public int viewType() {
        // Type id that keeps this provider's rows apart from other providers in the same adapter.
        return 3;
    }
}
