// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library), which Maven Central does not serve:
// the members this app calls, written from its callers.
package com.chad.library.adapter.base;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

/**
 * An adapter whose items have several view types, each bound by its own
 * {@link BaseItemProvider}. Subclasses register the providers in {@link #registerItemProvider}
 * and call {@link #finishInitialize} from their constructor.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(@Nullable List<T> data) {
        super(data);
    }

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    /** The view type of an item: the {@link BaseItemProvider#viewType()} of its provider. */
    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseItemProvider provider = mProviderDelegate.getItemProviders().get(viewType);
        if (provider == null) {
            throw new IllegalStateException("no ItemProvider for view type " + viewType);
        }
        provider.mContext = parent.getContext();
        return createBaseViewHolder(getItemView(provider.layout(), parent));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(V helper, T item) {
        BaseItemProvider<T, V> provider = mProviderDelegate.getItemProviders().get(helper.getItemViewType());
        provider.mContext = helper.itemView.getContext();
        provider.mData = mData;
        provider.convert(helper, item, helper.getAdapterPosition() - getHeaderLayoutCount());
    }
}
