/*
 * Binds message search results into a RecyclerView, with each row showing an avatar, a name, the
 * formatted last-message time and a content snippet around the search keyword. The constructor
 * computes the available text width and reads the keyword from the context when it is a
 * TextSource. setEllipsizedText measures the content at 16sp against that width and chooses end
 * ellipsizing, start ellipsizing, or a string cut to begin two chars before the keyword. Row
 * clicks go to the listener set through setListener.
 */
package app.chat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MsgRecordDetail;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;

import app.net.http2.DisplayUtils;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.base2.TextSource;
import app.media.HighlightUtils;

import java.util.List;

public class MsgRecordSearchAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<MsgRecordDetail> records;
    public OnRecordClickListener listener;
    /**
     * Pixel width available for the content text: for example, a 1080px screen at density 3 gives
     * 1080 - 210 = 870.
     */
    public int maxWidth;
    /**
     * Read only once, at construction, so later changes to the TextSource's text do not reach this
     * adapter.
     */
    public String keyword;

    public MsgRecordSearchAdapter(Context context, List<MsgRecordDetail> records) {
        this.context = context;
        this.records = records;
        maxWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 70.0F);
        if (context instanceof TextSource) {
            keyword = ((TextSource) context).getText();
        }
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MsgRecordDetail record = records.get(position);
        ((RecordViewHolder) holder).bind(record);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_record_search_result, parent, false));
    }

    public void setListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ConversationAvatar2 avatar;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ConversationAvatar2) itemView.findViewById(com.fanzhou.R.id.iv_icon);
            timeView = (TextView) itemView.findViewById(com.fanzhou.R.id.tvTime);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            contentView = (TextView) itemView.findViewById(com.fanzhou.R.id.tvContent);
        }

        public void bind(final MsgRecordDetail record) {
            avatar.setImage(record.getPic());
            titleView.setText(record.getName());
            String timeText = ChatTimeFormatter.format(record.getLastMsgTime(), itemView.getContext());
            // The time view is hidden when the formatter returns empty text.
            if (TextUtils.isEmpty(timeText)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(timeText);
                timeView.setVisibility(View.VISIBLE);
            }
            setEllipsizedText(contentView, record.getContent());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so calling setListener after binding
                    // still takes effect.
                    if (listener != null) {
                        listener.onRecordClick(record);
                    }
                }
            });
        }
    }

    private void setEllipsizedText(TextView textView, String text) {
        // A separate Paint at 16sp is used to estimate the text's pixel width, independently of
        // the TextView's own paint.
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtils.sp2px(context, 16.0F));
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        final int measuredWidth = rect.width();
        int index = text.indexOf(keyword);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The keyword index of -1 (not found) or 0 to 2 also lands here, since there is no leading
        // text worth cutting; the full text then ellipsizes at the end.
        if (maxWidth >= measuredWidth || index <= 2) {
            // No truncate, add highlight only
            HighlightUtils.applyHighlight(textView, text);
        } else {
            // Truncate to keep 2 chars before the keyword
            String truncate = "..." + text.substring(index - 2);
            paint.getTextBounds(truncate, 0, truncate.length(), rect);
            // If the cut string fits, the full text is shown ellipsized at the start, which still
            // leaves the keyword visible. Otherwise the cut string is shown and its tail
            // ellipsizes at the end.
            if (rect.width() < maxWidth) {
                textView.setEllipsize(TextUtils.TruncateAt.START);
                HighlightUtils.applyHighlight(textView, text);
            } else {
                HighlightUtils.applyHighlight(textView, truncate);
            }
        }
    }

    public interface OnRecordClickListener {
        void onRecordClick(MsgRecordDetail record);
    }
}
