/*
 * Spaces and draws a divider drawable between RecyclerView items. getItemOffsets reserves room
 * below each item and, under a GridLayoutManager, on its sides according to its column. onDraw
 * paints the drawable below and to the right of each attached child, using the drawable's
 * intrinsic height and width as the line thickness.
 */
package app.file.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.speech.ScreenUtils;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    public Context context;

    public Drawable divider;

    public GridDividerDecoration(Context context, int resId) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Bottom space is always reserved, even when the layout manager is not a grid.
        outRect.bottom = divider.getIntrinsicHeight();
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int adapterPosition = parent.getChildAdapterPosition(view);
            // When a view has no adapter position, for example while it is being removed, it keeps
            // only the bottom offset.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The item at position 0 gets no side offsets.
            if (adapterPosition == 0) {
                return;
            }
            int spanCount = layoutManager.getSpanCount();
            layoutManager.getSpanSizeLookup().getSpanSize(adapterPosition);
            // For a single-column grid, spanIndex 0 also equals spanCount - 1, so the last-column
            // branch wins.
            int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(adapterPosition, spanCount);
            // Outer edges get the full divider width plus 2dp and inner edges get half the width.
            // For example, with a 10px divider and 2dp equal to 4px, the last column gets left 5
            // and right 14, the first column gets left 14 and right 5, and middle columns get 5
            // and 5.
            if (spanIndex == spanCount - 1) {
                outRect.left = divider.getIntrinsicWidth() / 2;
                outRect.right = divider.getIntrinsicWidth() + ScreenUtils.dpToPx(context, 2.0f);
            } else if (spanIndex == 0) {
                outRect.left = divider.getIntrinsicWidth() + ScreenUtils.dpToPx(context, 2.0f);
                outRect.right = divider.getIntrinsicWidth() / 2;
            } else {
                outRect.left = divider.getIntrinsicWidth() / 2;
                outRect.right = divider.getIntrinsicWidth() / 2;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Horizontal lines are drawn first, then vertical ones, so vertical lines paint over the
        // crossing points.
        drawHorizontal(canvas, parent);
        drawVertical(canvas, parent);
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Only children currently attached to the RecyclerView are drawn.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The line extends past the child's right edge by one divider width, which fills the
            // corner where it meets the vertical line.
            final int right = child.getRight() + divider.getIntrinsicWidth() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
          final View child = parent.getChildAt(i);
          final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
          final int top = child.getTop() - params.topMargin;
          final int bottom = child.getBottom() + params.bottomMargin;
          // The vertical line begins at the child's right edge plus its right margin and spans the
          // child's height including its vertical margins.
          final int left = child.getRight() + params.rightMargin;
          final int right = left + divider.getIntrinsicWidth();
          divider.setBounds(left, top, right, bottom);
          divider.draw(canvas);
      }
    }
}
