/*
 * Submits a group topic edit in the background and hands the parsed result to a callback. upload
 * queues a task on TaskExecutor. That task builds identifier pairs with buildFormParams, asks
 * ApiUrls2 for the edit URL from them, posts the title, content, file URLs and attachment as a
 * form, and turns the reply into a TData<TopicEditResult> through parseEditResult. The field
 * uploadTask is shared between the caller and the task body so a canceled task can stop early. The
 * image helpers chain decodeSampled, scaleBitmap, rotateBitmap and compressToJpeg into a multipart
 * JPEG body.
 */
package app.group;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.fanzhou.to.TData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import json.ImageUtils;
import json.JsonParser;
import app.net.http2.BitmapScaler;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.study.base.log.DebugLog;
import app.log.Logger;
import app.net.util.HttpHelper;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.api.ApiUrls2;

public class TopicUploader {
    public Context context;
    /**
     * Pixel limit for the shorter side of an image; both decodeSampled and scaleBitmap measure
     * against it.
     */
    public static final int MAX_SIZE = 1080;// 压缩的最大边长

    /**
     * Handle of the latest upload; each upload call overwrites it, and the task body reads it to
     * see whether it was canceled.
     */
    public AsyncJob<TData<TopicEditResult>> uploadTask;

    public TopicUploader(Context context) {
        this.context = context;
    }

