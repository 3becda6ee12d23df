/*
 * Binds HeaderItem entries to single-TextView rows, each with the item's title and icon. One of
 * two fixed looks is applied, chosen by the style passed at construction. Style 0 is a horizontal
 * row with the icon on the left and an arrow on the right. Style 1 is a centered tile with smaller
 * text and the icon above it. A click reports the bound item's title to the OnHeaderClickListener.
 * The handler is attached only while a row is being bound, so setListener must come before rows
 * are bound.
 */
package app.course.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.HeaderItem;

import app.speech.ScreenUtils;

import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<HeaderItem> items;
    public OnHeaderClickListener listener;
    /**
     * Only 0 and 1 are handled. Any other value sets just the title text and leaves the rest to
     * the layout defaults, or to whatever a recycled row last had.
     */
    public int style;

    public HeaderAdapter(Context context, List<HeaderItem> items) {
        // Defaults to style 0, the row with a trailing arrow.
        this(context,items,0);
    }

    public HeaderAdapter(Context context, List<HeaderItem> items,int style) {
        this.context = context;
        this.items = items;
        this.style = style;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HeaderItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            header.titleView.setText(item.getTitle());
            if(style == 0) {
                header.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, R.drawable.ic_right_arrow, 0);
                header.titleView.setGravity(Gravity.CENTER_VERTICAL);
                // dpToPx converts to pixels for the device density, giving 15dp of horizontal
                // padding and 10dp of vertical padding whatever the screen.
                header.titleView.setPadding(ScreenUtils.dpToPx(context,15f), ScreenUtils.dpToPx(context,10f),
                        ScreenUtils.dpToPx(context,15f), ScreenUtils.dpToPx(context,10f));
                header.titleView.setTextSize(16f);
            }else if(style == 1){
                header.titleView.setTextSize(13f);
                header.titleView.setTextColor(ContextCompat.getColor(context,R.color.color_ff475466));
                header.titleView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                header.titleView.setGravity(Gravity.CENTER);
                header.titleView.setPadding(ScreenUtils.dpToPx(context,12f), ScreenUtils.dpToPx(context,10f),
                        ScreenUtils.dpToPx(context,12f), ScreenUtils.dpToPx(context,10f));
            }
            // The click handler closes over the final item of this bind, so the title reported is
            // the one for this position.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeaderClick(item.getTitle());
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the item get layout params from the
        // RecyclerView; RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_hearder, parent, false);
        return new HeaderHolder(view);
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item);
        }
    }

    public void setListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(String title);
    }
}
