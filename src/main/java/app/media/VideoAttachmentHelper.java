package app.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.util2.ImageLoader2;
import app.widget.ToastUtils2;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;

import app.common.storage.PathUtils;

import java.io.File;

public class VideoAttachmentHelper {

    /**
     * Bound to the main Looper so the toasts posted below run on the UI thread, whichever thread
     * calls these builders.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null for a null Uri or when no readable file is found; id and from are copied onto
     * the upload unchanged.
     */
    public static UploadAttachment createUploadAttachment(Context context, Uri uri, String id, int from) {
        if (uri == null) {
            return null;
        }
        File file = null;
        long fileSize = 0;
        long videoLength = 0;
        String fileName = "";
        String fileType = "";
        // Only this prefix decides the branch; a Uri with no scheme, or any other scheme, is read
        // through uri.getPath().
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // 读取数据库字段失败时，改为解析真实路径
                    boolean needResolve = true;
                    // Two nested tries: the outer one guards the TITLE column, the inner one the
                    // path, duration and size columns. needResolve is cleared only when the inner
                    // block completes.
                    try {
                        String dataUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        try {
                            String filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            // MediaStore durations are in milliseconds; integer division gives
                            // whole seconds, so 9999 ms becomes 9.
                            videoLength = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                            fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            if (!TextUtils.isEmpty(filepath)) {
                                file = new File(filepath);
                                // The name is the text after the last '/', so "/dcim/clip.mp4"
                                // gives "clip.mp4" and then the type "mp4".
                                fileName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
                                fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                            }
                            cursor.close();
                            needResolve = false;
                        } catch (Exception e) {
                        }
                        // Runs whether or not the inner block failed, so once TITLE is read it
                        // replaces the name taken from the path; if TITLE itself fails, the name
                        // stays empty.
                        fileName = dataUri;
                    } catch (Exception e) {
                    }
                    if (needResolve) {
                        // Fallback when the columns are missing or unreadable: the Uri is turned
                        // into a filesystem path and the file is probed directly.
                        String filepath = UriPathResolver.resolvePath(context, uri);
                        file = new File(filepath);
                        if (file.isFile()) {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                media.setDataSource(filepath);
                                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // The type is the text after the last '.' of the resolved path's last
                                // segment. For "/x/clip.mp4" it is "mp4"; if the name has no dot,
                                // the whole segment is used.
                                fileType = filepath.substring(filepath.lastIndexOf("/") + 1, filepath
                                        .length());
                                fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length
                                        ());
                                fileName = file.getName();
                                fileSize = file.length();
                                // Parsed last, so a null or non-numeric duration throws here,
                                // leaving videoLength at 0 but keeping the type, name and size
                                // already set.
                                videoLength = Long.parseLong(duration) / 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The retriever is released on every path; release is declared to
                                // throw IOException, which is ignored here.
                                try { media.release(); } catch (java.io.IOException ignored) { }
                            }
                        }
                    }
                }
                try {
                    // Closes the cursor on this branch, including when moveToFirst found no row;
                    // any error from close is ignored.
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } else {
            // Non-content Uris are probed with MediaMetadataRetriever alone, in the same order as
            // the fallback above.
            file = new File(uri.getPath());
            if (file.isFile()) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(uri.getPath());
                    String duration = media.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_DURATION);
                    fileType = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1,
                            uri.getPath().length());
                    fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType
                            .length());
                    fileName = file.getName();
                    fileSize = file.length();
                    videoLength = Long.parseLong(duration) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { media.release(); } catch (java.io.IOException ignored) { }
                }
            }
        }
        // isFile is checked again because the content branch can set file from a cursor path that
        // does not exist on disk.
        if (file != null && file.isFile()) {
            Attachment attachment = new Attachment();
            // The same type code 29 is set on the attachment and on the upload wrapper.
            attachment.setAttachmentType(29);
            AttVideo attVideo = new AttVideo();
            // fileSize comes from the SIZE column or from File.length, depending on the branch
            // taken, and fileName may be the MediaStore title rather than the file name.
            attVideo.setFileLength(fileSize);
            attVideo.setFile_path(file.getPath());
            attVideo.setFileTitle(fileName);
            attVideo.setVideoLength(videoLength);
            attVideo.setType(fileType);
            fillVideoMetadata(file.getPath(), attVideo);
            attachment.setAtt_video(attVideo);
            UploadAttachment upload = new UploadAttachment();
            upload.setAttachment(attachment);
            upload.setAttachmentType(29);
            upload.setIsUploaded(0);
            upload.setId(id);
            upload.setFrom(from);
            return upload;
        }else {
            // An invalid or unreadable file is reported to the user on the main thread, and null
            // is returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(context, "无效视频文件");

                }
            });
        }

        return null;
    }


    /**
     * Fills in width and height, and sets a cover path when a frame can be saved. metrics starts
     * at 0,0 and is written in finally, so any failure still leaves the video with dimensions,
     * possibly 0 by 0.
     */
    public static void fillVideoMetadata(String videoPath, AttVideo video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int[] metrics = new int[2];
        // The cover path is derived from the video path before any decoding, but it is stored on
        // the video only if the save succeeds.
        String coverImagePath = PathUtils.getVideoCoverPath(videoPath);
        try {
            retriever.setDataSource(videoPath);

            // With no argument, getFrameAtTime returns a representative frame; its size is taken
            // as the video size, matching the saved cover.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                metrics[0] = bitmap.getWidth();
                metrics[1] = bitmap.getHeight();
                // JPEG at quality 100; on a false return the cover URL stays unset but the
                // dimensions are kept.
                if (ImageLoader2.saveBitmap(bitmap, coverImagePath, Bitmap.CompressFormat.JPEG, 100)) {
                    video.setCoverUrl(coverImagePath);
                }
                // The bitmap is recycled after saving to free its pixel memory at once.
                bitmap.recycle();
            }
            else {
                // Without a frame, the dimensions come from metadata; a null or non-numeric value
                // throws into the silent catch, and if the width parses but the height fails, the
                // width is still kept.
                String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                metrics[0] = Integer.parseInt(videoWidth);
                metrics[1] = Integer.parseInt(videoHeight);
            }
        } catch (Exception x) {
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
            video.setVideoWidth(metrics[0]);
            video.setVideoHeight(metrics[1]);
        }
    }


    /**
     * Same lookup as createUploadAttachment, but it returns the Attachment itself and enforces a
     * size cap. Here TITLE is stored before the path columns are read, so it survives if they
     * fail, and the file name is not taken from the path.
     */
    public static Attachment createAttachment(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = null;
        long fileSize = 0;
        long videoLength = 0;
        String fileName = "";
        String fileType = "";
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // 读取数据库字段失败时，改为解析真实路径
                boolean needResolve = true;
                try {
                    String dataUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    fileName = dataUri;
                    String filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    videoLength = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                    fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (!TextUtils.isEmpty(filepath)) {
                        file = new File(filepath);
                        fileType = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
                        fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length());
                    }
                    cursor.close();
                    needResolve = false;
                } catch (Exception e) {
                }
                if (needResolve) {
                    if (cursor != null) {
                        // The cursor is closed before resolving, so it is not held during the file
                        // probe.
                        cursor.close();
                    }
                    String filepath = UriPathResolver.resolvePath(context, uri);
                    file = new File(filepath);
                    if (file.isFile()) {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        try {
                            media.setDataSource(filepath);
                            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            fileType = filepath.substring(filepath.lastIndexOf("/") + 1, filepath
                                    .length());
                            fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length
                                    ());
                            fileName = file.getName();
                            fileSize = file.length();
                            videoLength = Long.parseLong(duration) / 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try { media.release(); } catch (java.io.IOException ignored) { }
                        }
                    }
                }
            } else if (cursor != null) {
                // An empty cursor is closed without any fallback, leaving file null, which leads
                // to the invalid-file toast.
                cursor.close();
            }
        } else {
            file = new File(uri.getPath());
            if (file.isFile()) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(uri.getPath());
                    String duration = media.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_DURATION);
                    fileType = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1,
                            uri.getPath().length());
                    fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType
                            .length());
                    fileName = file.getName();
                    fileSize = file.length();
                    videoLength = Long.parseLong(duration) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { media.release(); } catch (java.io.IOException ignored) { }
                }
            }
        }
        if (file != null && file.isFile()) {
            // 200 * 1024 * 1024 is 209,715,200 bytes, within int range; the cap uses the file's
            // actual length, not fileSize from the SIZE column.
            if (file.length() > 200 * 1024 * 1024) {
                //文件太大
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.show(context, "视频文件超过200M");
                    }
                });
                // An oversized file gets a toast and null, with no frame read and no cover
                // written.
                return null;
            } else {
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(29);
                AttVideo attVideo = new AttVideo();
                attVideo.setFileLength(fileSize);
                attVideo.setFile_path(file.getPath());
                attVideo.setFileTitle(fileName);
                attVideo.setVideoLength(videoLength);
                attVideo.setType(fileType);
                // The frame size and cover are read only for files that passed the size check.
                fillVideoMetadata(file.getPath(), attVideo);
                attachment.setAtt_video(attVideo);
                return attachment;
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(context, "无效视频文件");
                }
            });
            return null;
        }
    }


}
