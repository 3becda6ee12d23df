/*
 * Extends the danmaku view so a finger press is matched against the danmakus on screen. On
 * ACTION_DOWN it builds a small probe box around the touch point from the offsets read at
 * construction and collects every visible danmaku that overlaps it. The hits go to the click
 * listener's danmaku callback, and a miss, or a callback that returns false, falls back to the
 * listener's view-click callback.
 */
package com.elnoren.videoplayer.danmu;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;


import master.flame.danmaku.ui.widget.DanmakuView;

public class VideoDanmakuView extends DanmakuView {

    /**
     * Half-width and half-height of the touch probe; they are read once in every constructor and
     * later changes in the parent are not picked up.
     */
    public float xOffset, yOffset;

    /**
     * Reused as scratch space for each danmaku's bounds, so every test overwrites it; intersect
     * also shrinks it in place.
     */
    public RectF hitRect = new RectF();

    public VideoDanmakuView(Context context) {
        super(context);
        initOffsets();
    }

    public VideoDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOffsets();
    }

    public VideoDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffsets();
    }

    private void initOffsets() {
        xOffset = getXOff();
        yOffset = getYOff();
    }

    private boolean dispatchViewClick() {
        IDanmakuView.OnDanmakuClickListener onDanmakuClickListener = getOnDanmakuClickListener();
        if (null != onDanmakuClickListener) {
            return onDanmakuClickListener.onViewClick(this);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            IDanmakus touchDanmakus = findDanmakusAt(event.getX(), event.getY());
            // The view-click fallback runs when nothing was hit or the danmaku callback reports it
            // did not handle the press.
            if (null == touchDanmakus || touchDanmakus.isEmpty() || !dispatchDanmakuClick(touchDanmakus, false)) {
                dispatchViewClick();
            }
        }
        // Returning false means the gesture is not consumed, so later move and up events are not
        // delivered here and only the down press acts.
        return false;
    }

    private boolean dispatchDanmakuClick(IDanmakus danmakus, boolean longClick) {
        IDanmakuView.OnDanmakuClickListener onDanmakuClickListener = getOnDanmakuClickListener();
        if (null != onDanmakuClickListener) {
            if (longClick)
                return onDanmakuClickListener.onDanmakuLongClick(danmakus);
            else
                return onDanmakuClickListener.onDanmakuClick(danmakus);
        }
        return false;
    }

    // Collects the visible danmakus whose bounds overlap the touch point widened by the view offsets
    private IDanmakus findDanmakusAt(float x, float y) {
        final IDanmakus result = new Danmakus();
        hitRect.setEmpty();
        IDanmakus visibleDanmakuList = getCurrentVisibleDanmakus();
        if (visibleDanmakuList != null && !visibleDanmakuList.isEmpty()) {
            visibleDanmakuList.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                @Override
                public int accept(BaseDanmaku drawItem) {
                    if(drawItem != null){
                        hitRect.set(drawItem.getLeft(),drawItem.getTop(),drawItem.getRight(),drawItem.getBottom());
                        // RectF.intersect needs a strict overlap. For a touch at (100,50) with
                        // offsets 10,10 the probe is (90,40)-(110,60), so a danmaku spanning left
                        // 105 to right 200 and top 45 to bottom 70 counts, while one whose left
                        // edge is exactly 110 does not.
                        if (hitRect.intersect(x - xOffset,y - yOffset,x + xOffset,y + yOffset)) {
                            result.addItem(drawItem);
                        }
                    }
                    return 0;
                }
            });
        }
        return result;
    }

}
