/*
 * Shows the entries of a notice filter, each with a name, an icon and a delete button that reports
 * the entry to OnFilterClickListener. FilterHolder.bind picks the icon by type. Type 1 loads the
 * entry's picture with a default portrait drawable. Type 3 uses one of two department drawables
 * chosen by isFuncDept. Any other type leaves the icon as it is.
 */
package notice.folder.edit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeFilter;

import app.util2.ImageLoader2;

import java.util.List;

public class NoticeFilterAdapter extends RecyclerView.Adapter {

    /**
     * Only the reference is final: the owner may change the list's contents and must then notify
     * the adapter.
     */
    public final List<NoticeFilter> filters;
    public Context context;
    public NoticeFilterAdapter.OnFilterClickListener listener;

    public NoticeFilterAdapter(Context context, List<NoticeFilter> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        NoticeFilterAdapter.FilterHolder holder = (NoticeFilterAdapter.FilterHolder) viewHolder;
        NoticeFilter filter = filters.get(position);
        holder.bind(filter);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoticeFilterAdapter.FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_notice_mail_rule, parent, false));
    }

    public void setListener(NoticeFilterAdapter.OnFilterClickListener listener) {
        this.listener = listener;
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView deleteView;

        public FilterHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(com.fanzhou.R.id.iv_icon);
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }

        /**
         * Runs every time a holder shows a position, so the delete listener is replaced with one
         * bound to the current entry.
         */
        public void bind(NoticeFilter filter) {
            nameView.setText(filter.getName());
            // Type 1 entries get a picture loaded from getPic, with the portrait drawable passed
            // to ImageLoader2 as the fallback.
            if (filter.getType() == 1) {
                ImageLoader2.loadImage(context, filter.getPic(), iconView, com.fanzhou.R.drawable.icon_user_head_portrait);
            } else if (filter.getType() == 3) {
                if (filter.isFuncDept()) {
                    iconView.setImageResource(R.drawable.icon_functional_department);
                } else {
                    iconView.setImageResource(R.drawable.icon_search_result_dept);
                }
            }
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the delete icon is tapped, so a listener set after
                    // binding still receives the event.
                    if (listener != null) {
                        listener.onFilterClick(filter);
                    }
                }
            });
        }
    }

    public interface OnFilterClickListener {
        void onFilterClick(NoticeFilter filter);
    }
}
