package app.widget.swipe.adapter;

import android.widget.BaseAdapter;

/**
 * A list adapter whose rows the user may drag to reorder them; each row tells whether it may be
 * dragged.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    /** True when the row at the position may be dragged (every row unless overridden). */
    public boolean isDraggable(int position) {
        return true;
    }
}
