/*
 * Scales a page about its center according to its position: the scale is minScale plus scaleRange
 * times (1 minus the absolute position). With the defaults, position 0 gives 1.0, ±0.5 gives 0.9,
 * ±1 gives 0.8 and ±2 gives 0.6. The Builder sets the scale used at position 0 and at ±1.
 */
package view.transform;

import android.support.annotation.FloatRange;
import android.view.View;

public class ScaleTransformer implements PageTransformer {
    // 被设置的最小尺寸 最小0.01
    public float minScale = 0.8f;
    // 缩放区域﹐为最大﹣最小区域的差值
    public float scaleRange = 0.2f;

    @Override
    public void transformPage(View view, float position) {
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);

        float absS = 1 - Math.abs(position);// 绝对比例因子
        float targetScale = minScale + scaleRange * absS;// 目标比例因子
        view.setScaleX(targetScale);
        view.setScaleY(targetScale);
    }

    public static class Builder {
        public ScaleTransformer scaleTransformer;
        // 最大缩放比例
        public float baseScale;

        public Builder() {
            scaleTransformer = new ScaleTransformer();
            baseScale = 1;
        }

        public Builder setBaseScale(@FloatRange(from = 0.01) float baseScale) {
            this.baseScale = baseScale;
            return this;
        }

        public Builder setMinScale(@FloatRange(from = 0.01) float minScale) {
            scaleTransformer.minScale = minScale;
            return this;
        }

        /**
         * scaleRange is derived here so that the center page gets baseScale; for example, base 1.2
         * and min 0.7 give a range of 0.5. Each call returns the same instance.
         */
        public ScaleTransformer build() {
            scaleTransformer.scaleRange = baseScale - scaleTransformer.minScale;
            return scaleTransformer;
        }
    }
}
