/*
 * An ImageView that draws a three-petal flower into a square transparent bitmap of petalSize
 * pixels, choosing each petal's drawable from its level and scaling it by its completion fraction.
 * Every size setter and renderPetals goes through renderPetalsAsync, which builds the bitmap on a
 * new thread and posts it back through handler. A generation counter makes sure only the most
 * recent request's bitmap is set. Both arrays must hold at least three entries, because indices 0
 * to 2 are read.
 */
package com.elnoren.misavio.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;

/**
 * 根据每片花瓣的完成度绘制花朵图片的控件
 */
public class ViewMoocPetal extends ImageView {

    /**
     * Only used to work out the rotation angle (360 / 3 = 120 degrees); exactly three petals are
     * drawn whatever its value.
     */
    public int petalCount = 3;

    /**
     * A Handler built without a Looper uses the creating thread's Looper, so posted bitmaps are
     * set on the thread that built the view.
     */
    public Handler handler = new Handler();
    public int petalSize;
    /**
     * Incremented by each render request and compared in the posted runnable; only a request whose
     * number is still current sets its bitmap.
     */
    private volatile int renderGeneration;

    public ViewMoocPetal(Context context) {
        this(context, null);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults to 30 dp converted to pixels; attribute index 0 of the userPetal styleable
        // overrides it when present.
        petalSize = DisplayUtils.dp2px(getContext(), 30);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            petalSize = a.getDimensionPixelSize(0, petalSize);
            a.recycle();
        }
    }

    public void setPetalSize(int petalSize, float planLevels[], int petalSources[]) {
        // The argument is treated as dp and converted; setPetalSizePx takes pixels as they are.
        this.petalSize = DisplayUtils.dp2px(getContext(), petalSize);
        renderPetalsAsync(this.petalSize, planLevels, petalSources);
    }

    public void setPetalSizePx(int petalSizePx, float planLevels[], int petalSources[]) {
        this.petalSize = petalSizePx;
        renderPetalsAsync(this.petalSize, planLevels, petalSources);
    }

    public void renderPetals(float planLevels[], int petalSources[]) {
        renderPetalsAsync(petalSize, planLevels, petalSources);
    }

    /**
     * 将传入的花瓣信息渲染成花瓣图片,并设置给当前控件
     *
     * @param planLevels 每个花瓣完成度状况
     * @param petalSources 每个花瓣的等级,用于选择对应的drawable资源
     */
    public void renderPetalsAsync(final int bitmapSize, final float planLevels[], final int petalSources[]) {
        // A new thread per call with no cancellation: rapid calls may finish out of order, but only
        // the bitmap of the latest call is applied.
        final int generation = ++renderGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception here, such as arrays shorter than three or a size of 0
                // (createBitmap rejects it), ends this thread without posting anything.
                final Bitmap bitmap = renderBitmap(ViewMoocPetal.this, bitmapSize, planLevels, petalSources);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == renderGeneration && bitmap != null && !bitmap.isRecycled()) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 创建花瓣bitmap
     */
    public static Bitmap renderBitmap(ViewMoocPetal m, int bmSize, float planLevels[], int petalSources[]) {
        return m.createFlowerBitmap(bmSize, planLevels, petalSources);
    }

    private Bitmap createFlowerBitmap(int bmSize, float planLevels[], int petalSources[]) {
        Bitmap mainBitmap = Bitmap.createBitmap(bmSize, bmSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mainBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Bitmap flowerNull = BitmapFactory.decodeResource(getResources(), R.drawable.mooc_flower_null);//花瓣没有完成的
        // The first petal has no bitmap to reuse; the next two offer the previous petal as an
        // inBitmap candidate, which is used only when canReuseBitmap accepts it.
        Bitmap flowerFirst = decodeSampledBitmap(getContext(), getPetalDrawableRes(petalSources[0]), null);
        drawPetal(flowerFirst, planLevels[0], canvas, bmSize, flowerNull);
        // Each petal is drawn in the same spot above the center, and the canvas turns 120 degrees
        // about the center between draws, so the petals sit at 0, 120 and 240 degrees.
        int rotate = 360 / petalCount;
        canvas.rotate(rotate, bmSize / 2, bmSize / 2);
        Bitmap flowerSecond = decodeSampledBitmap(getContext(), getPetalDrawableRes(petalSources[1]), flowerFirst);
        drawPetal(flowerSecond, planLevels[1], canvas, bmSize, flowerNull);
        canvas.rotate(360 / petalCount, bmSize / 2, bmSize / 2);
        Bitmap flowerThird = decodeSampledBitmap(getContext(), getPetalDrawableRes(petalSources[2]), flowerSecond);
        drawPetal(flowerThird, planLevels[2], canvas, bmSize, flowerNull);

        // Only the last decoded petal is recycled here.
        flowerThird.recycle();

        return mainBitmap;
    }

    private void drawPetal(Bitmap flowerSrc, float planLevels, Canvas canvas, int bitmapSize, Bitmap flowerNull) {
        Matrix matrix;

        // Each petal is centered horizontally with its bottom edge 0.5 px above the center. A
        // level of 0 or less draws the empty petal at half size: a 40×40 image becomes 20×20 and,
        // with bmSize 90, goes to left 35, top 45 - 20 - 0.5 = 24.5.
        if (planLevels <= 0) {
            matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            Bitmap nullSrc = Bitmap.createBitmap(flowerNull, 0, 0, flowerNull.getWidth(), flowerNull.getHeight(), matrix, true);
            float left = (bitmapSize - nullSrc.getWidth()) / 2.0f;
            float top = bitmapSize / 2.0f - nullSrc.getHeight() - 0.5f;
            canvas.drawBitmap(nullSrc, left, top, null);
            nullSrc.recycle();

        } else if (planLevels < 1) {
            matrix = new Matrix();
            // Levels strictly between 0 and 1 scale the petal by that fraction, so 0.5 turns 60×60
            // into 30×30; a level of 1 or more draws it unscaled, never enlarged.
            matrix.postScale(planLevels, planLevels);
            Bitmap finalSrc = Bitmap.createBitmap(flowerSrc, 0, 0, flowerSrc.getWidth(), flowerSrc.getHeight(), matrix, true);
            float left = (bitmapSize - finalSrc.getWidth()) / 2.0f;
            float top = bitmapSize / 2.0f - finalSrc.getHeight() - 0.5f;
            canvas.drawBitmap(finalSrc, left, top, null);
            // The scaled copies are recycled right after drawing; the unscaled source in the last
            // branch is left alone because the caller may offer it for reuse in the next decode.
            finalSrc.recycle();

        } else {
            float left = (bitmapSize - flowerSrc.getWidth()) / 2.0f;
            float top = bitmapSize / 2.0f - flowerSrc.getHeight() - 0.5f;
            canvas.drawBitmap(flowerSrc, left, top, null);
        }

    }

    public static Bitmap decodeSampledBitmap(Context context,
                                             int resId, Bitmap inBitmapCache) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the decoded bitmap can later be accepted as an inBitmap candidate.
        options.inMutable = true;
        // This first pass fills only outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // If we're running on Honeycomb or newer, try to use inBitmap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (canReuseBitmap(inBitmapCache, options)) {
                options.inBitmap = inBitmapCache;
            }
        }

        options.inJustDecodeBounds = false;

        // The second pass decodes pixels, into inBitmapCache when it was accepted above.
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Returns true only for a non-null, unrecycled, mutable candidate, only when inSampleSize is
     * exactly 1, and only if its size equals the decoded bounds: a 120×150 candidate matches
     * 120×150 bounds, while any other inSampleSize gives false.
     */
    public static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate != null && !candidate.isRecycled() && candidate.isMutable()) {

            // 只在 inSampleSize 为 1 时尝试复用
            if (targetOptions.inSampleSize == 1) {
                // 避免 inSampleSize 为 0 时除零
                int width = targetOptions.inSampleSize == 0 ? targetOptions.outWidth : targetOptions.outWidth / targetOptions.inSampleSize;
                int height = targetOptions.inSampleSize == 0 ? targetOptions.outHeight : targetOptions.outHeight / targetOptions.inSampleSize;

                //宽高必须与candidate的宽高相同，才可以复用。
                return candidate.getWidth() == width && candidate.getHeight() == height;
            }
        }

        return false;
    }

    /**
     * 根据完成度拿到对应的花瓣资源Id
     */
    private int getPetalDrawableRes(int completeLevel) {
        // Levels 1 to 6 map to the first petal drawable, 7 to the second, 8 to the third and 9 to
        // the fourth; 0, negatives and 10 or more fall through to the empty-petal image.
        if (completeLevel < 6 && completeLevel > 0) {
            return R.drawable.dialog_mooc_flower_first;
        } else if (completeLevel == 6) {
            return R.drawable.dialog_mooc_flower_first;
        } else if (completeLevel == 7) {
            return R.drawable.dialog_mooc_flower_second;
        } else if (completeLevel == 8) {
            return R.drawable.dialog_mooc_flower_third;
        } else if (completeLevel == 9) {
            return R.drawable.dialog_mooc_flower_forth;
        }
        return R.drawable.mooc_flower_null;
    }


}