    /**
     * The callback is bound through observe to lifecycleOwner, so delivery of the result follows
     * that owner's lifecycle.
     */
    public void upload(LifecycleOwner lifecycleOwner, TopicUploadParam uploadParam, TaskCallback taskCallback) {
        uploadTask = TaskExecutor.getInstance().execute(new BackgroundTask<TData<TopicEditResult>>() {
            @Override
            public TData<TopicEditResult> doInBackground() {
                TopicUploadParam param = uploadParam;
                param.getFiles();
                AsyncJob<TData<TopicEditResult>> task = uploadTask;
                // The field is still null if the body runs before execute has returned and been
                // assigned; the cancel check is then skipped.
                if (task != null && task.isCanceled()) {
                    return null;
                }

                List<NameValuePair> formParams = buildFormParams(param);

                // Only the identifiers from buildFormParams go into the URL; the topic text
                // travels in the POST body below.
                String urlEdit = ApiUrls2.getUpdateTopicUrl(formParams);

                String resultStr = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("topicTitle", param.getTitle());
                    params.put("topicContent", param.getContent());
                    String  filesUrl = param.getFilesUrl();
                    // A blank value is sent as an empty string, so the server always receives the
                    // files_url key, and likewise attachment.
                    if (StringUtils3.isBlank(filesUrl)) {
                        params.put("files_url", "");
                    } else {
                        params.put("files_url", filesUrl);
                    }
                    String attachment = param.getAttachment();
                    if (StringUtils3.isBlank(attachment)) {
                        params.put("attachment", "");
                    } else {
                        params.put("attachment", attachment);
                    }

                    resultStr = HttpHelper.postForm(urlEdit, params);
                } catch (Exception e) {
                    // A failed post leaves resultStr null, which parseEditResult reports as a
                    // failure result instead of an exception.
                    e.printStackTrace();
                }

                TData<TopicEditResult> data = parseEditResult(resultStr);

                return data;
            }

        });
        uploadTask.observe(lifecycleOwner, taskCallback);
    }

    /**
     * Only uuid is always present; bbsid, puid and folderId are added when non-empty, and maxW
     * only when positive, e.g. 800 becomes the string "800".
     */
    private List<NameValuePair> buildFormParams(TopicUploadParam uploadParam) {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();

        String puid = uploadParam.getPuid();
        int maxWidth = uploadParam.getMaxW();

        formParams.add(new BasicNameValuePair("uuid", uploadParam.getUuid()));

        if (!StringUtils3.isEmpty(uploadParam.getGroupBBSId())) {
            formParams.add(new BasicNameValuePair("bbsid", uploadParam.getGroupBBSId()));
        }

        if (!StringUtils2.isEmpty(puid)) {
            formParams.add(new BasicNameValuePair("puid", puid));
        }

        if (maxWidth > 0) {
            formParams.add(new BasicNameValuePair("maxW", "" + maxWidth));
        }

        if (!StringUtils2.isEmpty(uploadParam.getFolderId())) {
            formParams.add(new BasicNameValuePair("folderId",
                    uploadParam.getFolderId()));
        }
        return formParams;
    }

    /**
     * Returns null if decoding runs out of memory or rotation gives null. The part name is the
     * current time in milliseconds plus ".jpg".
     */
    private ContentBody compressedImageBody(String imagePath) {
        Bitmap decodeBitmap;
        try {
            decodeBitmap = decodeSampled(imagePath);
        } catch (OutOfMemoryError e) {
            DebugLog.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        Bitmap bitmap = scaleBitmap(decodeBitmap);
        bitmap = rotateBitmap(imagePath, bitmap);
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream out = compressToJpeg(bitmap);

        String fileName = System.currentTimeMillis() + ".jpg";
        // toByteArray copies the JPEG bytes into the body, so recycling the bitmap and closing the
        // stream afterwards does not affect it.
        ContentBody contentBody = new ByteArrayBody(out.toByteArray(), fileName);

        bitmap.recycle();
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contentBody;
    }

    /**
     * Shrinks the shorter side to MAX_SIZE. For 4000x3000, h < w and 3000 > 1080, so it scales to
     * height 1080. For 1000x3000, the width branch runs and 1000 ≤ 1080 leaves it unchanged. A
     * square image takes the width branch.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int maxWidth = MAX_SIZE;
        int maxHeight = MAX_SIZE;

        if (h < w) {// 按高来压缩
            if (h > maxHeight) {
                bitmap = BitmapScaler.scaleToHeight(bitmap, maxHeight);
            }
        } else {// 宽比较大，按宽来压缩
            if (w > maxWidth) {
                bitmap = BitmapScaler.scaleToWidth(bitmap, maxWidth);
            }
        }

        return bitmap;
    }

    private TData<TopicEditResult> parseEditResult(String source) {
        TData<TopicEditResult> jsonData = new TData<>();
        // An empty or null reply yields result 0 with a fixed retry message rather than a parse
        // attempt.
        if (StringUtils2.isEmpty(source)) {
            jsonData.setResult(0);
            jsonData.setErrorMsg("抱歉，话题修改失败~~(>_<)~~，请稍后再试");
            return jsonData;
        }
        try {
            // The parser needs the full generic type to fill the nested TopicEditResult, so
            // parameterizedType supplies TData<TopicEditResult>.
            Type jsonType = parameterizedType(TData.class, TopicEditResult.class);
            jsonData = (TData<TopicEditResult>) JsonParser.getInstance().fromJson(source, jsonType);
        } catch (Exception e) {
            // When parsing throws, jsonData is still the empty instance made above, so the failure
            // fields are set on it.
            jsonData.setResult(0);
            jsonData.setErrorMsg(context.getString(R.string.exception_data_get_error));
        }
        return jsonData;
    }

    /**
     * 构造带泛型参数的 ParameterizedType（匿名子类）
     */
    public static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
        // getOwnerType returns null, so the type is presented as top-level, with raw as the class
        // and args as its type arguments.
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    private ContentBody stringBody(String value) {
        StringBody stringBody = null;
        try {
            // Encodes the value as UTF-8; the result stays null only if that charset is rejected.
            stringBody = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }

    /**
     * Example: a 4000x3000 file gives height 3000 > 1080, so inSampleSize = 3000 / 1080 = 2 by
     * integer division, and the decode is roughly 2000x1500. scaleBitmap then brings it to exactly
     * 1080 high.
     */
    public Bitmap decodeSampled(String path) {
        int maxSize = MAX_SIZE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels, so the sample
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        if (height < width) {
            if (height > maxSize) {
                inSampleSize = height / maxSize;
            }
        } else {
            if (width > maxSize) {
                inSampleSize = width / maxSize;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 获取文件大小
     *
     * @param path 文件路径
     */
    public static long fileSize(String path) {
        // Returns 0 when the file is missing, which is also logged, or when opening it fails.
        // Otherwise the size is the value available() reports for a fresh stream.
        long size = 0;
        File file = new File(path);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.error("获取文件大小", "文件不存在!");
        }
        return size;
    }

    private ByteArrayOutputStream compressToJpeg(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 45 on the 0–100 JPEG scale keeps uploads small at some loss of detail.
        image.compress(Bitmap.CompressFormat.JPEG, 45, stream);
        return stream;
    }

    private Bitmap rotateBitmap(String path, Bitmap bitmap) {
        // Only a positive EXIF angle rotates. The rotated copy replaces the original, which is
        // recycled, so callers must use the returned bitmap.
        int degree = ImageUtils.getExifRotation(path);
        if (degree > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap bitmapReturn = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = bitmapReturn;
            return bitmap;
        }
        return bitmap;
    }
}
