package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.elnoren.mobile.group.ui.CxCropImageActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.base.AppContext;
import topic.body.ImageCropHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cropping a chosen picture as the web page's image chooser does for a single picture with editing on:
 * the crop screen opens on the picture with a fixed 1:1 window and returns a square crop written to the
 * app's crop folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropJobTest {

    private Activity caller;
    private String picture;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = Uri.fromFile(file).toString();
    }

    @Test
    public void aSquareCropIsWrittenAndReturned() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageCropHelper.startCropWithRatio(caller, picture, 1, 1, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(CxCropImageActivity.class.getName(), started.getComponent().getClassName());

        CxCropImageActivity crop = Robolectric.buildActivity(CxCropImageActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // done

        CropImage.ActivityResult result = CropImage.getActivityResult(shadowOf(crop).getResultIntent());
        assertEquals(String.valueOf(result.getError()), Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File cropped = new File(result.getUri().getPath());
        assertTrue(cropped.getParent().startsWith(ImageCropHelper.getCropImageDir()));
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertNotNull(bitmap);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void withoutExternalStorageNoCropStarts() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ImageCropHelper.startCropWithRatio(caller, picture, 1, 1, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
