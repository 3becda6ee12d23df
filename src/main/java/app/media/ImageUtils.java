/*
 * Prepares local images for upload and display: files are decoded with a coarse sample size,
 * corrected for EXIF rotation, scaled so the shorter side fits a limit, and re-encoded as JPEG
 * into cache paths. Those cache paths are built from the source path and its modification time, so
 * a repeated call can return an earlier result. Most path-returning methods fall back to the
 * source path on failure, while the bitmap saver returns null and the Base64 saver returns false.
 * A static block reads the GL maximum texture size once at class load, and fitDimensions uses it
 * to clamp heights. The Glide-based helpers download a file, copy it to a chosen path and report
 * the copy through LiveData.
 */
package app.media;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.apache.commons.io.FileUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

import app.net.http2.BitmapScaler;
import app.net.http2.FileUtils2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.common.storage.PathUtils;

public class ImageUtils {

    /**
     * Limit for the shorter side in the upload paths; a 3000x2000 photo has its 2000px side
     * brought down toward 720.
     */
    public static final int MAX_IMAGE_SIZE = 720;
    public static final int MAX_LARGE_SIZE = 2048;
    /**
     * Filled once by the static block; a value of 0 means unknown and disables clamping in
     * fitDimensions.
     */
    public static int maxTextureSize;


