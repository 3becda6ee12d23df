/*
 * Spaces and separates RecyclerView items in two passes. getItemOffsets widens each item's box by
 * the spacing on every side, plus dividerSize on its trailing edge. onDraw then paints the one
 * shared divider drawable into that trailing strip of each attached child. The orientation given
 * must match the list's direction, or the reserved strip and the painted line land on different
 * edges.
 */
package app.core.mobile.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Divider of PowerfulRecyclerView: leaves spacingHorizontal / spacingVertical around each item and
 * draws a line of dividerSize (a colour or a drawable) after each item, below it in a vertical
 * list, to its right in a horizontal one.
 */
public class SubjectTableCallback extends RecyclerView.ItemDecoration {

    /**
     * Only StaggeredGridLayoutManager.VERTICAL selects the vertical case; any other value is
     * handled as horizontal.
     */
    private final int orientation;
    private final Drawable divider;
    private final int dividerSize;
    private final int spacingHorizontal;
    private final int spacingVertical;

    public SubjectTableCallback(Context context, int orientation, int dividerColor, int dividerSize,
                                int spacingHorizontal, int spacingVertical) {
        // The colour is wrapped in a ColorDrawable, so both constructors draw the same way.
        this(context, orientation, new ColorDrawable(dividerColor), dividerSize, spacingHorizontal, spacingVertical);
    }

    public SubjectTableCallback(Context context, int orientation, Drawable divider, int dividerSize,
                                int spacingHorizontal, int spacingVertical) {
        this.orientation = orientation;
        this.divider = divider;
        this.dividerSize = dividerSize;
        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == StaggeredGridLayoutManager.VERTICAL) {
            // Example: spacingVertical 8 and dividerSize 2 give an item 8 px above and 10 px
            // below, and the line fills the last 2 px.
            outRect.set(spacingHorizontal, spacingVertical, spacingHorizontal, spacingVertical + dividerSize);
        } else {
            outRect.set(spacingHorizontal, spacingVertical, spacingHorizontal + dividerSize, spacingVertical);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Skips the item's own bottom spacing, so with bottom 100, spacing 8 and size 2
                // the line covers 108 to 110, inside the reserved gap.
                int top = child.getBottom() + spacingVertical;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + dividerSize);
            } else {
                int left = child.getRight() + spacingHorizontal;
                divider.setBounds(left, child.getTop(), left + dividerSize, child.getBottom());
            }
            // The single drawable gets new bounds for each child just before it is drawn, so those
            // two calls must stay in this order.
            divider.draw(c);
        }
    }
}
