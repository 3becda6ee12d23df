/*
 * Holds one process-wide video scale and offset, set together by setTransform and restored to
 * scale 1 and offset 0 by reset.
 */
package app.gl.capture;

public class VideoTransform {
    // 屏幕变动值
    public static int scaleX = 1, scaleY = 1;
    public static int offsetX = 0, offsetY = 0;

    public static void setTransform(int _scaleX, int _scaleY, int _offsetX, int _offsetY) {
        scaleX = _scaleX;
        scaleY = _scaleY;
        offsetX = _offsetX;
        offsetY = _offsetY;
    }

    public static void reset() {
        scaleX = scaleY = 1;
        offsetX = offsetY = 0;

    }
}
