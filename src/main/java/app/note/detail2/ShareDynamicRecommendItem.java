/*
 * Shows a DynamicRecommendList as a horizontal RecyclerView inside one feed row. The inner
 * DynamicRecommendAdapter, wrapped in a LoadMoreWrapperAdapter footer, is created on the first
 * bind and reused by every later bind. The RecyclerView is set up again only when its adapter is
 * not that footer. A scroll listener turns on the footer's load-more once the last item comes into
 * view. The loading flag blocks repeat triggers until the next bind. Lists shorter than one screen
 * page never load more, and hasMore and the load-more listener are supplied by the caller.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.adapter.BaseRecyclerAdapter;
import app.net.http2.DisplayUtils;

import java.util.List;

public class ShareDynamicRecommendItem extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {

    /**
     * There is a single instance for this item, shared by every holder it binds, and it holds only
     * the most recently bound list.
     */
    public DynamicRecommendAdapter adapter;
    /**
     * This is set to true when a scroll reaches the end and reset to false on each bind. While it
     * is true, scroll-state changes are ignored.
     */
    public boolean loading           = false;
    /**
     * Recomputed on each bind with integer division, for example (1080 - 30) / 150 = 7.
     */
    public int pageSize              = 0;
    public OnLoadMoreListener loadMoreListener;
    public ShareDynamicRecommendItemView.ItemListener itemListener;
    public boolean hasMore = true;
    public LoadMoreWrapperAdapter footerAdapter;

    public ShareDynamicRecommendItem() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_recommendlist_view;
    }

    @Override
    public int getViewType() {
        return ShareDynamicAdapter.TYPE_RECOMMEND_LIST;
    }

    @Override
    public void bindView(BaseViewHolder holder, Parcelable data, int position) {
        if (data instanceof DynamicRecommendList) {
            bindRecommendList(holder,data);
        }
    }

    public void bindRecommendList(BaseViewHolder holder, final Parcelable data) {
        final DynamicRecommendList recommendList = (DynamicRecommendList) data;
        final int type = recommendList.getType();
        loading = false;

        final RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        if (adapter == null) {
            adapter = new DynamicRecommendAdapter(context);
            footerAdapter = new LoadMoreWrapperAdapter<>(adapter);
            footerAdapter.setFooterLayoutRes(R.layout.horizontal_listview_footer_common);
        }
        // Rebinding the same RecyclerView skips the layout manager and focus setup. Clearing
        // focusability keeps the horizontal list from taking focus.
        if (recyclerView.getAdapter() != footerAdapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setFocusable(false);
            recyclerView.setAdapter(footerAdapter);
        }
        adapter.setJoinGroupListener(itemListener);
        pageSize = (DisplayUtils.getScreenWidth(context) - 30)/150;

        footerAdapter.setLoadMoreListener(new LoadMoreWrapperAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null){
                    loadMoreListener.onLoadMore();
                }
            }
        });

        // Earlier listeners are removed and a new one is added on every bind. It is cleared
        // again when the list is shorter than a page.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(loading){
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the number of visible
                // children reaches the item count. For example, 13 + 7 >= 20 enables the footer
                // and sets loading.
                if((visibleItemCount + firstVisible) >= itemCount){
                    if (footerAdapter != null) {
                        footerAdapter.setLoadMoreEnabled(true);
                        footerAdapter.notifyDataSetChanged();
                        loading = true;
                    }
                }else{
                    if (footerAdapter != null) {
                        footerAdapter.setLoadMoreEnabled(false);
                        footerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        loading = false;

        List<DynamicRecommend> dynamicRecommends = recommendList.getList();
        adapter.setRecommends(dynamicRecommends);
        ImageView ivImg = holder.getView(R.id.iv_img);
        // Only these two type values set the icon background. Any other type keeps whatever
        // background the view already had.
        if (type == 200000001) {
            ivImg.setBackgroundResource(R.drawable.dynamic_recommend_person);

        } else if (type == 5) {
            ivImg.setBackgroundResource(R.drawable.dynamic_recommend_group);
        }

        // For example, with pageSize 7, a list of 5 disables load-more and removes the scroll
        // listener. A list of 7 or more enables load-more only when hasMore is true.
        if (dynamicRecommends.size() < pageSize) {
            if (footerAdapter != null) {
                footerAdapter.setLoadMoreEnabled(false);
            }
            if (recyclerView != null) {
                recyclerView.clearOnScrollListeners();
            }
        }else {
            if (footerAdapter != null) {
                footerAdapter.setLoadMoreEnabled(hasMore);
            }
        }
        // Both adapters are notified because the footer wraps the inner adapter's items.
        adapter.notifyDataSetChanged();
        footerAdapter.notifyDataSetChanged();

    }

    public void setItemListener(ShareDynamicRecommendItemView.ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Called through the footer adapter's load-more callback when it is set.
     */
    public interface OnLoadMoreListener{
        void onLoadMore();
    }


    /**
     * This is read at the next bind, and only when the list fills at least one page.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
