/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): a view that scrolls danmaku text
   over a video by its own play clock. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Unlike the library view, which draws on its own thread through a DrawHandler, this stub keeps a
 * play clock from baseTime and uptime and redraws on the main thread every 16 ms while started and
 * not paused.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long FRAME = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DanmakuTimer timer = new DanmakuTimer();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Set<BaseDanmaku> shown = new HashSet<>();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private DanmakuContext config;
    private IDanmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean danmakuVisible = true;
    private long baseTime;
    private long baseUptime;
    private float xOff;
    private float yOff;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!started || paused) {
                return;
            }
            timer.update(getCurrentTime());
            if (callback != null) {
                callback.updateTimer(timer);
            }
            invalidate();
            handler.postDelayed(this, FRAME);
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Parses at once on the calling thread and then posts prepared(); the library prepares on its
     * drawing thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config != null ? config : DanmakuContext.create();
        danmakus = new Danmakus();
        if (parser != null) {
            parser.setConfig(this.config).setTimer(timer);
            IDanmakus parsed = parser.getDanmakus();
            if (parsed != null) {
                final IDanmakus target = danmakus;
                parsed.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                    @Override
                    public int accept(BaseDanmaku item) {
                        target.addItem(item);
                        return ACTION_CONTINUE;
                    }
                });
            }
        }
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void start() {
        start(0);
    }

    @Override
    public void start(long position) {
        setClock(position);
        started = true;
        paused = false;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    @Override
    public void stop() {
        started = false;
        handler.removeCallbacks(frame);
    }

    @Override
    public void pause() {
        if (started && !paused) {
            setClock(getCurrentTime());
            paused = true;
            handler.removeCallbacks(frame);
        }
    }

    @Override
    public void resume() {
        if (prepared && paused) {
            setClock(baseTime);
            paused = false;
            handler.post(frame);
        }
    }

    @Override
    public void release() {
        stop();
        prepared = false;
        danmakus.clear();
        shown.clear();
        if (callback != null) {
            callback.drawingFinished();
        }
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        if (isClearDanmakusOnScreen) {
            shown.clear();
        }
        invalidate();
    }

    @Override
    public void seekTo(Long ms) {
        setClock(ms != null ? ms : 0);
        shown.clear();
        invalidate();
    }

    @Override
    public void show() {
        danmakuVisible = true;
        invalidate();
    }

    @Override
    public void hide() {
        danmakuVisible = false;
        invalidate();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        if (item.getTimer() == null) {
            item.setTimer(timer);
        }
        danmakus.addItem(item);
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        if (!started || paused) {
            return baseTime;
        }
        return baseTime + (SystemClock.uptimeMillis() - baseUptime);
    }

    /** The danmakus on screen at the current time. */
    @Override
    public IDanmakus getCurrentVisibleDanmakus() {
        final long now = getCurrentTime();
        final Danmakus visible = new Danmakus();
        danmakus.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
            @Override
            public int accept(BaseDanmaku item) {
                if (item.isShownAt(now)) {
                    visible.addItem(item);
                }
                return ACTION_CONTINUE;
            }
        });
        return visible;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing here; in the library it switches drawing through a cache on or off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public OnDanmakuClickListener getOnDanmakuClickListener() {
        return clickListener;
    }

    /** Half-width of the area around a touch that hits a danmaku. */
    public float getXOff() {
        return xOff;
    }

    /** Half-height of the area around a touch that hits a danmaku. */
    public float getYOff() {
        return yOff;
    }

    public void setTouchFlag(float xOff, float yOff) {
        this.xOff = xOff;
        this.yOff = yOff;
    }

    private void setClock(long time) {
        baseTime = time;
        baseUptime = SystemClock.uptimeMillis();
        timer.update(time);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!danmakuVisible || config == null) {
            return;
        }
        final long now = getCurrentTime();
        final int width = getWidth();
        final float margin = config.danmakuMargin;
        final float[] lane = {0};
        final Canvas target = canvas;
        getCurrentVisibleDanmakus().forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
            @Override
            public int accept(BaseDanmaku item) {
                if (item.paintWidth < 0) {
                    config.cacheStuffer.measure(item, paint, false);
                }
                float progress = (now - item.getTime()) * config.scrollSpeedFactor / item.getDuration();
                // Only right-to-left items move here, and every type is stacked in lanes from the
                // top; the library scrolls type 6 left to right and keeps type 4 at the bottom.
                float left = item.getType() == BaseDanmaku.TYPE_SCROLL_RL
                        ? width - progress * (width + item.paintWidth)
                        : (width - item.paintWidth) / 2f;
                item.layout(left, lane[0]);
                config.cacheStuffer.drawDanmaku(item, target, left, lane[0], paint);
                lane[0] += item.paintHeight + margin / 4f;
                if (shown.add(item) && callback != null) {
                    callback.danmakuShown(item);
                }
                return ACTION_CONTINUE;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            final float x = event.getX();
            final float y = event.getY();
            final Danmakus hit = new Danmakus();
            getCurrentVisibleDanmakus().forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                @Override
                public int accept(BaseDanmaku item) {
                    // Tests the bare item bounds; xOff and yOff from setTouchFlag are never read
                    // here, while the library widens the touch area by them.
                    if (x >= item.getLeft() && x <= item.getRight() && y >= item.getTop() && y <= item.getBottom()) {
                        hit.addItem(item);
                    }
                    return ACTION_CONTINUE;
                }
            });
            return hit.isEmpty() ? clickListener.onViewClick(this) : clickListener.onDanmakuClick(hit);
        }
        return clickListener != null || super.onTouchEvent(event);
    }
}
