/*
 * Renders a list of ResourceLog records in a RecyclerView, one row per record, and marks each
 * row's top-sign state with an option icon. setLogs takes each new list: the first one is shown
 * whole, and later ones are diffed against the current list so that only changed rows are
 * animated. Rows are identified by cataid, key and top sign. Each row's stable id is a hash of its
 * cataid and key. Tapping the option icon hands the record and the opposite sign value to the
 * registered OnTopSignClickListener, which decides what to do with it.
 */
package home.recent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.util2.LanguageUtil;
import app.resources.DownloadManager;

import java.util.List;
import java.util.Objects;

public class RecentRecordAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Stays null until setLogs is first called. getItemCount treats null as an empty list, but
     * getItem and getItemId assume a list is present.
     */
    public List<ResourceLog> resourceLogs;
    public DownloadManager recordListener;

    /**
     * Optional. While it is null, rows whose top sign is not 1 get no option icon from bindItem,
     * and taps on the icon do nothing.
     */
    public OnTopSignClickListener clickListener;

    public RecentRecordAdapter2(Context context, DownloadManager recordListener) {
        this.context = context;
        this.recordListener = recordListener;
        // getItemId supplies the stable ids. RecyclerView only accepts this flag before an
        // observer is registered, so it is set in the constructor.
        setHasStableIds(true);
    }

    public void setClickListener(OnTopSignClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A list reaches the diff branch only after a non-null list has been stored, so a null first
     * list leaves the adapter empty and the next call takes the first branch again. Once a list is
     * stored, later calls must pass a non-null list, because the callback reads its size.
     */
    public void setLogs(List<ResourceLog> resourceLogs) {
        if (this.resourceLogs == null) {
            this.resourceLogs = resourceLogs;
            notifyDataSetChanged();
        } else {
            // calculateDiff runs synchronously and reads the old list through the field, so the
            // field must still hold the old list until the diff result is returned.
            final List<ResourceLog> logs = resourceLogs;
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {

                // A change in top sign counts as a different item (remove plus insert) rather
                // than a content change. Other fields are compared with equals.
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    ResourceLog oldLog = RecentRecordAdapter2.this.resourceLogs.get(oldItemPosition);
                    ResourceLog newLog = logs.get(newItemPosition);
                    return Objects.equals(oldLog, newLog);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    ResourceLog oldLog = RecentRecordAdapter2.this.resourceLogs.get(oldItemPosition);
                    ResourceLog newLog = logs.get(newItemPosition);
                    return isSameRecord(oldLog, newLog);
                }

                @Override
                public int getNewListSize() {
                    return logs.size();
                }

                @Override
                public int getOldListSize() {
                    return RecentRecordAdapter2.this.resourceLogs.size();
                }
            });
            // The field is swapped after the diff is computed but before it is dispatched, because
            // the dispatched notifications make RecyclerView rebind rows from the field.
            this.resourceLogs = resourceLogs;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Two records are the same row only when cataid, key and top sign all match. Because the top
     * sign is part of this, pinning or unpinning a record moves it as a removal plus an insertion.
     */
    private boolean isSameRecord(ResourceLog oldLog, ResourceLog newLog) {
        return Objects.equals(oldLog.getCataid(), newLog.getCataid())
                && Objects.equals(oldLog.getKey(), newLog.getKey())
                && oldLog.getTopSign() == newLog.getTopSign();
    }

    public ResourceLog getItem(int position) {
        // There is no bounds or null check, so a position must be below getItemCount.
        return this.resourceLogs.get(position);
    }

    @Override
    public int getItemCount() {
        return this.resourceLogs != null ? this.resourceLogs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        ResourceLog log = getItem(position);
        // String concatenation followed by hashCode, widened to long. For example, cataid
        // "100000014" with key "k1" hashes the string "100000014k1". The top sign is left out, so
        // a record keeps the same id whether it is pinned or not.
        return (log.getCataid() + log.getKey()).hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. Every view type is
        // inflated from this one layout.
        View view = inflater.inflate(R.layout.item_recent_record, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ResourceViewHolder rows are filled in. Any other holder type is left exactly as it
        // is.
        if (holder instanceof ResourceViewHolder) {
            bindItem((ResourceViewHolder) holder, position);
        }
    }

    private void bindItem(ResourceViewHolder holder, int position) {
        holder.reset();
        ResourceLog log = resourceLogs.get(position);

        // A pinned record (sign 1) always shows the signed icon. An unpinned record shows the
        // unsigned icon only when a listener is registered. With no listener, neither branch runs
        // and the option keeps whatever state holder.reset() gave it. Both icons switch to an
        // English variant when LanguageUtil reports English.
        if (log.getTopSign() != 1 && clickListener != null) {
            holder.option.setVisibility(View.VISIBLE);
            if (LanguageUtil.isEnglish()) {
                holder.option.setImageResource(R.drawable.ic_recent_top_unsign_en);
            } else {
                holder.option.setImageResource(R.drawable.ic_recent_top_unsign);
            }
        } else if (log.getTopSign() == 1) {
            holder.option.setVisibility(View.VISIBLE);
            if (LanguageUtil.isEnglish()) {
                holder.option.setImageResource(R.drawable.ic_recent_top_signed_en);
            } else {
                holder.option.setImageResource(R.drawable.ic_recent_top_signed);
            }
        }
        // The click listener is set unconditionally, but does nothing while clickListener is
        // null. The click passes the toggled sign, 1→0 and otherwise →1.
        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTopSignClick(log, log.getTopSign() == 1 ? 0 : 1);
                }
            }
        });

        holder.bind(log, position);
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public TextView dividerText;

        public DividerViewHolder(View itemView) {
            super(itemView);
            dividerText = itemView.findViewById(R.id.tv_divider);
        }
    }

    public static final String dividerTopSignTag = "DIVIDER_TOP_SIGN_RECORD";
    public static final String dividerNoTopSignTag = "DIVIDER_NO_TOP_SIGN_RECORD";

    /**
     * Receives the tapped record and the requested new sign, which is 0 when the record is
     * currently pinned and 1 otherwise. Updating the data and calling setLogs again is left to the
     * implementer.
     */
    public interface OnTopSignClickListener {
        void onTopSignClick(ResourceLog log, int topSign);
    }
}
