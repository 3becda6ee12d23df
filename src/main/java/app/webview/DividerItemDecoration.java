/*
 * Draws a thin separator after each attached child of a RecyclerView except the last, and reserves
 * space below every item for it. The constructors choose where the separator comes from: the
 * theme's list divider drawable, a supplied drawable, a drawable resource, or a solid colour
 * painted with dividerPaint. The three-argument and four-argument constructors first run the
 * two-argument one, so the theme drawable is loaded and then kept or replaced. onDraw picks
 * drawVertical or drawHorizontal by the stored orientation, and each draws with whichever of the
 * drawable and the paint is non-null.
 */
package app.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    /**
     * Single-entry attribute list read in the two-argument constructor, so index 0 of the
     * resulting TypedArray holds listDivider.
     */
    public static final int ATTRS[] = {android.R.attr.listDivider};

    public Drawable divider;
    /**
     * Thickness in pixels of both the reserved offset and the drawn strip; it stays 1 unless a
     * three-argument or four-argument constructor sets it.
     */
    public int dividerHeight = 1;
    public int orientation;
    public Paint dividerPaint;


    public DividerItemDecoration(Context context, int orientation){
        // Only the two LinearLayoutManager orientation constants are accepted; any other value
        // throws before any field is assigned.
        if(orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL){
            throw new IllegalArgumentException("请输入正确的参数");
        }else {
            this.orientation = orientation;
            // The TypedArray is recycled right after reading, and getDrawable(0) returns null when
            // the theme defines no list divider.
            final TypedArray ta = context.obtainStyledAttributes(ATTRS);
            this.divider = ta.getDrawable(0);
            ta.recycle();
        }
    }


    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor){
        this(context, orientation);
        this.dividerHeight = dividerHeight;
        // The theme drawable from the delegated constructor is kept, so when it exists both are
        // drawn, with the colour rectangle painted over it.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }


    public DividerItemDecoration(Context context, int orientation, int dividerHeight, Drawable drawable){
        this(context, orientation);
        this.divider = drawable;
        this.dividerHeight = dividerHeight;
    }

    public DividerItemDecoration(Context context, int orientation, int drawableId){
        this(context, orientation);
        this.divider = ContextCompat.getDrawable(context, drawableId);
        // Here the thickness comes from the drawable's intrinsic height rather than from a caller
        // value.
        this.dividerHeight = divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The offset is placed only below each item, whatever the orientation, so every child, the
        // last included, gets dividerHeight pixels after it.
        outRect.set(0, 0, 0, dividerHeight);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if(orientation == LinearLayoutManager.VERTICAL){
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent){
        final int top = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves no strip after the last attached child; with zero
        // children the loop does not run.
        for (int i = 0; i < childCount - 1; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just past the child's bottom margin. For example, bottom 200,
            // margin 4 and height 2 give a strip from y 204 to y 206 that spans the parent's width
            // inside its padding.
            final int top1 = child.getBottom() + params.bottomMargin;
            final int bottom = top1 + dividerHeight;
            if(divider != null) {
                divider.setBounds(top, top1, right, bottom);
                divider.draw(canvas);
            }
            if(dividerPaint != null){
                canvas.drawRect(top, top1, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent){
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip sits to the right of the child, past its right margin, and spans the
            // parent's padded height. For example, right edge 300, margin 0 and height 1 give x
            // 300 to x 301.
            final int left1 = child.getRight() + params.rightMargin;
            final int right = left1 + dividerHeight;
            if(divider != null) {
                divider.setBounds(left1, top, right, bottom);
                divider.draw(canvas);
            }
            if(dividerPaint != null){
                canvas.drawRect(left1, top, right, bottom, dividerPaint);
            }
        }
    }
}
