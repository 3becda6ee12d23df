/*
 * Reserves space below each list item except the last and paints a rectangle of the set color into
 * it.
 */
package special.chapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin line under every row of a list but the last.
 */
public class SubChapterDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    /**
     * Divider thickness in pixels, 1 by default; setHeight clamps negative values to 0.
     */
    private int height = 1;

    public SubChapterDividerDecoration() {
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDividerColor(int color) {
        setColor(color);
    }

    public void setHeight(int height) {
        this.height = Math.max(0, height);
    }

    public void setDividerHeight(int height) {
        setHeight(height);
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Only positions 0 to count-2 get space. With 3 items, positions 0 and 1 get height and
        // position 2 gets 0. A view with no adapter position (-1) gets none.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Walks the children currently laid out, not adapter positions, and draws from each
        // child's bottom across the padded width; the last child on screen is skipped even when
        // more items follow.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
