/*
 * Static helpers that turn a picture file into a smaller, upright JPEG. scaleAndSaveLarge and
 * scaleAndSaveSmall first read only the image bounds and pick a sample factor from them. They then
 * decode at that factor, rotate by the EXIF orientation from getExifRotation, and write a new file
 * into the app's images directory. rotateImageFile keeps a separate rotated copy per source, using
 * decodeSampledBitmap and getExifRotationQuiet. The remaining helpers load URLs into views, write
 * bitmaps to disk and shrink JPEG bytes under a size limit; no state is shared between calls.
 */
package json;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import app.common.storage.AppStorage;
import app.common.storage.PathUtils;
import app.core.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ImageUtils {
    //最大尺寸,这里设置为1920，
    public static final int MAX_SIZE_LARGE = 1920;
    /**
     * Target for the shorter side in scaleAndSaveSmall; the factor there is that side divided by
     * 720, rounded.
     */
    public static final int MAX_SIZE_SMALL = 720;

    /**
     * Returns the path of a new JPEG at quality 80, or null on null input, a failed decode, an
     * out-of-memory error or a failed save. The bitmap is recycled before returning, so the caller
     * gets only the path.
     */
    public static String scaleAndSaveLarge(Context context, String filepath) {
        String scaledFilepath = null;
        Bitmap bitmap = null;
        if (context == null || filepath == null) {
            return null;
        }
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = true; // 不加载bitmap到内存中
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            BitmapFactory.decodeFile(filepath, opt);
            int bmpSize = Math.max(opt.outWidth, opt.outHeight);
            // Example: a 4000x3000 photo gives 4000/1920 ≈ 2.08, which falls in the 1.5 to 3 band
            // and becomes 2, so the image decodes at about 2000x1500; a ratio of exactly 8 becomes
            // 8 and anything above becomes 16.
            float sizeParam = bmpSize / (float) MAX_SIZE_LARGE;
            if (sizeParam > 8) {
                sizeParam = 16;
            } else if (sizeParam >= 6) {
                sizeParam = 8;
            } else if (sizeParam >= 3) {
                sizeParam = 4;
            } else if (sizeParam >= 1.5) {
                sizeParam = 2;
            }
            // A ratio below 1.5 is left as is, stays under 2 and is skipped here, so such images
            // decode at full size.
            if (sizeParam >= 2) {
                opt.inSampleSize = (int) sizeParam;
            }
            opt.inJustDecodeBounds = false;
            // The same options are reused, so RGB_565 still applies and each pixel takes two bytes
            // instead of four.
            bitmap = BitmapFactory.decodeFile(filepath, opt);
            //对拍的照片，要校正图片方向
            int rotate = ImageUtils.getExifRotation(filepath);
            // If the decode returned null and a rotation is needed, getWidth throws and the outer
            // catch makes the method return null.
            if (rotate > 0) {
                try {
                    Matrix m = new Matrix();
                    m.postRotate(rotate); //旋转angle度
                    Bitmap nbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    bitmap.recycle();
                    bitmap = nbmp;
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    System.gc();
                }
            }
            if (bitmap != null) {
                // The name is the current time in milliseconds, placed in the "images" directory
                // of AppStorage.
                scaledFilepath = new File(AppStorage.getInstance().getDirectory("images"), System.currentTimeMillis() + ".jpg").toString();
                // A false return from the save makes the method return null rather than the
                // unwritten path.
                if (!BitmapUtil.saveBitmap(bitmap, scaledFilepath, Bitmap.CompressFormat.JPEG, 80)) {
                    scaledFilepath = null;
                }
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return scaledFilepath;
    }

    /** A copy of the picture scaled down for upload (the small size), or null when it cannot be read. */
    public static String compress(Context context, String filepath) {
        return scaleAndSaveSmall(context, filepath);
    }

    /** Shows a picture from a URL in an image view, with a placeholder while it loads. */
    public static void displayImage(Context context, String url, android.widget.ImageView view, int placeholder) {
        com.bumptech.glide.Glide.with(context).load(url)
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    /** Writes a bitmap as JPEG to a path (folders created); false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored; if the folder still cannot be made, the stream
            // constructor throws and false is returned.
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 here, against 80 in the scale methods; try-with-resources closes the
            // stream even when compress returns false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same steps as scaleAndSaveLarge, but the size is judged by the shorter side against 720 and
     * the factor is rounded instead of banded.
     */
    public static String scaleAndSaveSmall(Context context, String filepath) {
        String scaledFilepath = null;
        Bitmap bitmap = null;
        if (context == null || filepath == null) {
            return null;
        }
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = true; // 不加载bitmap到内存中
            BitmapFactory.decodeFile(filepath, opt);
            int bmpSize = Math.min(opt.outWidth, opt.outHeight);
            float sizeParam = 1;
            if (bmpSize > MAX_SIZE_SMALL) {
                // Example: 4000x3000 has a shorter side of 3000, 3000/720 ≈ 4.17 rounds to 4,
                // giving roughly 1000x750; a shorter side of 720 or less keeps factor 1.
                sizeParam = bmpSize / (float) MAX_SIZE_SMALL;
            }
            // The decoder may round a factor that is not a power of two down to one, so 3 can act
            // as 2.
            opt.inSampleSize = Math.round(sizeParam);
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filepath, opt);
            //对拍的照片，要校正图片方向
            int rotate = ImageUtils.getExifRotation(filepath);
            if (rotate > 0) {
                try {
                    Matrix m = new Matrix();
                    m.postRotate(rotate); //旋转angle度
                    Bitmap nbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    bitmap.recycle();
                    bitmap = nbmp;
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    System.gc();
                }
            }
            if (bitmap != null) {
                scaledFilepath = new File(AppStorage.getInstance().getDirectory("images"), System.currentTimeMillis() + ".jpg").toString();
                if (!BitmapUtil.saveBitmap(bitmap, scaledFilepath, Bitmap.CompressFormat.JPEG, 80)) {
                    scaledFilepath = null;
                }
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return scaledFilepath;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees 0, 90, 180 or 270. Mirrored orientations,
     * a missing tag, a path that is not a file, or a read error all give 0.
     */
    public static int getExifRotation(String filepath) {
        int rotation = 0;
        try {
            File file = new File(filepath);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInter = new ExifInterface(filepath);
                int rotationInfo = exifInter.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (rotationInfo) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 旋转图片，并缩放后再输出。
     */
    public static String rotateImageFile(String srcImageFilePath) {
        // An empty result path marks the case where no separate copy is kept and the source itself
        // is written.
        String rotateImageFilePath = "";
        if (TextUtils.isEmpty(srcImageFilePath)) {
            return srcImageFilePath;
        }
        Bitmap bmp = null;
        Bitmap retBmp = null;
        try {
            // Paths containing this marker skip the copy lookup, so rotateImageFilePath stays
            // empty and any rotation is written over the source file.
            if (!srcImageFilePath.contains("examplevendor")) {
                //检查存在的文件
                File srcFile = new File(srcImageFilePath);
                if (srcFile.isFile()) {
                    // The copy's path is built from the source path plus its modification time,
                    // and a file already there is returned without decoding.
                    rotateImageFilePath = PathUtils.buildFilePath(srcImageFilePath + "_rotate_" + srcFile.lastModified());
                    File destFile = new File(rotateImageFilePath);
                    if (destFile.isFile()) {
                        return rotateImageFilePath;
                    }
                } else {
                    // A path that is not a regular file is handed back unchanged.
                    return srcImageFilePath;
                }
            }
            // Decoding also serves as the test that the file is an image at all.
            bmp = decodeSampledBitmap(srcImageFilePath);
            if (bmp == null) {//解析出来的不是图片
                return srcImageFilePath;
            }
            int rotation = getExifRotationQuiet(srcImageFilePath);
            Matrix matrix = new Matrix();
            // Three outcomes: a rotation re-encodes the sampled bitmap; no rotation on an unmarked
            // path copies the original bytes untouched; no rotation on a marked path returns the
            // source.
            if (0 != rotation) {
                matrix.postRotate(rotation);
            } else if (!srcImageFilePath.contains("examplevendor")) {
                //不需要旋转的文件，直接拷贝到目标路径
                try {
                    File srcFile2 = new File(srcImageFilePath);
                    File destFile2 = new File(rotateImageFilePath);
                    FileUtils.copyFile(srcFile2, destFile2);
                    return rotateImageFilePath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//该路径不要拷贝，直接返回这个路径
                return srcImageFilePath;
            }
            String targetPath = TextUtils.isEmpty(rotateImageFilePath) ? srcImageFilePath : rotateImageFilePath;
            retBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            try (FileOutputStream fop = new FileOutputStream(targetPath)) {
                // Quality 100, but the bitmap came from decodeSampledBitmap, so the output may
                // have fewer pixels than the source.
                retBmp.compress(Bitmap.CompressFormat.JPEG, 100, fop);
                fop.flush();
            }
            // Only a successful write switches the result to the target; an out-of-memory error
            // leaves the original path as the result.
            srcImageFilePath = targetPath;
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written target would be taken as done by the next call.
            if (!TextUtils.isEmpty(rotateImageFilePath)) {
                new File(rotateImageFilePath).delete();
            }
        } finally {
            if (null != bmp) {
                bmp.recycle();
            }
            System.gc();
        }
        return srcImageFilePath;
    }

    /**
     * 把图片压缩到200kb
     */
    public static Bitmap limitJpegSize(Bitmap bitMap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) {    //循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitMap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Same degree mapping as getExifRotation, but without the file check; a failed read of the
     * file leaves the result at 0.
     */
    public static int getExifRotationQuiet(String file) {
        int rotation = 0;
        ExifInterface exifInter = null;
        try {
            exifInter = new ExifInterface(file);
        } catch (IOException ignore) {
        }
        if (null != exifInter) {
            // A missing tag (-1) and the orientations that are not mapped both end at 0.
            int rotationInfo = exifInter.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (rotationInfo != -1) {
                switch (rotationInfo) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }
        return rotation;
    }

    /**
     * Chooses an integer sample factor from the shorter side against 720 and returns null when the
     * file cannot be decoded; no pixel config is set, so the platform default applies.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        int width = options.outWidth;
        int height = options.outHeight;
        int min_size = 720;
        int size = 1;
        // A square image goes to the width branch, which gives the same result since both sides
        // are equal.
        if (height < width) {
            if (height > min_size) {
                // Example: 4000x3000 gives 3000/720 = 4 by integer division; for 1000x700 the
                // height of 700 is at most 720, so the factor stays 1.
                size = height / min_size;
            }
        } else {
            if (width > min_size) {
                size = width / min_size;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }
}
