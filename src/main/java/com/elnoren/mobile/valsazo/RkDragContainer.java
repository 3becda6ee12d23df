package com.elnoren.mobile.valsazo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The small window of the live screens (video or document) that floats over the main area: it can be dragged
 * within its bounds, and a tap asks to swap it with the main area (unless locked, e.g. when the live has ended).
 */
public class RkDragContainer extends FrameLayout {

    /** Tap on the small window: swap it with the main area. */
    public interface DragListener {
        default void onDragSwap() {
        }

        default void onSwapRequested() {
        }
    }

    private final FrameLayout contentView;
    private DragListener dragListener;
    private Runnable swapListener;
    private Runnable switchAction;
    private boolean locked;
    private int minX, maxX, minY, maxY;
    private float downX, downY, startX, startY;
    private boolean dragging;
    private final int touchSlop;

    public RkDragContainer(Context context) {
        this(context, null);
    }

    public RkDragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new FrameLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The layout the video or document view goes into. */
    public FrameLayout getContentView() {
        return contentView;
    }

    public FrameLayout getContentLayout() {
        return contentView;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnSwapListener(Runnable swapListener) {
        this.swapListener = swapListener;
    }

    /** Run when the small window is tapped (besides the swap). */
    public void setSwitchAction(Runnable switchAction) {
        this.switchAction = switchAction;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLiveFinished(boolean finished) {
        setLocked(finished);
    }

    /**
     * Where the window may be dragged: x between minX and maxX, y between the two y values; the window is put at
     * (maxX, the larger y), the lower right corner.
     */
    public void setPosition(int maxX, int y1, int minX, int y2) {
        this.maxX = Math.max(maxX, minX);
        this.minX = Math.min(maxX, minX);
        this.maxY = Math.max(y1, y2);
        this.minY = Math.min(y1, y2);
        setX(this.maxX);
        setY(this.maxY);
    }

    public void setPositionBounds(int maxX, int y1, int minX, int y2) {
        setPosition(maxX, y1, minX, y2);
    }

    public void setDragBounds(int maxX, int y1, int minX, int y2) {
        setPosition(maxX, y1, minX, y2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                setX(clamp(startX + dx, minX, maxX));
                setY(clamp(startY + dy, minY, maxY));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTap();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap() {
        if (locked) {
            return;
        }
        if (dragListener != null) {
            dragListener.onDragSwap();
            dragListener.onSwapRequested();
        }
        if (swapListener != null) {
            swapListener.run();
        }
        if (switchAction != null) {
            switchAction.run();
        }
    }

    private static float clamp(float v, int min, int max) {
        if (max <= min) {
            return v;
        }
        return Math.max(min, Math.min(max, v));
    }
}
