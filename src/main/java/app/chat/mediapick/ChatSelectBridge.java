/*
 * Turns selections made in native pickers into JSON result messages sent through a protocol
 * object, and starts the pickers, camera and upload screens that produce those selections. Images
 * are compressed or read as they are on a background thread and sent base64-encoded, one message
 * per image. Videos are resolved from a Uri into a map of path, size, duration and dimensions,
 * then uploaded with a progress popup whose success, failure, retry and cancel paths end in a
 * result message, a callback or a toast. Resources, notes, groups and chats are serialized into a
 * "selectInfo" string inside a JSON object. The shared handler is used only to dismiss popups one
 * second after an upload finishes, so the bridge must be built on a thread with a looper.
 */
package app.chat.mediapick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.MimeTypeMap;

import app.cloud.upload.FileSizeFormatter;
import app.attachment.select.AttachmentPicker;
import app.base.AppContext;
import app.cloud.upload.UploadListener;
import app.cloud.upload.UploadProgressPopup2;
import app.cloud.upload.UploadTask;
import app.log.Logger;
import app.media.VideoUploadHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.AppConstants;
import app.voice.AudioRecordManager;
import cloud.belrafen.upload.CloudUploadManager;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.R;
import com.fanzhou.common.AlbumItem;

import json.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 媒体选择与聊天附件上传桥接工具类。
 */
public class ChatSelectBridge {
    
    // Action常量
    public static final String ACTION_SELECT_RES = "CLIENT_SELECT_RES";
    /**
     * Action names passed as the first argument of protocol.sendResult. ACTION_CHOOSE_IMAGE_RESULT
     * carries image, camera and video upload results, and ACTION_AUDIO_RECORD is also used for the
     * cloud data from sendThirdCloudData.
     */
    public static final String ACTION_SELECT_NOTE = "CLIENT_SELECT_NOTE";
    public static final String ACTION_SELECT_CLOUDRES = "CLIENT_SELECT_CLOUDRES";
    public static final String ACTION_SELECT_GROUP = "CLIENT_SELECT_GROUP";
    public static final String ACTION_AUDIO_RECORD = "CLIENT_AUDIO_RECORD";
    public static final String ACTION_CHOOSE_IMAGE_RESULT = "CLIENT_CHOOSE_IMAGE_RESULT";
    public static final String ACTION_SELECT_CHAT = "CLIENT_SELECT_CHAT";
    
    // JSON键名
    public static final String KEY_NAME = "name";
    /**
     * Only buildNotesJson writes the link key, while KEY_NAME is shared by image and note entries.
     */
    public static final String KEY_LINK = "link";
    
    // 常量
    public static final int MAX_IMAGE_SIZE = 850;
    
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this bridge. The upload listeners use it to dismiss the progress popup after 1000 ms.
     */
    public Handler handler = new Handler();
    

    
    /**
     * 上传相册图片
     */
    public void uploadAlbumImages(List<AlbumItem> items, BaseProtocol protocol) {
        // A null list is ignored. An empty list still shows the loading indicator and then hides
        // it again.
        if (items == null)
            return;

        new AsyncTask<Void, String, List<String>>() {

            @Override
            public void onPreExecute() {
                // Runs on the main thread before the background work starts, so the loading
                // indicator is up before any result message is sent.
                protocol.client.showLoading(AppContext.getString(R.string.common_please_wait));
            }

            @Override
            public List<String> doInBackground(Void... params) {
                // Holds only the paths of compressed temporary copies. Originals are never added,
                // so onPostExecute deletes only files that this task created.
                List<String> cacheList = new ArrayList<>();
                for (AlbumItem item : items) {
                    // A fresh array and wrapper are built for each item, so each image goes out in
                    // its own message of the form {"files":[{name,type,data}]} instead of in one
                    // batch.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject json = new JSONObject();
                    try {
                        String filePath = item.getMediaPath();
                        String name = null;
                        // Items not marked as original are recompressed into a timestamp-named
                        // JPEG under the zipimg directory, and that copy replaces the source path
                        // for encoding.
                        if (!item.isUploadOriginal()) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");

                            // The pattern gives a 17-digit timestamp down to milliseconds,
                            // followed by .jpg.
                            name = formatter.format(new Date()) + ".jpg";
                            File targetFile = new File(AppConstants.baseDir + "/topicimg/zipimg/", name);
                            // Creating the parent directory first means the first compression has
                            // a directory to write into.
                            if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }
                            compressImage(filePath, targetFile.getAbsolutePath());
                            filePath = targetFile.getAbsolutePath();
                            name = targetFile.getName();
                            cacheList.add(filePath);
                        } else {
                            File file = new File(filePath);
                            name = file.getName();
                        }
                        // The extension is everything after the last dot, so "photo.png" gives
                        // "png" and the MIME type "image/png". A name with no dot yields the whole
                        // name, because lastIndexOf returns -1 and substring(0) keeps every
                        // character. Compressed copies always end in ".jpg".
                        String type = name.substring(name.lastIndexOf(".") + 1);
                        json.put(KEY_NAME, name);
                        json.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(type));
                        // The whole file is base64-encoded into the message, so the message grows
                        // with the image. Compression keeps this smaller for non-original items.
                        json.put("data", VideoUploadHelper.encodeFileToBase64(filePath));
                        jsonArray.put(json);

                        JSONObject jo = new JSONObject();
                        jo.put("files", jsonArray);

                        // Hands the JSON string to onProgressUpdate on the main thread. It is sent
                        // there while the next item is still being processed.
                        publishProgress(jo.toString());

                    } catch (Exception e) {
                        // A failure on one item skips only that item, and the loop continues with
                        // the rest.
                        e.printStackTrace();
                    }

                }

