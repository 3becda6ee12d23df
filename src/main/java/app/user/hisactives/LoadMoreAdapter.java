/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and fixed
 * footer views after them. Positions fall into three runs (headers, wrapped items, footers), and
 * view types fall into separate numeric ranges so that onCreateViewHolder can tell from the type
 * alone which run a holder belongs to. The wrapped adapter's types are shifted by an offset kept
 * per adapter class. dataObserver forwards the wrapped adapter's change notifications with
 * positions moved past the headers.
 */
package app.user.hisactives;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带头部视图和尾部视图的包装适配器
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types count up from this base by header index, footer types count up from
     * FOOTER_TYPE_BASE by footer index, and wrapped-adapter types start at ADAPTER_TYPE_BASE in
     * steps of 100 per registered adapter class.
     */
    public static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
    public static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE + 10;
    public static final int ADAPTER_TYPE_BASE = Integer.MIN_VALUE + 20;
    public static final int TYPE_RANGE_STEP = 100;
    public RecyclerView.Adapter wrappedAdapter;
    public List<View> headerViews = new ArrayList<>();
    public List<View> footerViews = new ArrayList<>();
    public Map<Class, Integer> viewTypeOffsets = new HashMap<>();//adapter class与item offset类型之间的映射关系
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        public void onChanged() {
            super.onChanged();
            LoadMoreAdapter.this.notifyDataSetChanged();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            // Wrapped positions are shifted by the header count; with 2 headers, a change at
            // wrapped position 0 is reported at position 2.
            LoadMoreAdapter.this.notifyItemRangeChanged(positionStart + LoadMoreAdapter.this.getHeaderViewCount(), itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            LoadMoreAdapter.this.notifyItemRangeInserted(positionStart + LoadMoreAdapter.this.getHeaderViewCount(), itemCount);
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headers = LoadMoreAdapter.this.getHeaderViewCount();
            // Both ends of the move are shifted by the same header count.
            LoadMoreAdapter.this.notifyItemMoved(fromPosition + headers, toPosition + headers);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            LoadMoreAdapter.this.notifyItemRangeRemoved(positionStart + LoadMoreAdapter.this.getHeaderViewCount(), itemCount);
        }
    };

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        registerWrappedAdapter(adapter);
    }

    private int getAdapterTypeOffset() {
        // registerWrappedAdapter records the class before it becomes wrappedAdapter, so this
        // lookup finds an entry.
        return viewTypeOffsets.get(wrappedAdapter.getClass()).intValue();
    }

    public void replaceAdapter(RecyclerView.Adapter adapter) {
        // The removal is reported with the old adapter's count before the swap, because afterwards
        // only the new count is reachable.
        if (wrappedAdapter != null && wrappedAdapter.getItemCount() > 0) {
            notifyItemRangeRemoved(getHeaderViewCount(), wrappedAdapter.getItemCount());
        }
        registerWrappedAdapter(adapter);
        notifyItemRangeInserted(getHeaderViewCount(), wrappedAdapter.getItemCount());
    }

    public void addHeaderView(View headerView) {
        headerViews.add(headerView);
    }


    public void addFooterView(View footerView) {
        footerViews.add(footerView);
    }

    /** Makes the view the only footer. */
    public void setFooter(View footerView) {
        footerViews.clear();
        footerViews.add(footerView);
        // Unlike addHeaderView and addFooterView, which send no change notification, this
        // refreshes the whole list.
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return getHeaderViewCount();
    }

    public int getHeaderViewCount() {
        return this.headerViews.size();
    }

    public int getFooterViewCount() {
        return this.footerViews.size();
    }

    public int getWrappedItemCount() {
        return this.wrappedAdapter.getItemCount();
    }

    public int getItemCount() {
        return this.getHeaderViewCount() + this.getFooterViewCount() + this.getWrappedItemCount();
    }


    public int getItemViewType(int position) {
        int headerCount = this.getHeaderViewCount();
        if (position < headerCount) {
            // The subtraction overflows in int arithmetic and wraps to Integer.MIN_VALUE +
            // position, which is HEADER_TYPE_BASE plus the header index.
            return position - Integer.MIN_VALUE;
        } else {
            int wrappedCount = this.wrappedAdapter.getItemCount();
            // Example with 2 headers and 5 wrapped items: position 4 gives the offset plus the
            // wrapped type of item 2, and position 8 gives FOOTER_TYPE_BASE + 1, the second
            // footer.
            return position < headerCount + wrappedCount ? this.getAdapterTypeOffset() + this.wrappedAdapter.getItemViewType(position - headerCount) : position + FOOTER_TYPE_BASE - headerCount - wrappedCount;
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = this.getHeaderViewCount();
        // Only wrapped positions are bound; header and footer holders hold views that were
        // supplied ready-made.
        if (position >= headerCount && position < this.wrappedAdapter.getItemCount() + headerCount) {
            this.wrappedAdapter.onBindViewHolder(holder, position - headerCount);
        }

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types are tested from the lowest range up. Below the header limit means a header, below
        // the footer limit means a footer, and anything else goes to the wrapped adapter with its
        // offset removed; for example, ADAPTER_TYPE_BASE + 3 becomes type 3 for the first
        // registered class.
        if (viewType < this.getHeaderViewCount() + Integer.MIN_VALUE) {
            return new LoadMoreAdapter.FixedViewHolder(this.headerViews.get(viewType - Integer.MIN_VALUE));
        } else {
            return viewType < this.getFooterViewCount() + FOOTER_TYPE_BASE ? new LoadMoreAdapter.FixedViewHolder(this.footerViews.get(viewType - FOOTER_TYPE_BASE)) : this.wrappedAdapter.onCreateViewHolder(parent, viewType - this.getAdapterTypeOffset());
        }
    }

    /**
     * 为适配器类分配视图类型偏移
     *
     * @param wrappedAdapterClass 适配器类
     */
    private void registerViewType(Class wrappedAdapterClass) {
        // Offsets grow with the number of classes already mapped: the first class gets
        // ADAPTER_TYPE_BASE and the second gets ADAPTER_TYPE_BASE + 100.
        this.viewTypeOffsets.put(wrappedAdapterClass, this.viewTypeOffsets.size() * 100 + ADAPTER_TYPE_BASE);
    }


    private void registerWrappedAdapter(RecyclerView.Adapter newAdapter) {
        // The observer is taken off the old adapter so that its later changes stop being
        // forwarded.
        if (this.wrappedAdapter != null) {
            this.wrappedAdapter.unregisterAdapterDataObserver(this.dataObserver);
        }

        this.wrappedAdapter = newAdapter;
        Class wrappedAdapterClass = this.wrappedAdapter.getClass();
        // A class seen before keeps its earlier offset, so switching back to it reuses the same
        // type range.
        if (!this.viewTypeOffsets.containsKey(wrappedAdapterClass)) {
            this.registerViewType(wrappedAdapterClass);
        }

        this.wrappedAdapter.registerAdapterDataObserver(this.dataObserver);
    }

    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View v) {
            super(v);
        }
    }
}
