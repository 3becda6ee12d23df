/*
 * Starts an image crop screen built on the Android Image Cropper library and works out a display
 * width from an image's pixel size. Each start method checks that external storage is mounted,
 * picks a new timestamped .jpg in the app's "images" directory as the output, builds the intent
 * and starts it for a result on the given activity or fragment. The create methods pass -1 as
 * width and height, which buildCropIntent treats as "no requested output size". loadImageWidth is
 * separate: it reads only the image bounds and reports the chosen width through a callback.
 */
package topic.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CxCropImageActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.common.storage.AppStorage;

import java.io.File;

/**
 * 图片裁剪，回调
 * */
public class ImageCropHelper {

    /**
     * The smallest width loadImageWidth reports.
     */
    public static final int MIN_DIMENSION = 180;
    /**
     * The width reported once both sides reach this size.
     */
    public static final int MAX_DIMENSION = 1024;

    public static void startCropWithSize(
            Activity activity,
            String imagePath,
            int aspectX,
            int aspectY,
            int width,
            int height,
            int requestCode) {

        // An empty string means external storage isn't mounted, so a toast is shown and nothing is
        // started.
        String cropDir = getCropImageDir();
        if (cropDir == null || cropDir.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        // The output name comes from the current time in milliseconds, so two crops started in the
        // same millisecond would share a file.
        Intent intent = ImageCropHelper.buildCropIntent(activity, imagePath, aspectX, aspectY, width, height, Uri.fromFile(new File(cropDir, System.currentTimeMillis() + ".jpg")));
        // The result comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCropWithRatio(
            Activity activity,
            String imagePath,
            int aspectX,
            int aspectY,
            int requestCode) {

        String cropDir = getCropImageDir();
        if (cropDir == null || cropDir.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = ImageCropHelper.createCropIntent(activity, imagePath, aspectX, aspectY, Uri.fromFile(new File(cropDir, System.currentTimeMillis() + ".jpg")));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCropFromFragment(
            Fragment fragment,
            String imagePath,
            int aspectX,
            int aspectY,
            int requestCode) {

        String cropDir = getCropImageDir();
        if (cropDir == null || cropDir.isEmpty()) {
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = ImageCropHelper.createCropIntentFromFragment(fragment, imagePath, aspectX, aspectY, Uri.fromFile(new File(cropDir, System.currentTimeMillis() + ".jpg")));
        // Started from the fragment so that the result goes to the fragment's onActivityResult
        // rather than the activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static Intent createCropIntentFromFragment(Fragment fragment, String imagePath, int aspectX, int aspectY, Uri outputUri) {
        return buildCropIntent(fragment.getActivity(), imagePath, aspectX, aspectY, -1, -1, outputUri);
    }

    public static Intent createCropIntent(Activity activity, String imagePath, int aspectX, int aspectY, Uri outputUri) {
        return buildCropIntent(activity, imagePath, aspectX, aspectY, -1, -1, outputUri);
    }

    /**
     * Fills the crop options, checks them and packs the source Uri and options into a nested
     * Bundle under the library's bundle key, the form the crop activity reads.
     */
    public static Intent buildCropIntent(Activity activity, String imagePath, int aspectX, int aspectY, int width, int height, Uri outputUri) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.outputUri = outputUri;

        //裁剪
        cropImageOptions.allowFlipping = false; //允许图片翻转
        cropImageOptions.aspectRatioX = aspectX;
        // Width and height of zero or less, as the create methods send, leave the library's
        // default output size in place.
        if (width > 0) {
            cropImageOptions.outputRequestWidth = width;
        }
        if (height > 0) {
            cropImageOptions.outputRequestHeight = height;
        }

        cropImageOptions.aspectRatioY = aspectY;
        // The frame is fixed only when both parts are positive: 1 and 1 gives a square, and 0 and
        // 0 a free frame.
        cropImageOptions.fixAspectRatio = aspectX > 0 && aspectY > 0;    //固定宽高

        cropImageOptions.allowRotation = false; //允许图片旋转
        cropImageOptions.activityTitle = "裁剪";
        cropImageOptions.guidelines = CropImageView.Guidelines.OFF; //网格线显示模式
        cropImageOptions.cropShape = CropImageView.CropShape.RECTANGLE;

        // The library checks the options here, before they are packed into the Intent.
        cropImageOptions.validate();
        Intent intent = new Intent(activity, CxCropImageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, Uri.parse(imagePath));
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, cropImageOptions);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);

        return intent;
    }

    public static String getCropImageDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // The result of mkdirs isn't checked, so the path is returned even if the directory
            // couldn't be made.
            File localFile = AppStorage.getInstance().getDirectory("images");
            if (!localFile.exists()) {
                localFile.mkdirs();
            }
            return localFile.toString();
        } else {
            return "";
        }
    }

    /**
     * The width is the shorter side, raised to at least 180, or 1024 when both sides are at least
     * 1024. For example, 800x600 gives 600, 100x50 gives 180, 2000x900 gives 900 and 1500x1500
     * gives 1024. If the file is missing the callback is never called; otherwise it runs at once
     * on the calling thread.
     */
    public static void loadImageWidth(Context context, String imagePath, ImageWidthCallback callback){
        String path = imagePath;
        if(imagePath.startsWith("file://")){
            path = imagePath.replace("file://", "");
        }
        File file = new File(path);
        if(!file.exists()){
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read and no pixels are loaded, so outWidth and outHeight are filled in
        // without memory for a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        int finalWidth = width;
        if(width >= MAX_DIMENSION && height >= MAX_DIMENSION){
            finalWidth = MAX_DIMENSION;
        } else {
            if(width > height){
                finalWidth = height;
            }
            if(finalWidth < MIN_DIMENSION){
                finalWidth = MIN_DIMENSION;
            }
        }
        if(callback != null){
            callback.onWidthResolved(finalWidth);
        }
    }

    public interface ImageWidthCallback {
        void onWidthResolved(int width);
    }
}
