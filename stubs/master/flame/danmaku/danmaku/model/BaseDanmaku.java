/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): one danmaku item. */
package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_FIX_BOTTOM = 4;
    /** How long an item stays on screen, in ms. */
    public static final long DURATION = 4000;

    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    public float textSize = -1;
    public int padding;
    public byte priority;
    public boolean isLive;
    public GlobalFlagValues flags;
    public float paintWidth = -1;
    public float paintHeight = -1;
    public Object tag;
    public int visibility;

    private final int type;
    private long time;
    private DanmakuTimer timer;
    private final SparseArray<Object> tags = new SparseArray<>();
    private float left;
    private float top;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public long getDuration() {
        // Fixed for every type and never scaled by the context's scrollSpeedFactor; in the library
        // each item has its own duration, which its factory sets.
        return DURATION;
    }

    /** Shown at the clock time now: from its time for getDuration() ms. */
    public boolean isShownAt(long now) {
        return now >= time && now < time + getDuration();
    }

    public void layout(float left, float top) {
        this.left = left;
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return left + Math.max(paintWidth, 0);
    }

    public float getBottom() {
        return top + Math.max(paintHeight, 0);
    }
}
