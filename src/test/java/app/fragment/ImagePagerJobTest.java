package app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.rss.ui.RssChannelContentImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images shown page by page, as an article opens them: only images that can be loaded become
 * pages, a missing image before the chosen one moves the choice back so it stays on the same
 * picture, and the chosen picture is laid out on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerJobTest {

    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void loadableImagesBecomePagesAndTheChoiceFollowsItsImage() throws Exception {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentImageActivity.class);
        intent.putExtra("imageuris", new String[]{png("a.png"), missing, png("b.png"), png("c.png")});
        intent.putExtra("imageposition", 2);
        RssChannelContentImageActivity activity = Robolectric.buildActivity(RssChannelContentImageActivity.class, intent)
                .setup().get();
        ImagePagerFragment pager = (ImagePagerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(3, pager.pager.getAdapter().getCount());
        assertEquals(1, pager.pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        View shown = pager.views.get(1);
        assertTrue(shown.isShown() && shown.getHeight() > 0);
        ImageView image = (ImageView) shown.getTag();
        assertTrue(image.getHeight() > 0);
        assertNotNull(image.getDrawable());
    }
}