                return cacheList;
            }

            @Override
            public void onProgressUpdate(String... values) {
                // Only the first value is sent, because each publishProgress call passes exactly
                // one string.
                protocol.sendResult(ACTION_CHOOSE_IMAGE_RESULT, values[0]);
            }

            @Override
            public void onPostExecute(List<String> cacheList) {

                // Runs after the progress updates have been delivered, since AsyncTask posts both
                // to the main thread in order. The image data is already embedded in the sent
                // strings, so removing the temporary JPEGs loses nothing.
                for (String path : cacheList) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                // Empties the caller's own list on the main thread once everything has been sent.
                items.clear();
                protocol.client.hideLoading();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    /**
     * 发送选中的资源
     */
    public void sendSelectedResources(List<Resource> selectedRes, BaseProtocol protocol) {
        // Null is ignored. An empty list still sends a message whose selectInfo is the serialized
        // empty list.
        if (selectedRes == null)
            return;

        // Copies the resources into a new List<Object> before serializing, leaving the caller's
        // list unchanged.
        List<Object> result = new ArrayList<>();
        result.addAll(selectedRes);

        try {
            // The list is serialized to a JSON string and stored as a string value. The receiver
            // therefore gets selectInfo as text that it must parse again, not as a nested array.
            String listJson = JsonParser.getInstance().toJson(result);
            JSONObject json = new JSONObject();
            json.put("selectInfo", listJson);
            // Any serialization or JSON error is printed, and nothing is sent.
            protocol.sendResult(ACTION_SELECT_RES, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 发送选中的项目
     */
    public void sendSelectedItems(List<Object> selectedItems, BaseProtocol protocol) {
        if (selectedItems == null)
            return;

        try {
            String listJson = JsonParser.getInstance().toJson(selectedItems);
            JSONObject json = new JSONObject();
            json.put("selectInfo", listJson);
            // Uses the same action and selectInfo layout as the cloud-file sender below, so both
            // kinds of selection arrive under one action.
            protocol.sendResult(ACTION_SELECT_CLOUDRES, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 发送云盘文件
     */
    public void sendDalneTiaFiles(ArrayList<DalneTiaFile1> files, BaseProtocol protocol) {
        if (files == null)
            return;

        try {
            // The same double encoding applies here: the file list becomes a string inside
            // selectInfo.
            String listJson = JsonParser.getInstance().toJson(files);
            JSONObject json = new JSONObject();
            json.put("selectInfo", listJson);
            protocol.sendResult(ACTION_SELECT_CLOUDRES, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 打开上传列表页面
     */
    public void startUploadList(Context context, List<AlbumItem> selects, int requestCode) {
        // A null selection is ignored, and nothing is started.
        if(selects == null) {
            return;
        }
        Intent intent = new Intent(context, UploadListActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the caller to pass an ArrayList, because another List type throws
        // ClassCastException. The context must likewise be an Activity for the
        // startActivityForResult call below.
        bundle.putParcelableArrayList("selectImage", (ArrayList<AlbumItem>) selects);
        // Every startUploadList overload passes mode 1 to the upload list screen.
        bundle.putInt("mode", 1);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
    
    /**
     * 打开视频选择
     */
    public static void startVideoSelect(Activity activity, int maxNum, int requestCode) {
        // The result returns to the activity's onActivityResult under requestCode.
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 选择视频
     */
    public void chooseVideo(Activity activity, Uri uri, BaseProtocol protocol) {
        // Camera value -50 makes uploadVideoFile leave out the "camare" key, and a maxSize of 0
        // turns off the size limit.
        processVideo(activity, uri, -50, 0, protocol);
    }
    
    /**
     * 打开上传列表页面
     */
    public void startUploadList(Context context, List<AlbumItem> selects, int requestCode, String uploadParams, String uploadConfig) {
        // Works like the shorter overload but also forwards the upload parameter and config
        // strings. These may be null, as the Fragment overload passes.
        if(selects == null) {
            return;
        }

        Intent intent = new Intent(context, UploadListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectImage", (ArrayList<AlbumItem>) selects);
        bundle.putInt("mode", 1);
        bundle.putString("uploadParams", uploadParams);
        bundle.putString("uploadConfig", uploadConfig);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
    
    /**
     * Fragment form without upload parameters; it passes null for both strings.
     */
    public void startUploadList(Fragment context, List<AlbumItem> selects, int requestCode) {
        startUploadList(context, selects, requestCode, null, null);
    }

    /**
     * Launches through the fragment, so the result is delivered to the fragment's
     * onActivityResult.
     */
    public void startUploadList(Fragment context, List<AlbumItem> selects, int requestCode, String uploadParams, String uploadConfig) {
        if(selects == null) {
            return;
        }
        Intent intent = new Intent(context.getContext(), UploadListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectImage", (ArrayList<AlbumItem>) selects);
        bundle.putString("uploadParams", uploadParams);
        bundle.putString("uploadConfig", uploadConfig);
        bundle.putInt("mode", 1);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 发送相机拍摄结果
     */
    public void sendCameraResult(String path, int camera, BaseProtocol protocol) {
        // Here "files" holds the single path string, not an array as in uploadAlbumImages.
        // Receivers of ACTION_CHOOSE_IMAGE_RESULT therefore see both shapes.
        try {
            JSONObject json = new JSONObject();
            json.put("camera", camera);
            json.put("files", path);
            protocol.sendResult(ACTION_CHOOSE_IMAGE_RESULT, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 压缩图片
     */
    private void compressImage(String sourcePath, String targetPath) {
        Bitmap bitmap = null;
        try {
            // The first pass, with inJustDecodeBounds set, reads only outWidth and outHeight and
            // allocates no pixels. This lets the size be checked before the real decode.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, which lowers memory use for the
            // full decode.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int sampleSize = 1;
            // A 4000x3000 photo gives 4000/850 ≈ 4.71, which falls in the >= 3 band and decodes at
            // 1/4 size, about 1000x750. A 7000-pixel edge gives about 8.24 and sample size 16. A
            // 1200x900 image gives about 1.41 and keeps sample size 1.
            float ratio = Math.max(options.outWidth, options.outHeight) / (float)MAX_IMAGE_SIZE;
            if (ratio > 8) {
                sampleSize = 16;
            }
            else if (ratio >= 6) {
                sampleSize = 8;
            }
            else if (ratio >= 3) {
                sampleSize = 4;
            }
            else if (ratio > 1.5) {
                sampleSize = 2;
            }
            // Only ratios above 1.5 change the decode size; smaller images decode at full
            // resolution.
            if (sampleSize >= 2) {
                options.inSampleSize = sampleSize;
            }
            options.inJustDecodeBounds = false;
            // The second pass decodes the real pixels with the chosen sample size.
            bitmap = BitmapFactory.decodeFile(sourcePath, options);
            
            // A quality of 30 out of 100 gives a much smaller JPEG, which matters because the file
            // is then base64-encoded into a message.
            ImageLoader2.saveBitmap(bitmap, targetPath, Bitmap.CompressFormat.JPEG, 30);
        }
        catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here. Other exceptions reach the per-item catch in
            // uploadAlbumImages.
            e.printStackTrace();
        }
        finally {
            // Recycling in finally frees the bitmap's pixel memory whether or not saving
            // succeeded.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * 发送选中的笔记
     */
    public void sendSelectedNotes(Context context, List<Note> selectedNotes, BaseProtocol protocol) {
        // Null is ignored. Otherwise the built string is always sent, and it is "{}" when building
        // failed.
        if (selectedNotes == null) return;
        protocol.sendResult(ACTION_SELECT_NOTE, buildNotesJson(context, selectedNotes));
    }
    
    /**
     * 构建笔记JSON
     */
    private String buildNotesJson(Context context, List<Note> notes) {
        JSONObject resultJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Note note : notes) {
                JSONObject json = new JSONObject();
                // The name comes from the context-aware title getter, while "title" below uses the
                // plain getter, and both are sent.
                json.put(KEY_NAME, note.getNoteTitle(context));
                // The link embeds the note id twice and the current time in milliseconds, so each
                // call produces a different link for the same note.
                String url = String.format("https://notes.example/share/note/%s/note_detail?s_noteId=%s&sharebacktype=3&t=%s", 
                    note.getCid(), note.getCid(), System.currentTimeMillis());
                json.put(KEY_LINK, url);
                json.put("title", note.getTitle());
                json.put("noteCid", note.getCid());
                json.put("shareUrl", note.getShareUrl());
                // Creator fields are added only for NoteInfo instances; plain notes leave these
                // keys out.
                if (note instanceof NoteInfo) {
                    NoteInfo noteInfo = (NoteInfo) note;
                    json.put("createrName", noteInfo.getCreaterName());
                    json.put("createrId", noteInfo.getCreaterId());
                    json.put("createrPuid", noteInfo.getCreaterPuid());
                }
                jsonArray.put(json);
            }
            // As in the other senders, the array is stored as a string. Any exception inside the
            // loop skips this put and leaves an empty object.
            resultJson.put("selectInfo", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }
    
    /**
     * 打开视频选择（Fragment版本）
     */
    public static void startVideoSelect(Fragment fragment, int maxNum, int requestCode) {
        // Fragment form; the result goes to the fragment's onActivityResult under requestCode.
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 选择视频（通用处理）
     */
    public void processVideo(Activity activity, Uri uri, final int camera, final long maxSize, final BaseProtocol protocol) {
        HashMap<String, Object> mediaInfo = getMediaInfo(activity, uri);
        
        String path = "";
        // The path stays empty when the map is null or has no path. In that case a toast is shown
        // and the method returns without sending any result.
        if (mediaInfo != null && mediaInfo.containsKey("path")) {
            path = (String)mediaInfo.get("path");
        }
        if (StringUtils3.isEmpty(path)) {
            ToastUtils2.show(activity, activity.getResources().getString(com.elnoren.mobile.R.string.video_no_tip));
            return;
        }
        
        // Size comes from the file length or the SIZE column, and a maxSize of 0 means no limit.
        // With maxSize set to 50 MB, a 60 MB video shows a toast and sends a cancel result
        // carrying the camera value.
        long size = (Long)mediaInfo.get("size");
        if (maxSize != 0 && size > maxSize) {
            ToastUtils2.show(activity, "视频文件超过" + FileSizeFormatter.format(maxSize));
            sendCancelResult(protocol, camera);
            return;
        }
        
        File file = new File(path);
        uploadVideoFile(activity, file, size, camera, protocol);
    }

    /**
     * Callback variant. It does the same lookup and empty-path check but applies no size limit,
     * and the upload reports to jsonCallback with the popup anchored to the given view.
     */
    public void processVideo(Activity activity, Uri uri, final AttachmentPicker.JsonCallback jsonCallback, View anchor) {
        HashMap<String, Object> mediaInfo = getMediaInfo(activity, uri);

        String path = "";
        if (mediaInfo != null && mediaInfo.containsKey("path")) {
            path = (String)mediaInfo.get("path");
        }
        if (StringUtils3.isEmpty(path)) {
            ToastUtils2.show(activity, activity.getResources().getString(com.elnoren.mobile.R.string.video_no_tip));
            return;
        }

        long size = (Long)mediaInfo.get("size");
        File file = new File(path);
        uploadVideoFile(activity, file, size, jsonCallback, anchor);
    }

    /**
     * 获取媒体信息
     */
    public HashMap<String, Object> getMediaInfo(Activity activity, Uri uri) {
        if (!uri.toString().startsWith("content://")) {
            File file = new File(uri.getPath());
            HashMap<String, Object> mediaInfo = new HashMap<>();
            
            mediaInfo.put("path", file.getAbsolutePath());
            mediaInfo.put("size", file.length());
            
            readVideoMetadata(mediaInfo, uri.getPath());
            return mediaInfo;
        }
        
        // Content Uris are resolved through the content resolver. A null or empty cursor gives a
        // null result, which callers check for.
        Cursor videoCursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (videoCursor == null) {
            return null;
        }
        
        if (!videoCursor.moveToFirst()) {
            videoCursor.close();
            return null;
        }
        
        HashMap<String, Object> mediaInfo = new HashMap<>();
        String path = "";
        
        // The DATA column gives a file path only when the provider exposes it. When it is absent,
        // "path" is not put and path stays empty, so metadata reading is skipped.
        int pathIndex = videoCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (pathIndex > -1) {
            path = videoCursor.getString(pathIndex);
            mediaInfo.put("path", path);
        }
        
        int sizeIndex = videoCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        if (sizeIndex > -1) {
            long size = videoCursor.getLong(sizeIndex);
            mediaInfo.put("size", size);
        }
        // The cursor is closed before metadata reading, so it is not held during the slower
        // retriever work.
        videoCursor.close();
        
        // Adds duration, width and height to the map when the path can be read.
        readVideoMetadata(mediaInfo, path);
        return mediaInfo;
    }
    
    /**
     * 读取视频元数据
     */
    private void readVideoMetadata(HashMap<String, Object> mediaInfo, String path) {
        // An empty path returns at once, leaving the map without duration or dimensions.
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Every step sits in one try block, so a failure at any step stops the rest. Duration
            // can therefore be present without width and height.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaInfo.put("duration", Long.parseLong(duration));
            
            // Time 1 is in microseconds, so this is essentially the first frame. Its pixel size is
            // preferred over the stored metadata, and the frame is recycled right after it is
            // read.
            Bitmap frame = retriever.getFrameAtTime(1);
            if (frame != null) {
                mediaInfo.put("width", frame.getWidth());
                mediaInfo.put("height", frame.getHeight());
                frame.recycle();
            }
            else {
                // Fallback when no frame could be extracted. Parsing a null value throws, and the
                // catch below absorbs it.
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                mediaInfo.put("width", Integer.parseInt(width));
                mediaInfo.put("height", Integer.parseInt(height));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 上传视频文件
     */
    private void uploadVideoFile(final Activity activity, final File file, final long size,
                                 final int camera, final BaseProtocol protocol) {
        // The popup is attached to the client's web view. A new popup is created on every call,
        // including retries.
        final UploadProgressPopup2 popup = new UploadProgressPopup2(activity, protocol.client.getWebView());
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");
        CloudUploadManager manager = null;
        // Each upload callback returns early when the activity is finishing, so no popup or result
        // touches a closing screen.
        manager.getInstance().uploadFileWithConfig(file, config, new UploadListener() {

            @Override
            public void onStart() {
                if (activity.isFinishing()) {
                    return;
                }
                popup.showWithBackground(Color.parseColor("#33000000"));
            }

            @Override
            public void onProgress(int rate, int total) {
                if (activity.isFinishing()) {
                    return;
                }
                popup.updateProgress(rate, total);
            }

            @Override
            public void onResult(com.fanzhou.loader.Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Status 1 is treated as success. Any other status shows the failure state and
                    // the message from the result.
                    if (result.getStatus() == 1) {
                        popup.showSuccess();
                        // Shows the success state for one second before the bridge's handler
                        // dismisses the popup.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        // The result data is cast to the cloud file type. When it is null, sending
                        // is skipped, so the popup shows success but no result message goes out.
                        DalneTiaFile1 cf = (DalneTiaFile1)result.getData();
                        if (cf != null) {
                            String objectId = cf.getObjectId();
                            String resId = cf.getResid();
                            JSONObject json = new JSONObject();
                            String name = file.getName();
                            json.put("name", name);
                            if (cf == null)
                                json.put("thumbnail", "");
                            else
                                json.put("thumbnail", cf.getThumbnail());
                            json.put("objectid", objectId);
                            json.put("resid", resId);
                            // -50 marks callers with no camera value, such as chooseVideo; any
                            // other value is sent as a string.
                            if(camera != -50) {
                                json.put("camare", camera + "");
                            }
                            // Type is the extension after the last dot of the local file name, so
                            // "clip.mp4" gives "mp4".
                            String type = name.substring(name.lastIndexOf(".") + 1);
                            json.put("type", type);
                            // datasize is the local size from getMediaInfo, not a value from the
                            // upload response.
                            json.put("datasize", size);
                            String localThumnail = json.toString();
                            protocol.sendResult(ACTION_CHOOSE_IMAGE_RESULT, localThumnail);
                        }
                    } else {
                        popup.showFailure();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        ToastUtils2.show(activity, result.getMessage());
                    }
                } catch (Exception e) {
                }
            }

        });
        // The callback is set after the upload has started. Retry restarts the same upload with a
        // new popup, and cancel sends the cancel result with the camera value.
        popup.setCallback(new UploadProgressPopup2.UploadCallback() {

            @Override
            public void onRetry() {
                uploadVideoFile(activity, file, size, camera, protocol);
            }

            @Override
            public void onCancel() {
                sendCancelResult(protocol, camera);
            }

        });
    }
    
    /**
     * 发送取消结果
     */
    private void sendCancelResult(BaseProtocol protocol, int camera) {
        // A null protocol is ignored.
        if (protocol != null) {
            try {
                JSONObject json = new JSONObject();
                // A result of -1 marks cancellation, and the caller's camera value is echoed back.
                json.put("result", -1);
                json.put("camera", camera);
                // Sent under the protocol's own name rather than under one of the action constants
                // above.
                protocol.sendResult(protocol.getProtocolName(), json.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Callback variant of the upload. The flow is the same, but the success JSON has no thumbnail,
     * fixes "camare" to "2" and is passed to jsonCallback.
     */
    public void uploadVideoFile(final Activity activity, final File file, final long size,
                                final AttachmentPicker.JsonCallback jsonCallback, View anchor) {
        final UploadProgressPopup2 popup = new UploadProgressPopup2(activity, anchor);
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");
        CloudUploadManager manager = null;
        manager.getInstance().uploadFileWithConfig(file, config, new UploadListener() {

            @Override
            public void onStart() {
                if (activity.isFinishing()) {
                    return;
                }
                popup.showWithBackground(Color.parseColor("#33000000"));
            }

            @Override
            public void onProgress(int rate, int total) {
                if (activity.isFinishing()) {
                    return;
                }
                popup.updateProgress(rate, total);
            }

            @Override
            public void onResult(com.fanzhou.loader.Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (result.getStatus() == 1) {
                        popup.showSuccess();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        DalneTiaFile1 cf = (DalneTiaFile1)result.getData();
                        if (cf != null) {
                            String objectId = cf.getObjectId();
                            String resId = cf.getResid();
                            JSONObject json = new JSONObject();
                            String name = file.getName();
                            json.put("name", name);
                            json.put("objectid", objectId);
                            json.put("resid", resId);
                            // Always "2" here, unlike the protocol variant, which uses the
                            // caller's camera value.
                            json.put("camare", "2");
                            String type = name.substring(name.lastIndexOf(".") + 1);
                            json.put("type", type);
                            json.put("datasize", size);
                            String localThumnail = json.toString();
                            ((Logger) null).error("BottomPaneUtilVideo ", localThumnail);
                            // With a null callback the upload still runs and shows progress, but
                            // its result is dropped.
                            if (jsonCallback != null) {
                                jsonCallback.onJsonResult(localThumnail);
                            }
                        }
                    } else {
                        popup.showFailure();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        ToastUtils2.show(activity, result.getMessage());
                    }
                } catch (Exception e) {
                }
            }

        });
        popup.setCallback(new UploadProgressPopup2.UploadCallback() {

            @Override
            public void onRetry() {
                // Retry repeats the upload with the same anchor view. Cancel in this variant sends
                // nothing.
                uploadVideoFile(activity, file, size, jsonCallback, anchor);
            }

            @Override
            public void onCancel() {
            }

        });
    }
    
    /**
     * 选择视频到第三方云盘
     */
    public void chooseVideoToThirdCloud(Activity activity, Uri uri, BaseProtocol protocol) {
        // Reads the same media map as processVideo; a null map shows the no-video toast.
        final HashMap<String, Object> mediaInfo = getMediaInfo(activity, uri);
        if (mediaInfo == null) {
            ToastUtils2.show(activity, activity.getResources().getString(com.elnoren.mobile.R.string.video_no_tip));
            return;
        }
        final String path = (String)mediaInfo.get("path");
        final long size = (Long)mediaInfo.get("size");
        // The limit is 100 MiB, or 104,857,600 bytes. Larger videos show a toast and return
        // without any result.
        if (size > 100L * 1024 * 1024) {
            ToastUtils2.show(activity, "视频文件超过100M");
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(path);
        
        // UploadTask takes a list of paths; here the list holds exactly one.
        UploadTask task = new UploadTask(paths);
        task.setListener(new UploadTask.UploadTaskListener() {

            @Override
            public void onStart() {
                if (activity.isFinishing()) {
                    return;
                }
                protocol.client.showLoading(activity.getString(R.string.common_please_wait));
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onComplete(com.fanzhou.loader.Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                // Only the first returned item is used, matching the single uploaded path.
                if (result.getStatus() == 1) {
                    ArrayList<ThirdCloudData> dataList = (ArrayList<ThirdCloudData>)result.getData();
                    try {
                        ThirdCloudData data = dataList.get(0);
                        JSONObject json = new JSONObject();
                        json.put("html", data.getHtml());
                        // Duration, width and height come from readVideoMetadata. If any of these
                        // keys is missing, the unboxing cast throws, the catch logs it and no
                        // result is sent, though loading is still hidden below.
                        long duration = (Long)mediaInfo.get("duration");
                        int width = (Integer)mediaInfo.get("width");
                        int height = (Integer)mediaInfo.get("height");
                        json.put("duration", duration);
                        json.put("size", size);
                        json.put("width", width);
                        json.put("height", height);
                        String info = json.toString();
                        protocol.sendResult(ACTION_CHOOSE_IMAGE_RESULT, info);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Loading is hidden on both success and failure, but not when the activity is
                // finishing, because of the early return above.
                protocol.client.hideLoading();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }
    
    /**
     * 上传图片到第三方云盘
     */
    public void uploadImagesToThirdCloud(Activity activity, List<AlbumItem> albums, BaseProtocol protocol) {
        // Null or empty selections return before any loading indicator appears.
        if (albums == null || albums.isEmpty()) {
            return;
        }
        
        // Paths are used as stored on each item; there is no compression step here, unlike in
        // uploadAlbumImages.
        List<String> paths = getMediaPaths(albums);
        UploadTask task = new UploadTask(paths);
        task.setListener(new UploadTask.UploadTaskListener() {

            @Override
            public void onStart() {
                protocol.client.showLoading(activity.getString(R.string.common_please_wait));
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onComplete(com.fanzhou.loader.Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    ArrayList<ThirdCloudData> dataList = (ArrayList<ThirdCloudData>)result.getData();
                    try {
                        JSONObject json = new JSONObject();
                        JSONArray array = new JSONArray();
                        // All uploaded items go into one "files" array, so the whole batch is sent
                        // as a single message, with the keys written as they stand.
                        for (int i = 0; i < dataList.size(); i++) {
                            ThirdCloudData data = dataList.get(i);
                            String html = data.getHtml();
                            JSONObject jsonTmp = new JSONObject();
                            jsonTmp.put("html", html);
                            jsonTmp.put("width", data.getWidth());
                            jsonTmp.put("heith", data.getHeight());
                            jsonTmp.put("size", data.getSize());
                            array.put(jsonTmp);
                        }
                        json.put("files", array);
                        String info = json.toString();
                        protocol.sendResult(ACTION_CHOOSE_IMAGE_RESULT, info);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Files of non-original items are scheduled with deleteOnExit, which removes them
                // only when the VM terminates, not now. This runs whether or not the upload
                // succeeded.
                for (AlbumItem item : albums) {
                    if (!item.isUploadOriginal()) {
                        File file = new File(item.getMediaPath());
                        file.deleteOnExit();
                    }
                }
                protocol.client.hideLoading();
            }

        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }
    
    /**
     * 获取媒体路径列表
     */
    private List<String> getMediaPaths(List<AlbumItem> items) {
        // Keeps the order of the items in the returned list.
        List<String> paths = new ArrayList<>();
        for (AlbumItem item : items) {
            paths.add(item.getMediaPath());
        }
        return paths;
    }
    
    /**
     * 启动相机
     */
    public void startCamera(Activity activity, int maxNum, int requestCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.maxImage(maxNum);
        // The camera id is fixed here, whereas the Fragment overload takes it from the caller.
        builder.cameraId(257);
        
        AudioRecordManager audioManager = AudioRecordManager.getInstance();
        
        // A voice call takes precedence over recording, so only one message is set. The camera
        // still starts in both cases, with that message in its config.
        if (VoiceCallManager.isInstanceActive()) {
            builder.singleOptMessage("正在语音通话，请稍后再试");
        }
        else if (audioManager != null && audioManager.getRecordState() == 1) {
            builder.singleOptMessage("正在录音，请稍后再试");
        }
        
        JCameraActivity.start2(activity, builder.build(), requestCode);
    }
    
    /**
     * 启动相机（Fragment版本）
     */
    public void startCamera(Fragment fragment, int maxNum, int captureType, int cameraId, int requestCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.maxImage(maxNum);
        // captureType is set only when it equals 1; other values leave the builder's default.
        if (captureType == 1) {
            builder.captureType(1);
        }
        
        AudioRecordManager audioManager = AudioRecordManager.getInstance();
        builder.cameraId(cameraId);
        
        if (VoiceCallManager.isInstanceActive()) {
            builder.singleOptMessage("正在语音通话，请稍后再试");
        }
        else if (audioManager != null && audioManager.getRecordState() == 1) {
            builder.singleOptMessage("正在录音，请稍后再试");
        }
        
        JCameraActivity.startFromFragment(fragment, builder.build(), requestCode);
    }
    
    /**
     * 发送第三方云盘数据
     */
    public void sendThirdCloudData(ThirdCloudData data, BaseProtocol protocol) {
        // Sent under the audio-record action. Any JSON exception is swallowed without logging, and
        // then nothing is sent.
        try {
            JSONObject json = new JSONObject();
            json.put("html", data.getHtml());
            json.put("size", data.getSize());
            json.put("duration", data.getDuration());
            protocol.sendResult(ACTION_AUDIO_RECORD, json.toString());
        }
        catch (Exception e) {}
    }
    
    /**
     * 发送音频结果
     */
    public void sendAudioResult(String html, BaseProtocol protocol) {
        // The html string is sent as it is, not wrapped in a JSON object as sendThirdCloudData
        // does under the same action.
        protocol.sendResult(ACTION_AUDIO_RECORD, html);
    }
    
    /**
     * 发送选中的群组
     */
    public void sendSelectedGroups(List<Group> selectedGroups, BaseProtocol protocol) {
        // A null list is ignored. Because sendResult sits inside the try, an error while building
        // skips the send entirely.
        if (selectedGroups == null) return;
        JSONObject resultJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Group group : selectedGroups) {
                JSONObject json = new JSONObject();
                json.put("bbsid", group.getBbsid());
                json.put("id", group.getId());
                json.put("imgUrl", group.getLogo());
                json.put("name", group.getName());
                json.put("ctype", group.getCtype());
                jsonArray.put(json);
            }
            // selectInfo is again a string-encoded array.
            resultJson.put("selectInfo", jsonArray.toString());
            protocol.sendResult(ACTION_SELECT_GROUP, resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 发送选中的聊天
     */
    public void sendSelectedChats(ArrayList<ConversationInfo> selectedConversations, BaseProtocol protocol) {
        // Same layout as the group sender. Each conversation's id and title are sent under the
        // keys groupId and groupName, along with its listPic.
        if (selectedConversations == null) return;
        JSONObject resultJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (ConversationInfo conversationInfo : selectedConversations) {
                JSONObject json = new JSONObject();
                json.put("groupId", conversationInfo.getId());
                json.put("groupName", conversationInfo.getTitle());
                json.put("listPic", conversationInfo.getListPic());
                jsonArray.put(json);
            }
            resultJson.put("selectInfo", jsonArray.toString());
            protocol.sendResult(ACTION_SELECT_CHAT, resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
