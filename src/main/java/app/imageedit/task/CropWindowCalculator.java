/*
 * Keeps the crop window rectangle together with the image offset, scale and size limits, and turns
 * a touch point into a CropWindowMoveHandler that drags or resizes that window. Configuration
 * arrives through applyOptions, the two result-size setters, setImageBounds and setCropWindowRect.
 * These should run before getMoveHandler or the limit getters are used, because those read only
 * the stored fields. getMoveHandler chooses between a 6×6 grid for oval shapes and radius
 * hit-tests on corners, edges and the interior for rectangles. It then passes this calculator
 * itself to the handler, which shares the same mutable state.
 */
package app.imageedit.task;

import android.graphics.RectF;

import com.elnoren.imageeditlibrary.coper.CropImageOptions;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.coper.CropWindowMoveHandler;

/**
 * 拖动框的矩形大小
 */
public final class CropWindowCalculator {

    /**
     * The live window, mutated in place by setCropWindowRect; cropRectCopy is a second instance
     * that getCropRectCopy refills and hands out on every call.
     */
    public final RectF cropWindowRect = new RectF();
    public final RectF cropRectCopy = new RectF();

    /**
     * Both scales start at 1, so the limit getters return the raw option sizes until
     * setImageBounds supplies real scales.
     */
    public float scaleY = 1;
    public float scaleX = 1;
    public float imageLeft;
    public float imageTop;
    public float minCropWindowWidth;
    public float minCropWindowHeight;
    public float minCropResultWidth;
    public float minCropResultHeight;
    public float maxCropResultWidth;
    public float maxCropResultHeight;

    /**
     * 获取拖动框的副本
     */
    public RectF getCropRectCopy() {
        // Callers always receive the same RectF object, so a reference kept across calls reflects
        // whatever the window was at the latest call.
        cropRectCopy.set(cropWindowRect);
        return cropRectCopy;
    }

    public float getCropLeftLimit() {
        // The result minimum is divided by scaleX before comparison, e.g. minCropWindowWidth 50,
        // minCropResultWidth 200, scaleX 2 gives max(50, 100) = 100.
        return Math.max(minCropWindowWidth, minCropResultWidth / scaleX);
    }

    public float getCropTopLimit() {
        return Math.max(minCropWindowHeight, minCropResultHeight / scaleY);
    }

    public float getCropRightLimit() {
        // The upper bound is the smaller of imageLeft and the scaled result maximum, e.g.
        // imageLeft 800, maxCropResultWidth 4000, scaleX 4 gives min(800, 1000) = 800.
        return Math.min(imageLeft, maxCropResultWidth / scaleX);
    }

    public float getCropBottomLimit() {
        return Math.min(imageTop, maxCropResultHeight / scaleY);
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    /** 判断是否够大了 */
    public boolean isLargeEnough() {
        // Both sides must be at least 100, whatever the options say: 120×90 gives false, and
        // 100×100 gives true.
        return !(cropWindowRect.width() < 100) && !(cropWindowRect.height() < 100);
    }

    /**
     * x和y否在水平线上
     */
    public static boolean isOnHorizontalEdge(float x, float y, float left, float right, float aY, float
            targetRadius) {
        // x is tested strictly between the ends, so a point exactly at an end never counts; the
        // vertical band around aY is inclusive.
        return (x > left) && (x < right) && (Math.abs(y - aY) <= targetRadius);
    }

    /**
     * 判断坐标是否落在竖直线上
     */
    public static boolean isOnVerticalEdge(float x, float y, float aX, float top, float bottom, float
            targetRadius) {
        return (Math.abs(x - aX) <= targetRadius) && ((y > top) && (y < bottom));
    }

    private boolean isTooSmall() {
        return !isLargeEnough();
    }


    /**
     * 设置剪切图片的最大大小
     */
    public void setMaxCropResultSize(int maxCropResultWidth, int maxCropResultHeight) {
        // The ints are stored as floats; a later applyOptions call overwrites these values, so the
        // call order decides which values win.
        this.maxCropResultWidth = maxCropResultWidth;
        this.maxCropResultHeight = maxCropResultHeight;
    }

    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        this.minCropResultWidth = minCropResultWidth;
        this.minCropResultHeight = minCropResultHeight;
    }


    public void setCropWindowRect(RectF rect) {
        cropWindowRect.set(rect);
    }