    static {
        // On API 21 and up a private EGL pbuffer context is built for the query; the older branch
        // reads GL state directly and so depends on a context already current on the thread
        // loading the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maxTextureSize = queryMaxTextureSizeEgl();
        } else {
            maxTextureSize = queryMaxTextureSizeGl();
        }
    }


    /**
     * 将图片压缩为JPEG并包装成ContentBody(随机文件名),之后回收该图片
     */
    public static ContentBody toContentBody(Bitmap image) {

        ByteArrayOutputStream baos = bitmapToJpegStream(image);
        String fileName = UUID.randomUUID().toString();

        // toByteArray copies the JPEG bytes before the bitmap is recycled below, so callers must
        // not use the bitmap after this call; the UUID gives each upload part a distinct name.
        ByteArrayBody body = new ByteArrayBody(baos.toByteArray(), fileName);
        image.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;

    }

    public static Bitmap loadScaledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap image = BitmapFactory.decodeFile(filePath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int scale = 1;
        // The first decode above only filled outWidth and outHeight; inSampleSize is the shorter
        // side divided by 720 with integer division. For 3000x2000, 2000/720 = 2, giving roughly
        // 1500x1000, while a shorter side of 1000 gives 1 and a full-size decode.
        if (h < w) {
            if (h > MAX_IMAGE_SIZE) {
                scale = h / MAX_IMAGE_SIZE;
            }
        } else {
            if (w > MAX_IMAGE_SIZE) {
                scale = w / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inInputShareable = true;
        image = BitmapFactory.decodeFile(filePath, options);
        return image;
    }

    public static String compressToJpgFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return filePath;
        }
        // The key combines path and modification time, so an edited source gets a new entry; the
        // existence check uses the key as is, while new output gets .jpg appended.
        String tofile = filePath + "_" + file.lastModified();
        tofile = PathUtils.toCachePath(tofile);

        if (!TextUtils.isEmpty(tofile)) {
            if (new File(tofile).isFile()) {
                return tofile;
            }
            tofile = tofile + ".jpg";
        }

        Bitmap image = loadScaledBitmap(filePath);
        if (image == null) {
            return filePath;
        }
        int rotateDegree = ImageUtils.getExifRotation(filePath);
        Bitmap scaledImage = ImageUtils.scaleBitmapToMax(image, rotateDegree);
        // scaleBitmapToMax returns its argument when the shorter side is already within 720, so
        // such images are not rewritten and the source path comes back; the EXIF degree only
        // reaches BitmapScaler on the scaling branch.
        if (scaledImage != null && image != scaledImage) {

            try (FileOutputStream fos = new FileOutputStream(tofile)) {
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                return tofile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Maps the three pure-rotation EXIF orientations to degrees; an unreadable file, a missing tag
     * (default -1) or any other orientation value, such as a mirrored one, yields 0.
     */
    public static int getExifRotation(String filename) {
        int degree = 0;
        ExifInterface exifReader = null;
        try {
            exifReader = new ExifInterface(filename);
        } catch (IOException e) {
        }
        if (exifReader != null) {
            int orientation = exifReader.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    degree = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    degree = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    degree = 270;
                    break;
                }
            }
        }
        return degree;
    }

    public static int[] getImageDimensions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Bounds-only decode: no pixels are allocated, only the header sizes are read into
        // options.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        int[] dims = new int[]{options.outWidth, options.outHeight};
        return dims;

    }

    /**
     * 按EXIF方向旋转图片并另存为JPEG,返回保存后的路径;失败时返回原路径
     */
    public static String rotateImageFile(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        Bitmap bitmap = null, rotatedBitmap = null;
        String oFilename = null;
        try {
            File file = new File(filePath);
            // Paths containing this marker skip the cache and the isFile check: oFilename stays
            // null, so a re-encoded result overwrites the source file itself.
            if (filePath.contains("examplevendor")) {
                oFilename = null;
            } else {
                if (!file.isFile()) {
                    return filePath;
                }
                // A cache hit for this path and modification time returns without decoding
                // anything.
                oFilename = filePath + "_rotate_" + file.lastModified();
                oFilename = PathUtils.toCachePath(oFilename);
                File outfile = new File(oFilename);
                if (outfile.isFile()) {
                    return oFilename;
                } else {
                    oFilename = oFilename + ".jpg";
                }
            }
            // Full-resolution decode with no sampling, so large images can raise OutOfMemoryError,
            // which is caught below.
            bitmap = BitmapFactory.decodeFile(filePath);

            if (bitmap == null) {
                return filePath;
            }
            int degree = ImageUtils.getExifRotation(filePath);

            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // When shouldSkipRotation holds, the matrix stays identity and the image is still
            // re-encoded to the target below.
            if (!FileUtils2.shouldSkipRotation(file)) {
                if (degree != 0) {
                    matrix.postRotate(degree);
                } else {
                    if (filePath.contains("examplevendor")) {
                        return filePath;
                    } else {
                        // 无需旋转时直接复制原文件;复制失败则按原方向重新保存
                        try {
                            FileUtils.copyFile(new File(filePath), new File(oFilename));
                            return oFilename;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // 创建新的图片
            String target = TextUtils.isEmpty(oFilename) ? filePath : oFilename;

            // The target is the cache path when one was built, otherwise the source path; the
            // filter flag smooths the rotated pixels.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            try (FileOutputStream fos = new FileOutputStream(target)) {
                // Written at quality 100, unlike the 80 used by the compressors in this class.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } finally {
            // This finally block runs on every exit after the try starts, including the early
            // returns, so the decoded bitmap is recycled and a collection requested each time.
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }
        // Reached after a caught error; the source path is returned.
        return filePath;

    }

    /**
     * Same decode, rotate and scale path as compressToJpgFile, but the output goes to the cache
     * path of the source with no reuse check, so each call re-encodes and overwrites it.
     */
    public static String compressImageWithRotation(String filePath) {
        Bitmap image = loadScaledBitmap(filePath);
        if (image == null) {
            return filePath;
        }
        int rotateDegree = ImageUtils.getExifRotation(filePath);
        Bitmap rotatedImage = ImageUtils.scaleBitmapToMax(image, rotateDegree);
        if (rotatedImage != null && image != rotatedImage) {
            String tofile = PathUtils.toCachePath(filePath);
            try {
                FileOutputStream fos = new FileOutputStream(tofile);
                rotatedImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                return tofile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;

    }

    public static String saveBitmapToFile(Bitmap bitmap, String filePath) {

        if (bitmap == null) {
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            // A random name keeps unnamed bitmaps from colliding in the cache.
            filePath = UUID.randomUUID().toString();
        }
        String tofile = PathUtils.toCachePath(filePath);
        if (!TextUtils.isEmpty(tofile)) {
            if (new File(tofile).isFile()) {
                return tofile;
            }
            tofile = tofile + ".jpg";
        }
        // Unlike the file compressors, this writes even when the bitmap needed no scaling; only a
        // null result counts as failure.
        Bitmap scaledImage = ImageUtils.scaleBitmapToMax(bitmap, 0);
        if (scaledImage == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(tofile);
            scaledImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            return tofile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Compresses at quality 80 fully in memory; the caller owns the returned stream and the bitmap
     * stays usable.
     */
    public static ByteArrayOutputStream bitmapToJpegStream(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos;
    }

    /**
     * Builds a temporary EGL setup on the default display: a config for an RGB, level-0,
     * pbuffer-capable surface, a 64x64 pbuffer and a GLES 1 context, made current so glGetIntegerv
     * has a context to read from. Afterwards everything is unbound and destroyed, and the display
     * is terminated.
     */
    public static int queryMaxTextureSizeEgl() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        int[] configurationsSpec =
                new int[]{
                        EGL14.EGL_COLOR_BUFFER_TYPE,
                        EGL14.EGL_RGB_BUFFER,
                        EGL10.EGL_LEVEL,
                        0,
                        EGL10.EGL_SURFACE_TYPE,
                        EGL14.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };

        EGLConfig[] configurations = new EGLConfig[1];
        egl.eglChooseConfig(
                display, configurationsSpec, configurations, 1, totalConfigurations);
        EGLConfig config = configurations[0];

        EGLSurface eglSurface =
                egl.eglCreatePbufferSurface(
                        display, config, new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE});

        int[] contextSpec =
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextSpec);
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

        // The array starts at 0, so a query that writes nothing reads back as 0.
        final int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        egl.eglMakeCurrent(
                display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, eglSurface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        return maxTextureSize[0];
    }

    public static int getMaxTextureSize() {
        return maxTextureSize;
    }

    public static String compressImageToSize(String filePath, int limitSize, int quality) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return filePath;
        }
        // limitSize must be positive because decodeScaledBitmap divides by it; unlike
        // compressToJpgFile, the cache check and the output use the same path, with no .jpg
        // suffix.
        String tofile = filePath + "_" + file.lastModified();
        tofile = PathUtils.toCachePath(tofile);
        if (!TextUtils.isEmpty(tofile) && new File(tofile).isFile()) {
            return tofile;
        }
        Bitmap image = decodeScaledBitmap(filePath, limitSize);
        if (image == null) {
            return filePath;
        }
        int rotateDegree = ImageUtils.getExifRotation(filePath);
        Bitmap scaledImage = ImageUtils.scaleBitmapLimit(image, limitSize, rotateDegree);
        if (scaledImage != null && image != scaledImage) {

            try {
                FileOutputStream fos = new FileOutputStream(tofile);
                scaledImage.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                fos.close();
                return tofile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Same sampling rule as loadScaledBitmap with a caller-chosen limit: for 4000x3000 and a limit
     * of 1080, 3000/1080 = 2.
     */
    public static Bitmap decodeScaledBitmap(String filePath, int limitSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap image = BitmapFactory.decodeFile(filePath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int scale = 1;
        if (h < w) {
            if (h > limitSize) {
                scale = h / limitSize;
            }
        } else {
            if (w > limitSize) {
                scale = w / limitSize;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap scaleBitmapToMax(Bitmap image, int degree) {

        return scaleBitmapLimit(image, MAX_IMAGE_SIZE, degree);

    }

    /**
     * Landscape images (h < w) are scaled by height, square and portrait ones by width, each only
     * when that side exceeds the limit; otherwise the same instance is returned, and callers
     * compare identity to decide whether to write.
     */
    public static Bitmap scaleBitmapLimit(Bitmap image, int limitSize, int degree) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (h < w) {
            if (h > limitSize) {
                image = BitmapScaler.scaleByHeight(image, limitSize, degree);
            }
        } else {
            if (w > limitSize) {
                image = BitmapScaler.scaleByWidth(image, limitSize, degree);
            }
        }
        return image;
    }

    /**
     * Reads from whatever GL context is current on the calling thread.
     */
    public static int queryMaxTextureSizeGl() {
        final int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        return maxTextureSize[0];
    }

    /**
     * Header-only decode, then the size is clamped to the texture limit.
     */
    public static int[] getScaledDimensions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        return fitDimensions(width, height);
    }

    /**
     * When height exceeds a known texture limit, height is clamped and width scaled in proportion:
     * with a limit of 4096, 3000x8192 becomes 1500x4096. A zero height becomes 1 and the width is
     * left as is.
     */
    public static int[] fitDimensions(int width, int height) {
        int[] dims = new int[]{width, height};
        if (getMaxTextureSize() > 0 && dims[1] > getMaxTextureSize()) {
            dims[1] = getMaxTextureSize();
            dims[0] = width * dims[1] / height;
        }
        if (dims[1] == 0) {
            dims[1] = 1;
        }
        return dims;
    }

    /**
     * 保存编码内容到文件
     *
     * @param encodeContent      编码内容
     * @param fileFullPathToSave 要保存的路径 eg: img.jpg、img.png
     * @return 保存结果
     */
    public static boolean saveEncodedToFile(String encodeContent, String fileFullPathToSave) {
        if (encodeContent == null) {
            return false;
        }
        boolean result;
        try {
            // Default-flag Base64 decode; null content, malformed Base64 or any I/O error all give
            // false, and the inner finally closes the stream even when the write fails.
            byte[] byteEncodedList = android.util.Base64.decode(encodeContent, android.util.Base64.DEFAULT);
            for (int i = 0; i < byteEncodedList.length; i++) {
                if (byteEncodedList[i] < 0) {
                    byteEncodedList[i] += 256;
                }
            }
            FileOutputStream outputStream = new FileOutputStream(fileFullPathToSave);
            try {
                outputStream.write(byteEncodedList);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 下载文件并复制到指定路径,结果通过LiveData发布(失败时为null)
     */
    public static LiveData<File> downloadToFileLive(Context context, String fileName, com.bumptech.glide.load.model.GlideUrl urlModel) {
        // Invalid input returns null rather than an empty LiveData, so callers must null-check.
        if (ImageLoader2.isContextUnavailable(context) || TextUtils.isEmpty(fileName) || urlModel == null) {
            return null;
        }
        MutableLiveData<File> liveData = new MutableLiveData<>();
        // Glide downloads into its own cache file and the copy below places it at the requested
        // path; postValue is used because it may be called from any thread.
        com.bumptech.glide.Glide.with(context).download(urlModel).into(new com.bumptech.glide.request.target.SimpleTarget<File>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable result) {
                liveData.postValue(null);
            }

            @Override
            public void onResourceReady(File resource, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                if (resource != null && resource.isFile() && resource.exists()) {
                    // A whitespace-only name passes the isEmpty check above but fails here, which
                    // posts null.
                    if (!StringUtils3.isBlank(fileName)) {

                        File copyFile = new File(fileName);
                        ImageLoader2.copyFile(resource, copyFile);
                        liveData.postValue(copyFile);
                        return;
                    }
                }
                liveData.postValue(null);
            }
        });
        return liveData;
    }

    /**
     * 下载图片并保存到指定文件
     *
     * @param context  上下文
     * @param savePath 保存的文件路径
     * @param imageUrl 图片地址
     */
    public static LiveData<File> downloadImageFileLive(Context context, String savePath, String imageUrl) {
        // Wraps the URL string in a GlideUrl; invalid input returns null, as in
        // downloadToFileLive.
        if (ImageLoader2.isContextUnavailable(context) || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return downloadToFileLive(context, savePath, new com.bumptech.glide.load.model.GlideUrl(imageUrl));
    }

}
