/*
 * Shows each ContentEntity as a single TextView built in code, holding the title and its row
 * values one per line. Items with a non-empty URL open it through UrlOpener when tapped.
 */
package app.core.main.robot.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.robot.bean.ContentEntity;
import com.elnoren.mobile.robot.bean.RowEntity;

import java.util.List;

import app.robot.util.UrlOpener;

/**
 * Rows of an AI assistant answer list: each item's title with its row values under it; a tap on an item with a link
 * opens the link.
 */
public class RobotMessageAdapter extends RecyclerView.Adapter<RobotMessageAdapter.ItemHolder> {
    private final Context context;
    private final List<ContentEntity> items;

    public RobotMessageAdapter(Context context, List<ContentEntity> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 12 dp in whole pixels, truncated. At density 3 that is 36 px on the sides and 18 px at
        // top and bottom.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final ContentEntity item = items.get(position);
        // A null title starts the text empty, so the rows then begin with a newline. For example,
        // title "Weather" with rows "Sunny", null and "25" shows Weather, Sunny and 25 on three
        // lines.
        StringBuilder text = new StringBuilder(item.getContentTitle() == null ? "" : item.getContentTitle());
        List<RowEntity> rows = item.getContentSubList();
        if (rows != null) {
            for (RowEntity row : rows) {
                if (row.getRowValue() != null) {
                    text.append('\n').append(row.getRowValue());
                }
            }
        }
        holder.textView.setText(text);
        // The listener is set to null for items without a URL, so a recycled holder loses the
        // previous item's link.
        holder.itemView.setOnClickListener(item.getContentUrl() == null || item.getContentUrl().isEmpty() ? null
                : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(context, item.getContentUrl());
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the row's only view, the TextView built in onCreateViewHolder.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ItemHolder(TextView view) {
            super(view);
            this.textView = view;
        }
    }
}
