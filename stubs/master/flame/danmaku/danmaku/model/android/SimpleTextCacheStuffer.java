/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): plain text measuring and drawing. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SimpleTextCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.textSize > 0) {
            paint.setTextSize(danmaku.textSize);
        }
        String text = danmaku.text != null ? danmaku.text.toString() : "";
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        Paint.FontMetrics fm = paint.getFontMetrics();
        danmaku.paintHeight = (fm.descent - fm.ascent) + 2 * danmaku.padding;
    }

    /**
     * Draws no outline here, while the library's version draws the line text with the stroke
     * paint.
     */
    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @Override
    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        paint.setColor(danmaku.textColor);
        if (danmaku.textSize > 0) {
            paint.setTextSize(danmaku.textSize);
        }
        canvas.drawText(lineText, left + danmaku.padding, top + danmaku.padding - paint.ascent(), paint);
    }
}
