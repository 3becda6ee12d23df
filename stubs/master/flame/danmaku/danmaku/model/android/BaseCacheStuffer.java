/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): measures and draws a danmaku's text. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    public abstract void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint);

    public abstract void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top);

    public abstract void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread);

    public void releaseResource(BaseDanmaku danmaku) {
    }

    public void clearCaches() {
    }

    /** Measures (when needed) and draws one danmaku at left/top. */
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        if (danmaku.paintWidth < 0) {
            measure(danmaku, paint, false);
        }
        drawBackground(danmaku, canvas, left, top);
        String text = danmaku.text != null ? danmaku.text.toString() : "";
        drawStroke(danmaku, text, canvas, left, top, paint);
        drawText(danmaku, text, canvas, left, top, paint, false);
    }
}
