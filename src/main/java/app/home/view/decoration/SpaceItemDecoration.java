package app.home.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between list items. With (start, gap, end) it spaces a horizontal row: start before the
 * first item, gap between items, end after the last. With (spanCount, spacing, includeEdge) it
 * spaces a grid of spanCount columns evenly, with the outer edges too when includeEdge is set.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean grid;
    private int start;
    private int gap;
    private int end;
    private int spanCount;
    private boolean includeEdge;

    public SpaceItemDecoration(int start, int gap, int end) {
        this.grid = false;
        this.start = start;
        this.gap = gap;
        this.end = end;
    }

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.grid = true;
        this.spanCount = Math.max(1, spanCount);
        this.gap = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (grid) {
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = gap - column * gap / spanCount;
                outRect.right = (column + 1) * gap / spanCount;
                if (position < spanCount) {
                    outRect.top = gap;
                }
                outRect.bottom = gap;
            } else {
                outRect.left = column * gap / spanCount;
                outRect.right = gap - (column + 1) * gap / spanCount;
                if (position >= spanCount) {
                    outRect.top = gap;
                }
            }
            return;
        }
        int count = state.getItemCount();
        outRect.left = position == 0 ? start : gap;
        outRect.right = position == count - 1 ? end : 0;
    }
}
