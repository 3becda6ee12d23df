/*
 * Lets RecordAdapter rows be dragged vertically, but never swiped. Swipe and long-press are both
 * off, so a drag starts only through ItemTouchHelper.startDrag. While a RecordViewHolder is
 * dragged its elevation is raised, and each accepted step calls adapter.moveItem. After release,
 * clearView restores the holder with initViews.
 */
package home.recent.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecordTouchCallback extends ItemTouchHelper.Callback {

    public RecordAdapter adapter;

    public RecordTouchCallback(RecordAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The super call resets ItemTouchHelper's own drag translation first; initViews then
        // restores the holder's views after the drag.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecordAdapter.RecordViewHolder) {
            RecordAdapter.RecordViewHolder holder = (RecordAdapter.RecordViewHolder) viewHolder;
            holder.initViews();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //只允许上下拖动
        final int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        //不能移动到第一个位置
        if (target.getAdapterPosition() == 0) {
            // Refusing target 0 keeps the dragged row from taking the first slot, so the top row
            // stays in place.
            return false;
        } else {
            // Example: dragging the row at 3 over the row at 1 calls moveItem(3, 1); returning
            // true tells ItemTouchHelper the move happened so the drag continues from the new
            // slot.
            adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //关闭长按拖动
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only an active drag or swipe raises the elevation; lowering it is left to clearView when
        // the interaction ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof RecordAdapter.RecordViewHolder) {
                RecordAdapter.RecordViewHolder holder = (RecordAdapter.RecordViewHolder) viewHolder;
                holder.raiseElevation();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

}
