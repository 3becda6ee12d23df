/*
 * Horizontal RecyclerView that switches between a plain horizontal list and a scaled, endlessly
 * looping pager, and reports which item sits at the current position. setMode builds the layout
 * manager and stores it in the layoutManager field. In the looping mode the HLayoutManager calls
 * back into layoutListener, which posts dispatchCurrentItem so the item listener receives the
 * current position and its holder. LoopAdapter wraps a real adapter, presents Integer.MAX_VALUE
 * virtual positions around a middle point and maps each one back to a real index, jumping back to
 * the middle when it binds near either end. fling hands the gesture to HLayoutManager so it can
 * settle on an item.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import base.common.ui.home.view.widget.gallery.layout.LayoutOrientation;
import view.transform.ScaleTransformer;

public class HRecyclerView extends RecyclerView {
    //布局管理器
    public LayoutManager layoutManager;
    public OnItemChangeListener itemChangeListener;
    /**
     * Attached only to the HLayoutManager built in PAGE_SCALE mode. Scroll start, scroll end and
     * current-item changes all lead to the same dispatch, which is posted to run later on the UI
     * thread rather than inline, so the current position and child views are read after the layout
     * manager's callback has returned.
     */
    public HLayoutManager.ScrollStateListener layoutListener = new HLayoutManager.ScrollStateListener() {
        @Override
        public void onScrollStart() {
            if (itemChangeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchCurrentItem();
                    }
                });
            }
        }

        @Override
        public void onScrollEnd() {
            if (itemChangeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchCurrentItem();
                    }
                });
            }
        }

        @Override
        public void onCurrentItemChanged() {
            if (itemChangeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchCurrentItem();
                    }
                });
            }
        }

        // Data-set, progress and infinite-scroll events are not passed on to the item listener.
        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onScroll(float progress) {

        }

        @Override
        public void onInfiniteScrollChanged(boolean isInfiniteScroll) {

        }
    };

    public interface OnItemChangeListener {
        /**
         * 当前Item改变
         */
        void onItemChanged(ViewHolder vh, int position);
    }

    public HRecyclerView(Context context) {
        this(context, null);
    }

    public HRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The position sent is virtual when a LoopAdapter is set, so listeners map it to a real index
     * themselves; the holder is null when that position has no attached view.
     */
    private void dispatchCurrentItem() {
        if (itemChangeListener != null && layoutManager instanceof HLayoutManager) {
            int currentPosition = ((HLayoutManager) layoutManager).getCurrentPosition();
            ViewHolder vh = findViewHolderAt(currentPosition);
            itemChangeListener.onItemChanged(vh, currentPosition);
        }
    }

    /**
     * 获取指定位置的ViewHolder
     */
    public ViewHolder findViewHolderAt(int position) {
        // findViewByPosition only sees laid-out children, so an off-screen position yields null
        // instead of a holder.
        View viewAtPosition = layoutManager.findViewByPosition(position);
        return viewAtPosition == null ? null : getChildViewHolder(viewAtPosition);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // When super.fling accepts the velocity, the layout manager is told about the fling. When
        // it declines, for example when the velocity is below the minimum fling speed, the layout
        // manager is asked to settle on its current position instead.
        boolean fling = super.fling(velocityX, velocityY);
        if (layoutManager instanceof HLayoutManager) {
            if (fling) {
                ((HLayoutManager) layoutManager).onFling(velocityX, velocityY);
            } else {
                ((HLayoutManager) layoutManager).settleToCurrentPosition();
            }
        }
        return fling;
    }

    /**
     * 设定的LayoutManager必须是继承{@link HLayoutManager}的对象
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A layout manager of any other type is ignored, and the previous one stays in place.
        if (layout instanceof HLayoutManager) {
            super.setLayoutManager(layout);
        } else if (layout instanceof LinearLayoutManager) {
            super.setLayoutManager(layout);
        }
    }

    public enum Mode {
        //普通
        LINEAR,
        //Page Scale
        PAGE_SCALE,
    }

    /**
     * 根据给出的Mode来更改LayoutManager
     */
    public void setMode(Mode mode) {
        if (mode == Mode.PAGE_SCALE) {
            HLayoutManager hLayoutManager = new HLayoutManager(getContext(), LayoutOrientation.horizontal());
            // In PAGE_SCALE the items are scaled by a transformer with a 0.8 minimum and 1.0 base
            // scale, scrolling is infinite, and scroll events reach layoutListener.
            hLayoutManager.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).setBaseScale(1.0f).build());
            hLayoutManager.setInfiniteScroll(true);
            hLayoutManager.setScrollStateListener(layoutListener);
            layoutManager = hLayoutManager;
        } else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        setLayoutManager(layoutManager);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    /**
     * Forwards creation, binding and view types to the wrapped adapter after mapping positions.
     * The layoutManager field is copied from the RecyclerView when this adapter is attached, so
     * the HRecyclerView's layout manager has to be set before this adapter is.
     */
    public static class LoopAdapter<T extends ViewHolder> extends RecyclerView.Adapter<T> implements HLayoutManager.MiddlePositionProvider {
        public Adapter<T> adapter;
        public HLayoutManager layoutManager;
        //循环滚动的中间位置
        public static final int MIDDLE_POSITION = Integer.MAX_VALUE / 2;
        // 边界模式 即满足条件重新自动滚动一次 避免出现已经滚到底部无法触发新的滚动了
        public static final int EDGE_THRESHOLD = 100;

        /**
         * 创建LoopAdapter
         */
        public static <T extends ViewHolder> LoopAdapter<T> wrap(@NonNull Adapter<T> adapter) {
            return new LoopAdapter<>(adapter);
        }

        public LoopAdapter(@NonNull Adapter<T> adapter) {
            this.adapter = adapter;
            // The observer turns every change in the wrapped adapter into a change of this
            // adapter, so callers only notify the wrapped adapter.
            this.adapter.registerAdapterDataObserver(new LoopDataObserver());
        }


        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
            if (recyclerView instanceof HRecyclerView) {
                layoutManager = (HLayoutManager) recyclerView.getLayoutManager();
            }
        }

        @NonNull
        @Override
        public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull T holder, int position) {
            // Example with 3 items and the current position at 50: 1073741773 maps to real index
            // 2, so the layout jumps to MIDDLE_POSITION + 2, which is 1073741825, and the holder
            // passed in is left unbound here.
            if (isEdgePosition(position)) {
                //如果position在两端附近，将滚动一次，重新定位到中心点
                //在完成滚动后会重新调用adapter的此方法，不需要手动调用绑定
                scrollLayoutTo(computeRealPosition(layoutManager.getCurrentPosition()) + MIDDLE_POSITION);
            } else {
                //如果position不在两端处，正常绑定数据
                adapter.onBindViewHolder(holder, computeRealPosition(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(computeRealPosition(position));
        }

        @Override
        public int getItemCount() {
            // More than one real item turns on looping with Integer.MAX_VALUE virtual positions;
            // with zero or one item the real count is used unchanged.
            return isLoopEnabled() ? Integer.MAX_VALUE : adapter.getItemCount();
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
            layoutManager = null;
        }

        /**
         * 获取真实的数据Item总数
         */
        public int getRealItemCount() {
            return adapter.getItemCount();
        }

        /**
         * 根据给出的position计算当前position代表的实际的item的位置
         */
        public int getRealPosition(int position) {
            return computeRealPosition(position);
        }

        @Override
        public int getMiddlePosition() {
            // Looping lists start at MIDDLE_POSITION, leaving about a billion positions of room in
            // each direction; without looping the middle is 0.
            return isLoopEnabled() ? MIDDLE_POSITION : 0;
        }

        /**
         * 计算当前position的实际位置
         *
         * @param position position
         * @return 计算后的position
         */
        private int computeRealPosition(int position) {
            //假设itemCount = 3, 那么 middlePosition = Integer.Max / 2 = 1073741823 , 1073741823 = 357913941 * 3 , 所以 1073741823 % 3 = 0, 而  1073741824 % 3 = 1, 1073741824 代表当前应该是第二项(更新的值是1)，所以这里要用 middlePosition为基准做处理
            if (position < MIDDLE_POSITION) {
                // 整除的时候能够准确定位到item的第一个
                int offset = (MIDDLE_POSITION - position) % adapter.getItemCount();
                // Below the middle, the distance to the middle is counted backwards from the end.
                // With 3 items, MIDDLE_POSITION - 1 gives offset 1 and index 2, and
                // MIDDLE_POSITION - 3 gives offset 0 and index 0.
                return offset == 0 ? 0 : adapter.getItemCount() - offset;
            }
            // At or above the middle, the distance is taken modulo the count: with 3 items,
            // MIDDLE_POSITION + 4 gives index 1.
            return (position - MIDDLE_POSITION) % adapter.getItemCount();
        }

        /**
         * 是否满足开启循环滚动
         */
        private boolean isLoopEnabled() {
            return adapter.getItemCount() > 1;
        }

        /**
         * 循环滚动时position是否靠近两端
         */
        private boolean isEdgePosition(int position) {
            // True within 100 positions of either end of the virtual range, such as position 100
            // or Integer.MAX_VALUE - 100, and never when looping is off.
            return isLoopEnabled() && (position <= EDGE_THRESHOLD || position >= Integer.MAX_VALUE - EDGE_THRESHOLD);
        }

        /**
         * 滚动当前直接的Layout到position
         */
        private void scrollLayoutTo(int position) {
            layoutManager.scrollToPosition(position);
        }

        /**
         * 获取当前真实的位置
         */
        public int getCurrentPosition() {
            // Maps the layout manager's virtual position to a real index, so it needs the adapter
            // to be attached to an HRecyclerView.
            return getRealPosition(layoutManager.getCurrentPosition());
        }

        public class LoopDataObserver extends AdapterDataObserver {
            @Override
            public void onChanged() {
                //Reset
                scrollLayoutTo(getMiddlePosition());
                // The scroll back to the middle comes before the full refresh, so the refreshed
                // views are laid out starting from real index 0.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Each real item appears at many virtual positions, so a range change refreshes
                // the whole virtual range instead of mapping positionStart.
                notifyItemRangeChanged(0, getItemCount());
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(0, getItemCount(), payload);
            }

            /**
             * Insertions, removals and moves change the count that the modulo mapping depends on,
             * so each one is handled as a full reset to the middle position.
             */
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        }
    }
}
