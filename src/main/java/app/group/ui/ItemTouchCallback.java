/*
 * Sets up drag and swipe for a RecyclerView through ItemTouchHelper and forwards the resulting
 * moves and swipes, as adapter positions, to a DragListener. The allowed directions come from the
 * layout manager: grids drag in all four directions and never swipe, linear lists drag along their
 * axis and swipe across it, and any other manager allows nothing. Long-press drag and swipe stay
 * off until their setters enable them.
 */
package app.group.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * onMove returns true when the listener has moved the item to the target; that value goes back
     * to ItemTouchHelper unchanged.
     */
    public interface DragListener {
        boolean onMove(int srcPosition, int targetPosition);

        void onSwiped2(int adapterPosition);
    };

    public DragListener listener;
    public boolean longPressDragEnabled = false;
    public boolean swipeEnabled = false;

    public ItemTouchCallback(DragListener listener) {

        this.listener = listener;
    }

    public void setListener(DragListener listener) {

        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {

        this.swipeEnabled = enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager, so it must be tested first; otherwise
        // grids would fall into the linear branch.
        if (mgr instanceof GridLayoutManager) {

            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (mgr instanceof LinearLayoutManager) {

            final int orientation = ((LinearLayoutManager)mgr).getOrientation();
            final int dragFlags;
            final int swipeFlags;

            // Example: in a vertical list, items drag up and down to reorder and swipe left or
            // right.
            if (orientation ==  LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {

            // Zero flags turn off both dragging and swiping for this holder.
            return 0;
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {

        return longPressDragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {

        // Without a listener, moves are refused and the item stays where it is.
        if (listener != null) {
            return listener.onMove(viewHolder.getAdapterPosition()
                    , target.getAdapterPosition());
        } else {
            return false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        if (listener != null) {
            // Only the adapter position is forwarded; the swipe direction in i is dropped.
            listener.onSwiped2(viewHolder.getAdapterPosition());
        }
    }

    public void setLongPressDragEnabled(boolean enabled) {

        longPressDragEnabled = enabled;
    }
}
