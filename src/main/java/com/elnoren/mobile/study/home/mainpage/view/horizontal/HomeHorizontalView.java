/*
 * A horizontal list widget: a LinearLayout that holds one HRecyclerView and drives it through a
 * HomeAdapter. Callers plug in item views through setVHCreator, which goes into a shared
 * DelegateCreator, and pass items through setData. Until both are given, the adapter reports zero
 * items. setMode rebuilds the adapter for each new mode and keeps the current data. In PAGE_SCALE
 * mode the adapter is wrapped in a LoopAdapter, and the item-change listener turns looped
 * positions back into real indexes before binding.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.home.view.decoration.SpaceItemDecoration;
import app.speech.ScreenUtils;

import java.util.List;

/**
 * 作用:  水平方向的数据列表视图的相关配置
 */
public class HomeHorizontalView extends LinearLayout {
    public HRecyclerView recyclerView;
    public SpaceItemDecoration decoration;
    public HomeAdapter adapter;
    public List<?> data;
    public HRecyclerView.Mode mode;
    public DelegateCreator creator;

    /**
     * Registered only by setMode in PAGE_SCALE mode. It maps the adapter position through
     * getRealPosition when a LoopAdapter is installed, then binds the real data item via the
     * delegate creator.
     */
    public HRecyclerView.OnItemChangeListener itemChangeListener = new HRecyclerView.OnItemChangeListener() {
        @Override
        public void onItemChanged(@SuppressWarnings("rawtypes") RecyclerView.ViewHolder vh, int position) {
            if (recyclerView.getAdapter() instanceof HRecyclerView.LoopAdapter) {
                HRecyclerView.LoopAdapter loopAdapter = ((HRecyclerView.LoopAdapter) HomeHorizontalView.this.recyclerView.getAdapter());
                position = loopAdapter.getRealPosition(position);
            }
            // Skips binding when no data has been set or the mapped index is past the end of the
            // list.
            if (data != null && data.size() > position) {
                creator.bind((ItemViewHolder) vh, data.get(position), position);
            }
        }
    };

    public HomeHorizontalView(Context context) {
        this(context, null);
    }

    public HomeHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Order matters here: setMode calls recyclerView.setMode and hands creator to the new
     * HomeAdapter, so both must exist first. Because mode starts as null, this first
     * setMode(LINEAR) always builds an adapter.
     */
    private void initViews() {
        //创建RecyclerView
        recyclerView = new HRecyclerView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        addView(recyclerView);
        //创建代理类(ViewHolder与Data)
        creator = new DelegateCreator();
        //先创建Linear形式
        setMode(HRecyclerView.Mode.LINEAR);
    }


    /**
     * Keeps the caller's list reference in both the view and the current adapter, then triggers a
     * full refresh through updateItems.
     */
    public void setData(List<?> data) {
        this.data = data;
        // 更新数据
        adapter.updateItems(this.data);
    }

    /**
     * Removes the previously stored decoration before adding the new one, so the list never
     * carries two at once. The first time, the stored field is still null.
     */
    public void setHDecoration(SpaceItemDecoration decoration) {
        recyclerView.removeItemDecoration(this.decoration);
        recyclerView.addItemDecoration(decoration);
        this.decoration = decoration;
    }

    /**
     * Passing the current mode does nothing. Any other mode gets a fresh LayoutManager and
     * adapter, which shares the same DelegateCreator and receives the current data.
     */
    public void setMode(HRecyclerView.Mode mode) {
        //避免每次都进行Adapter更新
        if (this.mode != mode) {
            this.mode = mode;
            //创建对应的LayoutManager
            recyclerView.setMode(this.mode);
            //创建对应的Adapter
            adapter = new HomeAdapter(creator, this.mode);
            adapter.items = this.data;
            if (this.mode == HRecyclerView.Mode.PAGE_SCALE) {
                //如果是PageScale则使用LoopAdapter
                recyclerView.setAdapter(HRecyclerView.LoopAdapter.wrap(adapter));
                recyclerView.setOnItemChangeListener(itemChangeListener);
                //Remove Decoration
                recyclerView.removeItemDecoration(this.decoration);
                //每一次切换后滚动到position 1
                recyclerView.scrollToPosition(1);
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * 设置ViewHolder的创建实现方式
     */
    public void setVHCreator(ViewHolderCreator creator) {
        // Every adapter built by setMode holds this same DelegateCreator, so swapping its inner
        // creator takes effect without rebuilding the adapter.
        this.creator.setCreator(creator);
    }

    public static abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Refreshed on each bind to the size of the adapter's item list.
         */
        public int totalCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object data, HRecyclerView.Mode mode, int position);
    }

    public interface ViewHolderCreator {
        //view holder高度比例
        float getHeightRatio();

        ItemViewHolder createViewHolder(ViewGroup parent);

        void bind(ItemViewHolder holder, Object data, int position);
    }

    //代理类
    public static class DelegateCreator implements ViewHolderCreator {
        /**
         * Stays null until setVHCreator is called. Each method then returns 0, returns null or
         * does nothing, instead of delegating.
         */
        public ViewHolderCreator creator;


        @Override
        public float getHeightRatio() {
            return creator == null ? 0 : creator.getHeightRatio();
        }

        @Override
        public ItemViewHolder createViewHolder(ViewGroup parent) {
            return creator == null ? null : creator.createViewHolder(parent);
        }

        @Override
        public void bind(ItemViewHolder holder, Object data, int position) {
            if (creator != null) {
                creator.bind(holder, data, position);
            }
        }

        private void setCreator(ViewHolderCreator creator) {
            this.creator = creator;
        }
    }

    public static class HomeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        public List<?> items;
        public DelegateCreator creator;
        public HRecyclerView.Mode mode;

        public HomeAdapter(DelegateCreator creator, HRecyclerView.Mode mode) {
            this.creator = creator;
            this.mode = mode;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //按屏幕宽度和高度比例配置ViewHolder视图的尺寸
            if (HRecyclerView.Mode.PAGE_SCALE == mode && creator.getHeightRatio() > 0) {
                ItemViewHolder holder = creator.createViewHolder(parent);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Sizes each page to a third of the screen width, with height derived from the
                // ratio. For example, a 1080 px screen with ratio 1.5 gives a width of 360 and a
                // height of 540.
                layoutParams.width = ScreenUtils.getScreenWidthPixels(holder.itemView.getContext()) / 3;
                layoutParams.height = (int) (layoutParams.width * creator.getHeightRatio());
                holder.itemView.setLayoutParams(layoutParams);
                return holder;
            } else {
                return creator.createViewHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Reads items without a null check; this relies on getItemCount returning zero while
            // items is null.
            holder.totalCount = items.size();
            holder.bind(items.get(position), mode, position);
        }

        @Override
        public int getItemCount() {
            // Reports zero items while either the data or the inner view-holder creator is
            // missing, so no view holders are requested in that state.
            return items == null || creator.creator == null ? 0 : items.size();
        }

        /**
         * 更新数据
         */
        private void updateItems(List<?> items) {
            // Replaces the list by reference and notifies a full data change. The outer setData
            // can call it even though it is private.
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
