/*
 * Shows a flat list of calling codes in a RecyclerView, where each row is a plain TextView. Items
 * with no code are letter headers, and the rest are country rows that report a tap to the
 * listener. The view type chosen in getItemViewType decides the styling in onCreateViewHolder and
 * the binding in onBindViewHolder.
 */
package app.login.account;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.study.account.NationalCode;

import java.util.List;

/**
 * The rows of the calling-code picker: a letter header for a row without a code, else the
 * country name (Chinese or English) with its "+code".
 */
public class NationalCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface NationalCodeSelectListener {
        void onSelected(NationalCode nationalCode);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CODE = 1;

    /**
     * The list is held, not copied, so a caller that changes it must call notifyDataSetChanged.
     */
    private final List<NationalCode> items;
    private final boolean chineseMode;
    private NationalCodeSelectListener listener;

    public NationalCodeAdapter(List<NationalCode> items, boolean chineseMode) {
        this.items = items;
        this.chineseMode = chineseMode;
    }

    public void setListener(NationalCodeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null code is the only sign of a header; any non-null code, even an empty one, makes a
        // country row.
        return items.get(position).getCode() == null ? TYPE_HEADER : TYPE_CODE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_HEADER) {
            // Headers use a third of the padding vertically: at a density of 3.0 that is 36 px at
            // the sides and 12 px at the top and bottom.
            view.setPadding(padding, padding / 3, padding, padding / 3);
            view.setBackgroundColor(0xFFF2F2F2);
            view.setTextColor(0xFF999999);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(0xFF333333);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NationalCode code = items.get(position);
        TextView view = (TextView) holder.itemView;
        if (code.getCode() == null) {
            view.setText(code.getIndicator());
            // Recycled views may still hold the click listener of an earlier country row, so
            // headers clear it.
            view.setOnClickListener(null);
            return;
        }
        // The English name is used outside Chinese mode and whenever the Chinese name is null.
        String name = chineseMode && code.getZh() != null ? code.getZh() : code.getEn();
        // For example, "France" with code "33" shows as "France  +33".
        view.setText(name + "  +" + code.getCode());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps.
                if (listener != null) {
                    listener.onSelected(code);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
