/*
 * RecyclerView that configures itself from XML attributes. It picks a grid or staggered-grid
 * layout manager with the given span count and orientation, and adds a SubjectTableCallback item
 * decoration when a positive divider size is set. The attributes are read once in the
 * three-argument constructor, which the other two reach by chaining, so the layout manager and
 * decoration are fixed at construction. hasMoreData is a plain flag with a getter and setter for
 * callers.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;
import app.core.mobile.note.view.SubjectTableCallback;

public class PowerfulRecyclerView extends RecyclerView {

    public Drawable divider;
    /**
     * Field values serve as attribute defaults only where the constructor passes the field itself.
     * dividerSize is instead given a default of 0, so this 1 is always overwritten.
     */
    public int dividerSize = 1;
    public int spanCount = 1;
    public int orientation = StaggeredGridLayoutManager.VERTICAL;
    public boolean hasMoreData = true;

    public Context context;
    public int dividerColor;
    public Drawable dividerDrawable;
    public boolean staggered;
    public int spacingHorizontal;
    public int spacingVertical;

    public LayoutManager layoutManager;
    public SubjectTableCallback itemDecoration;


    public PowerfulRecyclerView(Context context) {
        this(context,null);
    }

    public PowerfulRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PowerfulRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;

        // Attributes are copied into fields before setupLayoutManager and the decoration, both of
        // which depend on them, and the array is recycled once every value is copied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.PowerfulRecyclerView);
        dividerColor=typedArray.getColor(R.styleable.PowerfulRecyclerView_dividerColor, Color.parseColor("#ffd8d8d8"));
        dividerSize=typedArray.getDimensionPixelSize(R.styleable.PowerfulRecyclerView_dividerSize,DisplayUtils.dp2px(context, 0.0F));
        dividerDrawable=typedArray.getDrawable(R.styleable.PowerfulRecyclerView_dividerDrawable);
        staggered=typedArray.getBoolean(R.styleable.PowerfulRecyclerView_staggered,staggered);
        spanCount=typedArray.getInt(R.styleable.PowerfulRecyclerView_spanCount,spanCount);
        orientation=typedArray.getInt(R.styleable.PowerfulRecyclerView_orientation,orientation);
        spacingHorizontal=typedArray.getDimensionPixelSize(R.styleable.PowerfulRecyclerView_spacingHorizontal,0);
        spacingVertical=typedArray.getDimensionPixelSize(R.styleable.PowerfulRecyclerView_spacingVertical,0);
        typedArray.recycle();

        setupLayoutManager();

        // Without a dividerSize attribute the size is 0 and no decoration is added, even if a
        // color or drawable is set.
        if(dividerSize>0){
            addDividerDecoration();
        }
    }

    private void addDividerDecoration() {
        // A drawable, when given, takes precedence over the color; both paths pass the same size
        // and spacing.
        if(dividerDrawable==null){
            itemDecoration = new SubjectTableCallback(context, orientation,dividerColor,dividerSize,spacingHorizontal,spacingVertical);
        }else{
            itemDecoration = new SubjectTableCallback(context, orientation,dividerDrawable,dividerSize,spacingHorizontal,spacingVertical);
        }
        addItemDecoration(itemDecoration);
    }

    private void setupLayoutManager() {
        // A non-staggered vertical list uses GridLayoutManager's default vertical orientation. Any
        // other orientation value is passed through with reverse layout off, and a staggered grid
        // always takes the orientation directly.
        if(!staggered){
            if(orientation==StaggeredGridLayoutManager.VERTICAL){
                layoutManager = new GridLayoutManager(context,spanCount);
            }else{
                layoutManager = new GridLayoutManager(context,spanCount,orientation,false);
            }
        }else{
            layoutManager = new StaggeredGridLayoutManager(spanCount,orientation);
        }
        setLayoutManager(layoutManager);
    }

    public boolean getHasMoreData() {
        return hasMoreData;
    }

    /**
     * Only stored; nothing in this class reads it.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }
}
