/*
 * Wraps another RecyclerView adapter and appends one footer row while load-more is enabled.
 * Positions below the inner count go to the inner adapter unchanged. The footer position gets its
 * own view type, spans the whole row in grid and staggered layouts, and fires the load-more
 * listener whenever it is bound. Changing loadMoreEnabled changes getItemCount, so callers should
 * notify after setLoadMoreEnabled.
 */
package app.note.detail2;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base2.ItemViewHolder;

public class LoadMoreWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * The inner adapter's view types must differ from this value, or onCreateViewHolder would
     * build a footer for them.
     */
    public static final int TYPE_FOOTER = Integer.MAX_VALUE - 2;

    /**
     * When set, takes precedence over footerLayoutRes.
     */
    public View footerView;
    public int footerLayoutRes;
    public boolean loadMoreEnabled;
    public RecyclerView.Adapter innerAdapter;
    public LoadMoreListener loadMoreListener;

    public LoadMoreWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    private boolean isFooter(int position) {
        // With 5 inner items and load-more on, the count is 6 and position 5 is the footer; with
        // it off, no position is.
        return loadMoreEnabled && position >= innerAdapter.getItemCount();
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // In a grid, the footer takes the full span count (3 of 3 in a 3-column grid). Other
        // positions keep the previous lookup's size, or 1 if there was none.
        SpanSizeHelper.attachSpanSizeLookup(innerAdapter, recyclerView, new SpanSizeHelper.SpanSizeProvider() {
            @Override
            public int getSpanSize2(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                if (isFooter(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                if (oldLookup != null) {
                    return oldLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the footer is the load-more trigger. It fires on every bind of the footer, so
        // the listener may be called more than once per page.
        if (isFooter(position)) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A supplied footerView is used as is; otherwise footerLayoutRes is inflated, so one
            // of the two must be set before load-more is enabled.
            return footerView != null ? new ItemViewHolder(footerView) :
                    new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Forwarded for every row, the footer included, so the inner adapter's attach handling
        // still runs.
        innerAdapter.onViewAttachedToWindow(holder);
        // Staggered grids do not use span lookups, so the footer's layout params are marked
        // full-span here instead.
        if (isFooter(holder.getLayoutPosition())) {
            setFullSpan2(holder);
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public LoadMoreWrapperAdapter setFooterLayoutRes(int footerRes) {
        this.footerLayoutRes = footerRes;
        return this;
    }

    public LoadMoreWrapperAdapter setFooterView(View footerView) {
        this.footerView = footerView;
        return this;
    }

    public LoadMoreWrapperAdapter setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // A null listener is ignored and the previous one is kept.
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
        }
        return this;
    }

    private void setFullSpan2(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }
}
