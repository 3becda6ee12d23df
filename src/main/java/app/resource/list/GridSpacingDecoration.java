/*
 * Sets per-item offsets so that the columns of a grid RecyclerView keep equal widths while the
 * gaps between them stay equal. Each item's left and right share of a gap depends on its column.
 * The column is position % spanCount, so the layout must give every item exactly one span.
 */
package app.resource.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of spanCount columns: horizontal spacing between columns, vertical
 * spacing between rows, and the same around the grid when includeEdge is set. The (context,
 * spanCount) form uses 8dp both ways with edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(Context context, int spanCount) {
        this(spanCount, dp(context, 8), dp(context, 8), true);
    }

    public GridSpacingDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        // A spanCount below 1 is raised to 1, so the modulo and the divisions never divide by
        // zero.
        this.spanCount = Math.max(1, spanCount);
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel. For example, 8dp at density 2.75 gives 22.0 + 0.5 = 22.5,
        // which the cast cuts to 22.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, keeps outRect as it was
        // passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // With edges, spanCount 3 and spacing 12 give left/right offsets of 12/4, 8/8 and
            // 4/12. Every column loses 16 pixels and each inner gap adds up to 12.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            // Only the first row gets a top offset, while every row gets a bottom one, so rows are
            // separated by a single spacing.
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // Without edges, spanCount 3 and spacing 12 give 0/8, 4/4 and 8/0. The outer sides sit
            // flush and each inner gap is 12.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Every row after the first takes the spacing above it.
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
