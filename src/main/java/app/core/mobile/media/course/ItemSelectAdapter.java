/*
 * Keeps the item texts in its own list plus one selectedPosition index. setData,
 * setSelectedPosition and taps all change that index and then redraw every row with
 * notifyDataSetChanged. onBindViewHolder colors the row whose position equals the index. Rows are
 * plain TextViews built in code.
 */
package app.core.mobile.media.course;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A single choice among texts (play lines, clarities): the chosen one is highlighted, a tap chooses another and tells
 * the listener.
 */
public class ItemSelectAdapter extends RecyclerView.Adapter<ItemSelectAdapter.ItemHolder> {

    public interface OnItemSelectListener {
        void onItemSelected(int position, String itemValue);
    }

    private static final int COLOR_SELECTED = 0xFF3A8BFF;
    private static final int COLOR_NORMAL = Color.WHITE;

    private final Context context;
    private final List<String> items = new ArrayList<>();
    /**
     * Defaults to 0, so the first item counts as chosen before any data arrives. For a non-empty
     * list it is kept within 0 to size-1.
     */
    private int selectedPosition;
    private OnItemSelectListener listener;

    public ItemSelectAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items; the chosen position stays when it still exists, else the first item is chosen.
     */
    public void setData(List<String> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Example: the chosen position is 3 and the new list has 2 items; 3 >= 2, so the choice
        // falls back to 0. An empty list also gives 0, which getSelectedItem then reports as null.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored, leaving both the choice and the rows unchanged.
        if (position >= 0 && position < items.size()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /** The chosen text, or null when there are no items. */
    public String getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // The padding is 8 dp, which is 24 px at density 3.0.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        holder.textView.setText(items.get(position));
        boolean selected = position == selectedPosition;
        holder.textView.setSelected(selected);
        holder.textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position rather than the position captured at
                // bind time, because the click listener outlives the bind. NO_POSITION means the
                // row is no longer in the adapter.
                int p = holder.getAdapterPosition();
                // Tapping the row that is already chosen does nothing, and the listener is not
                // called.
                if (p == RecyclerView.NO_POSITION || p == selectedPosition) {
                    return;
                }
                selectedPosition = p;
                // The whole list is redrawn so the previous row loses its highlight. The listener
                // hears of the change only after that.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(p, items.get(p));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ItemHolder(TextView view) {
            super(view);
            this.textView = view;
        }
    }
}
