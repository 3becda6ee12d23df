/*
 * Shows clarity options in a RecyclerView and highlights the row whose text equals
 * selectedClarity, which starts as the clarity_MD string resource. Selection is tracked by display
 * text, not by position. Tapping a different row requests a redraw, reports the item to the
 * listener, then records the new selection. selectClarity changes the highlight with no callback
 * and no redraw, so its caller must notify the adapter.
 */
package video.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;

import java.util.List;

public class ClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ClarityItem> items;
    /**
     * Compared with ClarityItem.getClarityString, so items sharing the same text are highlighted
     * together.
     */
    public String selectedClarity="";
    public void setListener(ClarityListener listener) {
        this.listener = listener;
    }

    public ClarityListener listener;

    public ClarityAdapter(Context context, List<ClarityItem> list) {
        this.context = context;
        this.items = list;
        selectedClarity=context.getString(R.string.clarity_MD);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_video_clarity, parent, false);
        return new ClarityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClarityViewHolder clarityViewHolder = (ClarityViewHolder) holder;
        final ClarityItem item = items.get(position);
        final String clarity=item.getClarityString();
        clarityViewHolder.titleView.setText(clarity);
        // Highlight colour for the selected row; every other row is drawn white.
        if (TextUtils.equals(selectedClarity,clarity)) {
            clarityViewHolder.titleView.setTextColor(Color.parseColor("#0099ff"));
        } else {
            // 字体默认颜色色值
            clarityViewHolder.titleView.setTextColor(Color.WHITE);
        }

        clarityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //同样的清晰度不回调
                if(TextUtils.equals(selectedClarity,clarity)){
                    return;
                }
                // Rows are rebound on a later layout pass, by which time selectedClarity below
                // already holds the new text.
                notifyDataSetChanged();
                if (listener!=null) {
                    // During this callback selectedClarity still holds the previous text.
                    listener.onClarityClick(item);
                }
                selectedClarity=clarity;

            }
        });
    }

    /**
     * Updates the highlight by text only; call notifyDataSetChanged afterwards to repaint.
     */
    public void selectClarity(ClarityItem item){
        selectedClarity=item.getClarityString();
    }
    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }

    public class ClarityViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ClarityViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvItem);
        }
    }


    public interface ClarityListener {
        void onClarityClick(ClarityItem item);
    }
}
