/*
 * Horizontal counterpart of ClarityAdapter with the same selection rules. It highlights the row
 * whose text equals selectedClarity, which starts as the clarity_MD string resource. A tap on a
 * different row requests a redraw, calls the listener, then stores the new text. selectClarity
 * sets the highlight without a callback or a redraw. SettingDialog uses this adapter for its
 * clarity row.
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

public class HorizonClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ClarityItem> items;
    /**
     * Matched against getClarityString, so the highlight follows text, not position.
     */
    public String selectedClarity="";
    public void setListener(HorizonClarityListener listener) {
        this.listener = listener;
    }

    public HorizonClarityListener listener;

    public HorizonClarityAdapter(Context context, List<ClarityItem> list) {
        this.context = context;
        this.items = list;
        selectedClarity=context.getString(R.string.clarity_MD);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with no parent drops the layout_ attributes on the item layout's root, so
        // RecyclerView applies its default item params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_clarity_horizon, null);
        return new HorizonClarityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HorizonClarityViewHolder clarityViewHolder = (HorizonClarityViewHolder) holder;
        final ClarityItem item = items.get(position);
        final String clarity=item.getClarityString();
        clarityViewHolder.titleView.setText(clarity);
        // Selected row in the highlight colour, all others white.
        if (TextUtils.equals(selectedClarity,clarity)) {
            clarityViewHolder.titleView.setTextColor(Color.parseColor("#0099ff"));
        } else {
                                    //字体默认颜色色值
            clarityViewHolder.titleView.setTextColor(Color.WHITE);
        }

        clarityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current clarity does nothing, not even a callback.
                if(TextUtils.equals(selectedClarity,clarity)){
                    return;
                }
                // Rebinding happens on a later layout pass, after selectedClarity has been updated
                // below.
                notifyDataSetChanged();
                if (listener!=null) {
                    listener.onClarityClick(item);
                }
               selectedClarity=clarity;

            }
        });
    }

    /**
     * Highlight only; the caller must notify the adapter to repaint.
     */
    public void selectClarity(ClarityItem item){
        selectedClarity=item.getClarityString();
    }
    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }

    public class HorizonClarityViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HorizonClarityViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvItem);
        }
    }


    public interface HorizonClarityListener {
        void onClarityClick(ClarityItem item);
    }
}
