/*
 * Shows one book page bitmap, or a white blank page, in a subsampling zoom view. It derives the
 * initial scale and the min/max zoom bounds from the bitmap width, the page width and the screen
 * density. setRotateOrientation should be called first, because it sets orientationTag, ratio and
 * the scale bases that showPage, the tag builders and toDisplayScale read. Each shown page or
 * blank is tagged with its orientation and position, so asking again for the same blank only
 * rescales it instead of redrawing a bitmap.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import app.reader.model.PageState;
import app.reader.model.ScreenMetrics;

public class PageScaleImageView extends BookSubsamplingScaleImageView {

    public int orientation = 1;// 页面的横竖屏 0代表为横屏，1代表为竖屏
    /**
     * Set by setRotateOrientation and read only by toDisplayScale. It is 1 in portrait and
     * screen-relative in landscape.
     */
    public float ratio = 1.0f;
    public String orientationTag;
    /**
     * Multipliers on the page-to-bitmap width ratio. They are 0 until setRotateOrientation sets
     * them to 1 and 2.
     */
    public float minScaleBase, maxScaleBase;

    public PageScaleImageView(Context context) {
        this(context, null);
    }

    public PageScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(true);
    }

    public void showPage(PageState pageState, int currPos) {
        setZoomEnabled(true);
        Bitmap pageBitmap = pageState.getBitmap();
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            // 计算默认缩放等级
            float wrapRatio = pageBitmap.getWidth() * 1.0f / pageState.getSize().x;
            float initialScale = ScreenMetrics.getInstance().getDensity() / wrapRatio;
            // 基于页面原始宽度计算缩放大小边界
            float pageWidth = orientation == 1 ? pageState.getSize().x : ScreenMetrics.getInstance()
                    .getScreenHeight() - ScreenMetrics.getInstance().getCustomWidth();
            // Example: page width 1000 with a 2000 px bitmap gives min 0.5 and max 1.0 at the
            // bases 1 and 2.
            float min = minScaleBase * pageWidth / pageBitmap.getWidth();
            float max = maxScaleBase * pageWidth / pageBitmap.getWidth();
            setMinScale(min);
            setMaxScale(max);
            PointF center = new PointF();
            PointF preCenter = getCenter();
            // On the first show there is no center, so it stays (0,0). Later shows divide the old
            // center by the new initial scale and multiply by the current scale: x 100, scale 2,
            // initial 1.5 gives 133.3.
            if (preCenter != null) {
                // 在新的缩放等级下设置中心点
                center.x = preCenter.x / initialScale * getScale();
                center.y = preCenter.y / initialScale * getScale();
            }
            setImage(ImageSource.bitmap(pageBitmap), null, new ImageViewState(initialScale, center, 0));
        }
        // Runs even when the bitmap is null or recycled, so the tag marks this position while the
        // image stays unchanged.
        setTag(buildPageTag(currPos));
    }

    public void showBlankPage(float scale, int pos) {
        setZoomEnabled(false);
        String tag = (String) getTag();
        // A matching tag means a blank for this slot and orientation is already shown, so only
        // scale and center change.
        if (buildBlankTag(pos).equals(tag)) {
            setScaleAndCenter(scale, new PointF(0, 0));
        } else {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
            int width = ScreenMetrics.getInstance().getEffectiveWidth();
            int height = ScreenMetrics.getInstance().getEffectiveHeight();
            // Sized to the effective screen area. RGB_565 has no alpha channel and uses 2 bytes
            // per pixel.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            colorDrawable.setBounds(0, 0, width, height);
            colorDrawable.draw(canvas);
            setImage(ImageSource.bitmap(bitmap), new ImageViewState(scale, new PointF(0, 0), 0));
            setTag(buildBlankTag(pos));
        }
    }

    /**
     * 按当前最大缩放值换算显示缩放大小
     */
    public float toDisplayScale(float scale) {
        // Example: ratio 1, maxScaleBase 2, scale 0.5 and getMaxScale 1 give 1.0. Landscape then
        // multiplies by its ratio.
        return ratio * maxScaleBase * scale / getMaxScale();
    }

    /**
     * 将页面上的绝对位置座标转为相对位置座标
     */
    public PointF toSourcePoint(PointF displayedPoint) {
        if (displayedPoint == null) {
            return null;
        }
        PointF averagePoint = new PointF();
        float scale = getScale();
        float density = ScreenMetrics.getInstance().getDensity();
        // Divides by density, then multiplies by the current scale: x 300 at density 3 and scale 2
        // gives 200.
        averagePoint.x = displayedPoint.x / density * scale;
        averagePoint.y = displayedPoint.y / density * scale;
        return averagePoint;
    }

    /**
     * @param orientation 0代表为横屏，1代表为竖屏
     */
    public void setRotateOrientation(int orientation) {
        // 1 gives "P", and every other value, including 0, gives "L".
        orientationTag = orientation == 1 ? "P" : "L";
        this.orientation = orientation;

        // Reset on every call and applied directly as the zoom bounds until showPage recomputes
        // them against the page width.
        minScaleBase = 1f;
        maxScaleBase = 2f;
        if (this.orientation == 0) {
            // Example: screen height 1920, custom width 120 and screen width 1080 give 1800 / 1080
            // ≈ 1.667.
            ratio = (ScreenMetrics.getInstance().getScreenHeight() - ScreenMetrics.getInstance().getCustomWidth())
                    * 1.0f / ScreenMetrics.getInstance().getScreenWidth();
        } else {
            ratio = 1.0f;
        }
        setMinScale(minScaleBase);
        setMaxScale(maxScaleBase);
    }

    private String buildBlankTag(int pos) {
        // The "E" keeps blank tags such as "PE3" distinct from page tags such as "P3" for the same
        // slot.
        return orientationTag + "E" + pos;
    }

    private String buildPageTag(int pos) {
        return orientationTag + pos;
    }

}
