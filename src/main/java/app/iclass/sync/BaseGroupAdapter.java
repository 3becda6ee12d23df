package app.iclass.sync;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with header and footer views around its data rows. Subclasses give the
 * data rows: their count, view type, holder and binding; positions given to them count data rows
 * only (0 is the first data row). The subclasses of this app name those hooks in three ways
 * (getDataCount / getDataItemCount / getTotalCount, and so on); each name falls through to the next,
 * so a subclass overrides the one it uses.
 */
public abstract class BaseGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Lets the host reset a footer (e.g. a "load more" row) when it is shown again. */
    public interface FooterCallback {
        void resetFooter(View footer);
    }

    /** View types of headers and footers, far from any data view type. */
    static final int TYPE_HEADER_BASE = 0x40000000;
    static final int TYPE_FOOTER_BASE = 0x50000000;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private FooterCallback footerCallback;

    public void addHeader(View view) {
        if (view != null && !headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        addHeader(view);
    }

    public void addFooter(View view) {
        if (view != null && !footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        addFooter(view);
    }

    public void removeHeader(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View view) {
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void setFooterCallback(FooterCallback callback) {
        this.footerCallback = callback;
    }

    // ---- data hooks (override one name of each) ----

    public int getDataCount() {
        return getDataItemCount();
    }

    public int getDataItemCount() {
        return getTotalCount();
    }

    public int getTotalCount() {
        return 0;
    }

    public int getDataViewType(int position) {
        return getDataItemViewType(position);
    }

    public int getDataItemViewType(int position) {
        return getViewType(position);
    }

    public int getViewType(int position) {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw new IllegalStateException("no view holder for type " + viewType);
    }

    public void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return headers.size() + getDataCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER_BASE + position;
        }
        int data = position - headers.size();
        int count = getDataCount();
        if (data < count) {
            return getDataViewType(data);
        }
        return TYPE_FOOTER_BASE + (data - count);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER_BASE && viewType - TYPE_FOOTER_BASE < footers.size()) {
            return new FixedViewHolder(detach(footers.get(viewType - TYPE_FOOTER_BASE)));
        }
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_FOOTER_BASE && viewType - TYPE_HEADER_BASE < headers.size()) {
            return new FixedViewHolder(detach(headers.get(viewType - TYPE_HEADER_BASE)));
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            if (position >= headers.size() + getDataCount() && footerCallback != null) {
                footerCallback.resetFooter(holder.itemView);
            }
            return;
        }
        onBindDataViewHolder(holder, position - headers.size());
    }

    /** The holder of a header or footer view. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
