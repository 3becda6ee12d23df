/*
 * Draws a translucent black rounded-rectangle background behind each danmaku item that the
 * installed filter accepts, and draws no text stroke for any item. measure gives matching items 12
 * dp of padding before the base class sizes them, and drawBackground then insets the rectangle by
 * half that padding at the top and bottom. Both methods ask the filter separately, so its answer
 * for an item must not change between measuring and drawing. With no filter set, no item gets
 * padding or a background.
 */
package app.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import app.speech.ScreenUtils;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class DanmuBackgroundStyle extends SpannedCacheStuffer {

    public PlayerSettingsListener filter;
    public Paint paint = new Paint();
    public Context context;

    public interface PlayerSettingsListener {
        boolean matches(BaseDanmaku item);
    }

    public DanmuBackgroundStyle(Context context) {
        this.context = context;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(77);
        paint.setAntiAlias(true);
    }

    /**
     * Left empty so that no outline is drawn around the text of any item.
     */
    @Override
    public void drawStroke(BaseDanmaku danmakuItem, String lineText, Canvas canvas, float left, float top, Paint paint) {
        // 不绘制描边
    }

    @Override
    public void measure(BaseDanmaku danmakuItem, TextPaint textPaint, boolean fromWorkerThread) {
        boolean matches = filter != null && filter.matches(danmakuItem);
        if (matches) {
            // The padding is set before super.measure so that the measured paintWidth and
            // paintHeight include it; items that don't match keep whatever padding they already
            // had.
            danmakuItem.padding = ScreenUtils.dpToPx(context, 12.0f);
        }
        super.measure(danmakuItem, textPaint, fromWorkerThread);
    }

    @Override
    public void releaseResource(BaseDanmaku danmakuItem) {
        super.releaseResource(danmakuItem);
    }

    @Override
    public void drawBackground(BaseDanmaku danmakuItem, Canvas canvas, float left, float top) {
        boolean matches = filter != null && filter.matches(danmakuItem);
        if (matches) {
            // The rectangle is inset by half the padding at the top and bottom. For example, with
            // padding 36 px, top 100 and paintHeight 80, it spans from 118 to 162.
            float top2 = danmakuItem.padding / 2.0f + top;
            float bottom = top + danmakuItem.paintHeight - danmakuItem.padding / 2.0f;
            RectF rect = new RectF(left, top2, danmakuItem.paintWidth + left, bottom);
            float radius = ScreenUtils.dpToPx(context, 18.0f);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.save();
            canvas.restore();
        }
    }

    public void setFilter(PlayerSettingsListener filter) {
        this.filter = filter;
    }

}
