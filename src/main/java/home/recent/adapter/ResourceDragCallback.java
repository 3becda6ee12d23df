/*
 * Sets up drag-only reordering for a RecyclerView. Rows move up or down, but there is no
 * long-press drag or swipe, so a drag has to be started elsewhere. Each accepted move swaps the
 * two rows in RecentRecordAdapter. A RecordAdapter.RecordViewHolder is raised while it is held and
 * re-initialised when it is released.
 */
package home.recent.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ResourceDragCallback extends ItemTouchHelper.Callback {
    /**
     * Adapter that receives every accepted swap; it is set once by the constructor.
     */
    public RecentRecordAdapter adapter;

    public ResourceDragCallback(RecentRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drag directions are allowed; the swipe flags are 0, which matches swiping
        // being disabled.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // the first item cannot be a drop target
        if (target.getAdapterPosition() == 0) {
            return false;
        }

        adapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state means a drag has just started on this holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof RecordAdapter.RecordViewHolder) {
            ((RecordAdapter.RecordViewHolder) viewHolder).raiseElevation();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class resets the item's translation before initViews restores the holder's
        // normal look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecordAdapter.RecordViewHolder) {
            ((RecordAdapter.RecordViewHolder) viewHolder).initViews();
        }
    }
}
