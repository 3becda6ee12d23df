/*
 * Lets the user reorder rows of a ClazzSortAdapter by dragging them up or down. Swiping and
 * long-press dragging are both switched off, so a drag starts only when code calls startDrag on
 * the ItemTouchHelper that uses this callback. Each accepted move is passed to adapter.moveItem,
 * but nothing can be dropped onto position 0. While a row is held, its holder's elevation is
 * raised, and it is reset when the gesture ends.
 */
package app.clazz.manage.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SortTouchCallback extends ItemTouchHelper.Callback {

    private ClazzSortAdapter adapter;

    public SortTouchCallback(ClazzSortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Only vertical drag directions are given, and the swipe flags are 0.
        return makeMovementFlags(dragFlag,0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int targetPos = target.getAdapterPosition();
        // Returning false leaves the list unchanged, and the drag goes on.
        if (targetPos == 0){    //不能移动到 position = 0
            return false;
        }
        int dragPos = viewHolder.getAdapterPosition();
        adapter.moveItem(dragPos,targetPos);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // This is also called with the idle state when a row is released. Only a real drag or
        // swipe raises the elevation.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ClazzSortAdapter.ClazzSortHolder)
                ((ClazzSortAdapter.ClazzSortHolder) viewHolder).raiseElevation();
        }
        super.onSelectedChanged(viewHolder,actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs once the gesture and its animation are over, so the elevation is restored
        // after the default view state.
        super.clearView(recyclerView,viewHolder);
        if (viewHolder instanceof ClazzSortAdapter.ClazzSortHolder)
        ((ClazzSortAdapter.ClazzSortHolder) viewHolder).resetElevation();
    }
}
