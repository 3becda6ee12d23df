package app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * One view type of a multi-type list: its layout, its type and how an item is bound. The list's
 * context is in {@link #context} while an item is bound.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends BaseItemProvider<T, VH> {

    public Context context;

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
        bindView(holder, data, position);
    }
}
