package lib.core.view.loading.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import lib.core.view.loading.sprite.SpriteDrawable;

/**
 * Three dots in a row that grow and shrink one after another (one cycle in PERIOD ms).
 */
public class LoadingSpriteDrawable extends SpriteDrawable {

    public static final int PERIOD = 1200;

    @Override
    public void drawSelf(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float radius = Math.min(b.width() / 6f, b.height() / 2f);
        float t = (elapsed() % PERIOD) / (float) PERIOD;
        for (int i = 0; i < 3; i++) {
            float phase = (t + 1f - i / 6f) % 1f;
            float scale = phase < 0.5f ? phase * 2f : (1f - phase) * 2f;
            canvas.drawCircle(b.left + b.width() * (2 * i + 1) / 6f, b.exactCenterY(), radius * scale, paint);
        }
    }
}
