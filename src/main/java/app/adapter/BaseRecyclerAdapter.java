package app.adapter;

import android.content.Context;

import java.util.List;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * One view type of a multi-type list: its layout, its type and how an item is bound. The list's
 * context is in {@link #context} while an item is bound.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends BaseItemProvider<T, VH> {

    public Context context;

    /** The whole list of the adapter, set while an item is bound. */
    public List<T> data;

    public abstract int getLayoutId();

    public abstract int getViewType();

    public abstract void bindView(VH holder, T data, int position);

    @Override
    public int layout() {
        return getLayoutId();
    }

    @Override
    public int viewType() {
        return getViewType();
    }

    @Override
    public void convert(VH holder, T data, int position) {
        context = mContext;
        this.data = mData;
        bindView(holder, data, position);
    }
}
