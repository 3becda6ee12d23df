/*
 * Danmaku view that does its own hit-testing on touch-down. Visible danmaku whose bounds overlap a
 * small box around the touch point are collected and offered to the click listener. When none is
 * hit or the listener declines, it falls back to a view click. The box half-sizes come from
 * getXOff and getYOff, read once in each constructor.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

public class LiveDanmakuView extends DanmakuView {

    /**
     * Scratch rectangle reused for every hit test. After a call it holds the last computed
     * overlap, not a danmaku's bounds.
     */
    public RectF hitRect = new RectF();
    public float xOffset;
    public float yOffset;

    public LiveDanmakuView(Context context) {
        super(context);
        initOffsets();
    }

    public LiveDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffsets();
    }

    public LiveDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOffsets();
    }

    private void initOffsets() {
        xOffset = getXOff();
        yOffset = getYOff();
    }

    private boolean dispatchViewClick() {
        IDanmakuView.OnDanmakuClickListener listener = getOnDanmakuClickListener();
        if (listener != null) {
            return listener.onViewClick(this);
        }
        return false;
    }

    /**
     * fromLongPress picks the long-click callback, but onTouchEvent only ever passes false.
     */
    private boolean dispatchDanmakuClick(IDanmakus danmakus, boolean fromLongPress) {
        IDanmakuView.OnDanmakuClickListener listener = getOnDanmakuClickListener();
        if (listener != null) {
            return fromLongPress ? listener.onDanmakuLongClick(danmakus) : listener.onDanmakuClick(danmakus);
        }
        return false;
    }

    private IDanmakus getDanmakusAt(final float x, final float y) {
        final IDanmakus result = new Danmakus();
        hitRect.setEmpty();
        IDanmakus danmakuList = getCurrentVisibleDanmakus();
        if (danmakuList == null || danmakuList.isEmpty()) {
            return result;
        }
        danmakuList.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
            @Override
            public int accept(BaseDanmaku danmakuItem) {
                if (danmakuItem != null) {
                    hitRect.set(danmakuItem.getLeft(), danmakuItem.getTop(), danmakuItem.getRight(), danmakuItem.getBottom());
                    // RectF.intersect shrinks hitRect to the overlap and returns true only if the
                    // two rectangles overlap. Example: a touch at (100, 50) with both offsets 10
                    // tests the box (90, 40) to (110, 60).
                    if (hitRect.intersect(x - xOffset, y - yOffset, x + xOffset, y + yOffset)) {
                        result.addItem(danmakuItem);
                    }
                }
                // keep iterating over the remaining danmakus
                return 0;
            }
        });
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is examined, so clicks fire on touch-down, not on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            IDanmakus danmakuList = getDanmakusAt(event.getX(), event.getY());
            if (danmakuList != null && !danmakuList.isEmpty()) {
                if (!dispatchDanmakuClick(danmakuList, false)) {
                    dispatchViewClick();
                }
            } else {
                dispatchViewClick();
            }
        }
        // Returning false leaves the gesture unconsumed. Per Android's touch dispatch, a view that
        // returns false on the down event receives no further events of that gesture.
        return false;
    }
}
