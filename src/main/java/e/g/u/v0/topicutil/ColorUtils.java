/*
 * Blends two ARGB colours by moving each 8-bit channel from the first colour toward the second in
 * proportion to ratio. The colours can be given as ints or looked up as colour resources.
 */
package e.g.u.v0.topicutil;

import android.content.Context;

public class ColorUtils {
    public static int blendColorResources(Context context, float ratio, int color1ResId, int color2ResId) {
        int color1 = context.getResources().getColor(color1ResId);
        int color2 = context.getResources().getColor(color2ResId);
        return blendColors(ratio, color1, color2);
    }

    public static int blendColors(float ratio, int color1, int color2) {

        int a1 = color1 >> 24 & 0xff;
        int r1 = color1 >> 16 & 0xff;
        int g1 = color1 >> 8 & 0xff;
        int b1 = color1 & 0xff;

        int a2 = color2 >> 24 & 0xff;
        int r2 = color2 >> 16 & 0xff;
        int g2 = color2 >> 8 & 0xff;
        int b2 = color2 & 0xff;

        // Each channel is a1 + (a2 - a1) * ratio, with the product truncated. For example, red 0
        // to 255 at ratio 0.5 gives 127. Ratio 0 gives color1 and ratio 1 gives color2.
        return (a1 + (int) ((a2 - a1) * ratio)) << 24 |
                (r1 + (int) ((r2 - r1) * ratio)) << 16 |
                (g1 + (int) ((g2 - g1) * ratio)) << 8 |
                (b1 + (int) ((b2 - b1) * ratio));
    }
}
