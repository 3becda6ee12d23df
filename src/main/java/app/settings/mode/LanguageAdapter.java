/*
 * Shows LanguageItem names in a RecyclerView and marks one row as checked with a left drawable.
 * Binding compares each row's position with selectedPosition. A row click first reports the item
 * to the optional LanguageListener, then moves the selection to that row and redraws every row so
 * the old mark disappears. The selection is held only as a position, so callers that replace the
 * list must set it again.
 */
package app.settings.mode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.LanguageItem;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<LanguageItem> languages;
    public LanguageListener listener;
    /**
     * Position of the checked row. It starts at 0, so the first row shows as checked until
     * setSelectedPosition or a click changes it.
     */
    public int selectedPosition;

    public LanguageAdapter(Context context, List<LanguageItem> item) {
        this.context = context;
        this.languages = item;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return languages == null ? 0 : languages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        LanguageAdapter.ViewHolder viewHolder = (LanguageAdapter.ViewHolder) holder;
        LanguageItem item = languages.get(position);
        viewHolder.getNameView().setText(item.getName());
        // Only the matching row gets the drawable. Every other row clears it explicitly, because a
        // recycled view keeps whatever drawable it was last given.
        if (selectedPosition == position) {
            viewHolder.getCheckedView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_selected, 0, 0, 0);
        } else {
            viewHolder.getCheckedView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(LanguageAdapter.this) != null) {
                    getListener(LanguageAdapter.this).onLanguageSelected(item);
                }
                selectPosition(LanguageAdapter.this, position);
                // A full refresh rebinds both the previously checked row and the new one.
                notifyDataSetChanged();
            }
        });

    }


    public static LanguageListener getListener(LanguageAdapter adapter) {
        return adapter.listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_set_language, parent, false);

        return new ViewHolder(view);
    }

    public static int selectPosition(LanguageAdapter adapter, int position) {
        return adapter.selectedPosition = position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView checkedView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            checkedView = itemView.findViewById(R.id.tvChecked);
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getCheckedView() {
            return checkedView;
        }
    }

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    public interface LanguageListener {
        void onLanguageSelected(LanguageItem item);
    }
}
