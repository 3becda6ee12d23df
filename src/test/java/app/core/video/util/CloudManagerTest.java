/*
 * Checks CloudManager's measuring from a video's size, its sample aspect ratio and the space
 * offered. The measured size keeps the video's shape and reports width and height swapped for a 90
 * degree rotation. When the video size is zero, it fills the whole space. The helper builds each
 * CloudManager with null as its first argument and a VideoParams that returns fixed numbers.
 */
package app.core.video.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video view keeps the video's aspect ratio inside the space it is given. */
@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {

    private static CloudManager measurer(final int w, final int h, final int sarNum, final int sarDen) {
        return new CloudManager(null, new CloudManager.VideoParams() {
            public int getCurrentVideoWidth() { return w; }
            public int getCurrentVideoHeight() { return h; }
            public int getVideoSarNum() { return sarNum; }
            public int getVideoSarDen() { return sarDen; }
        });
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void videoFitsInsideTheSpaceKeepingItsRatio() {
        CloudManager wide = measurer(1920, 1080, 0, 0);
        // Worked numbers: 1920 by 1080 placed in 1080 by 1920 is limited by width, so the height
        // is 1080 × 1080 / 1920 = 607.5, kept as 607.
        wide.measure(exactly(1080), exactly(1920), 0, 1080, 1920, 1);
        assertEquals(1080, wide.getMeasuredWidth());
        assertEquals(607, wide.getMeasuredHeight());

        CloudManager turned = measurer(1920, 1080, 0, 0);
        turned.measure(exactly(1080), exactly(1920), 90, 1080, 1920, 1);
        assertEquals(1920, turned.getMeasuredWidth());
        assertEquals(1080, turned.getMeasuredHeight());

        // With sample aspect 16:11 the picture is 720 × 16 / 11 ≈ 1047 wide for 576 high; fitted
        // to 1000 wide, the height is 1000 × 576 / 1047 ≈ 550.
        CloudManager anamorphic = measurer(720, 576, 16, 11);
        anamorphic.measure(exactly(1000), exactly(1000), 0, 1000, 1000, 1);
        assertEquals(1000, anamorphic.getMeasuredWidth());
        assertEquals(550, anamorphic.getMeasuredHeight());
    }

    @Test
    public void unknownVideoSizeTakesTheWholeSpace() {
        // Zero width and height mean the size is not known, and the full 800 by 600 offered is
        // taken.
        CloudManager none = measurer(0, 0, 0, 0);
        none.measure(exactly(800), exactly(600), 0, 800, 600, 2);
        assertEquals(800, none.getMeasuredWidth());
        assertEquals(600, none.getMeasuredHeight());
    }
}
