/*
 * Shows danmaku messages as rows with a time, a sender name and the message text, and keeps track
 * of one highlighted row. onCreateViewHolder inflates each row. onBindViewHolder formats the time,
 * hands the text to bindMessage to split off the sender and render emoji, and applies the
 * highlight. The first tap on a row selects it and redraws every row. A second tap on the row that
 * is already selected passes its model to the registered listener. The constructor keeps the
 * caller's list itself, so the caller's later edits show up after a notify call.
 */
package live.danmaku.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.DanmakuModel;

import app.live.player.BigEmoji;
import com.elnoren.library.util.TimeFormatter;

import java.util.List;

public class DanmakuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<DanmakuModel> items;
    public Context context;
    /**
     * Adapter position of the highlighted row, where -1 means no row is selected; nothing here
     * moves or resets it when the list is replaced or reordered.
     */
    public int selectedPosition = -1;
    public OnDanmakuClickListener listener;

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView, nameView, messageView;
        public ImageView selectView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tvChatTime);
            nameView = itemView.findViewById(R.id.tvName);
            messageView = itemView.findViewById(R.id.tvChat);
            selectView = itemView.findViewById(R.id.ivSelect);
        }
    }

    public DanmakuAdapter(Context context, List<DanmakuModel> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder chatHolder = (ChatViewHolder) holder;
        final DanmakuModel model = items.get(position);
        // The time is cast to int and negative values are clamped to 0, so a time of -5 is
        // formatted exactly like 0.
        int time = (int) model.getTime();
        if (time < 0) {
            time = 0;
        }
        String timeText = TimeFormatter.format(time);
        chatHolder.timeView.setText(timeText);
        bindMessage(model.getMessage().toString(), chatHolder);
        //初始化为正常背景色
        chatHolder.itemView.setBackgroundColor(Color.WHITE);
        // Every bind resets the background and hides the marker first, because a recycled holder
        // may still carry the highlight from another position.
        chatHolder.selectView.setVisibility(View.GONE);
        if (selectedPosition == position) {
            chatHolder.itemView.setBackgroundColor(Color.parseColor("#F5F6FA"));
            chatHolder.selectView.setVisibility(View.VISIBLE);
        }

        // The click listener captures this bind's position and model. A tap on an unselected row
        // makes it the selection, and notifyDataSetChanged redraws all rows so the old highlight
        // clears. A tap on the selected row calls the listener, if one is set.
        chatHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position) {
                    if (listener != null) {
                        listener.onItemClick(model);
                    }
                } else {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_chat, parent, false);
        return new ChatViewHolder(view);
    }

    private void bindMessage(String message, ChatViewHolder chatViewHolder) {
        // Splits "sender：content" on the full-width colon; e.g. "Ann：hi" shows "Ann：" as the name
        // and "hi" as the text. Any other shape clears the name and shows the whole
        // message.
        String[] msg = message.split("：");
        // Exactly two parts are needed, so "a：b：c" splits into three parts and is shown whole with
        // an empty name.
        if (msg.length == 2) {
            chatViewHolder.nameView.setText(msg[0] + "：");
            message = msg[1];
        } else {
            chatViewHolder.nameView.setText("");
        }
        // Big-emoji codes take priority; only messages without them go through SmileUtils for
        // smiley conversion.
        if (BigEmoji.containsCode(message)) {
            chatViewHolder.messageView.setText(BigEmoji.toSpannable(context, message));
        } else {
            Spannable spannable = SmileUtils.getSmiledText(context, message);
            chatViewHolder.messageView.setText(spannable);
        }
    }

    public void setListener(OnDanmakuClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called only for a second tap on the row that is already selected.
     */
    public interface OnDanmakuClickListener {
        void onItemClick(DanmakuModel danmaku);
    }
}