    /**
     * imageLeft and imageTop feed the right and bottom limits, and the scales divide every
     * result-size limit.
     */
    public void setImageBounds(float imageLeft, float imageTop, float scaleX, float scaleY) {
        this.imageLeft = imageLeft;
        this.imageTop = imageTop;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Replaces all six size fields, including any values set earlier through the two result-size
     * setters.
     */
    public void applyOptions(CropImageOptions options) {
        minCropWindowWidth = options.minCropWindowWidth;
        minCropWindowHeight = options.minCropWindowHeight;
        minCropResultWidth = options.minCropResultWidth;
        minCropResultHeight = options.minCropResultHeight;
        maxCropResultWidth = options.maxCropResultWidth;
        maxCropResultHeight = options.maxCropResultHeight;
    }

    /**
     * 获取控制拖动框缩放的控制点
     *
     * @param cropShape         裁剪的形状，圆形或矩形
     * @return 没有落在控制点上时为null
     */
    public CropWindowMoveHandler getMoveHandler(float x, float y, float targetRadius, CropImageView
            .CropShape cropShape) {
        CropWindowMoveHandler.Type type;
        // The oval branch ignores targetRadius; it classifies the point purely by its position in
        // the grid.
        if (cropShape == CropImageView.CropShape.OVAL) {
            type = getOvalHandlerType(x, y);
        } else {
            type = getEdgeHandlerType(x, y, targetRadius);
        }
        // The handler receives this calculator and the starting touch point; null means the touch
        // hit nothing and no drag should begin.
        return (type != null)
                ? new CropWindowMoveHandler(type, this, x, y)
                : null;
    }

    /** 获取矩形控制点，拖动框太小时优先整体移动 */
    private CropWindowMoveHandler.Type getEdgeHandlerType(float x, float y, float targetRadius) {
        CropWindowMoveHandler.Type type;

        // Corners are tested first, so a touch within the radius of both a corner and an edge
        // resolves to the corner.
        if (isWithinTolerance(x, y, cropWindowRect.left, cropWindowRect.top, targetRadius)) {
            type = CropWindowMoveHandler.Type.TOP_LEFT;
        } else if (isWithinTolerance(x, y, cropWindowRect.right, cropWindowRect.top, targetRadius)) {
            type = CropWindowMoveHandler.Type.TOP_RIGHT;
        } else if (isWithinTolerance(x, y, cropWindowRect.left, cropWindowRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.BOTTOM_LEFT;
        } else if (isWithinTolerance(x, y, cropWindowRect.right, cropWindowRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, cropWindowRect.left, cropWindowRect.top, cropWindowRect.right,
                cropWindowRect.bottom) && isTooSmall()) {
            // When either side is below 100, any touch strictly inside moves the whole window
            // before edges are checked. A tiny window can then still be dragged, and its edges
            // respond only to touches just outside it.
            type = CropWindowMoveHandler.Type.CENTER;
        } else if (isOnHorizontalEdge(x, y, cropWindowRect.left, cropWindowRect.right, cropWindowRect.top,
                targetRadius)) {
            type = CropWindowMoveHandler.Type.TOP;
        } else if (isOnHorizontalEdge(x, y, cropWindowRect.left, cropWindowRect.right, cropWindowRect
                .bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.BOTTOM;
        } else if (isOnVerticalEdge(x, y, cropWindowRect.left, cropWindowRect.top, cropWindowRect.bottom,
                targetRadius)) {
            type = CropWindowMoveHandler.Type.LEFT;
        } else if (isOnVerticalEdge(x, y, cropWindowRect.right, cropWindowRect.top, cropWindowRect.bottom,
                targetRadius)) {
            type = CropWindowMoveHandler.Type.RIGHT;
        } else if (isInsideRect(x, y, cropWindowRect.left, cropWindowRect.top, cropWindowRect.right,
                cropWindowRect.bottom) && !isTooSmall()) {
            type = CropWindowMoveHandler.Type.CENTER;
        } else {
            // Reached only by points outside the window and farther than targetRadius from every
            // corner and edge.
            type = null;
        }
        return type;
    }

    /** 获取圆形控制点 */
    private CropWindowMoveHandler.Type getOvalHandlerType(float x, float y) {
        CropWindowMoveHandler.Type type;
        // Splits the window into sixths: the outer sixth on each side maps to edges or corners,
        // and the middle four sixths map to CENTER. For example, left 0 and width 600 give
        // sixthWidth 100, so x = 50 is the left column, x = 300 the middle and x = 550 the right.
        float sixthWidth = cropWindowRect.width() / 6;
        float left = cropWindowRect.left;
        float sixthHeight = cropWindowRect.height() / 6;
        float top = cropWindowRect.top;
        // No branch returns null, so for oval shapes even a point far outside the window yields a
        // handler of the nearest grid cell.
        if (x < left + sixthWidth) {
            if (y < top + sixthHeight) {
                type = CropWindowMoveHandler.Type.TOP_LEFT;
            } else if (y < top + 5 * sixthHeight) {
                type = CropWindowMoveHandler.Type.LEFT;
            } else {
                type = CropWindowMoveHandler.Type.BOTTOM_LEFT;
            }
        } else if (x < left + 5 * sixthWidth) {
            if (y < top + sixthHeight) {
                type = CropWindowMoveHandler.Type.TOP;
            } else if (y < top + 5 * sixthHeight) {
                type = CropWindowMoveHandler.Type.CENTER;
            } else {
                type = CropWindowMoveHandler.Type.BOTTOM;
            }
        } else {
            if (y < top + sixthHeight) {
                type = CropWindowMoveHandler.Type.TOP_RIGHT;
            } else if (y < top + 5 * sixthHeight) {
                type = CropWindowMoveHandler.Type.RIGHT;
            } else {
                type = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
            }
        }
        return type;
    }

    /**
     * 判断坐标是否落在范围内
     */
    public static boolean isWithinTolerance(float x, float y, float aX, float aY, float
            targetRadius) {
        // This is a square test, not a circle: with radius 20, offsets (15, 18) pass even though
        // their distance is about 23.4.
        return (Math.abs(x - aX) <= targetRadius) && (Math.abs(y - aY) <= targetRadius);
    }

    /**
     * 判断坐标是否落在矩形内
     */
    public static boolean isInsideRect(float x, float y, float left, float top, float right, float
            bottom) {
        // All comparisons are strict, so points lying exactly on the border are not inside.
        return (x > left) && (x < right) && (y > top) && (y < bottom);
    }
}
