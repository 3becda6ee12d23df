/*
 * Lets a web page ask for a file, shows the user a picker and uploads whatever was chosen through
 * a bound upload service, reporting progress back to the page as script events. execute parses the
 * page's JSON request, and uploadFile stores the target in uploadInfo, returns a fresh uuid and
 * opens a chooser that fits the requested type. onActivityResult turns the picked Uri or the
 * camera's output file into a local path and hands it, with uploadInfo and uploadFlag, to
 * uploadBinder. UploadCallback relays each service event as JSON keyed by that uuid. The binder
 * arrives asynchronously, so uploads can only start once the service has connected, and destory
 * must run to cancel uploads and unbind.
 */
package app.webapp.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.UploadInfo;
import com.elnoren.mobile.webapp.UploadService;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.resources.DownloadListener2;
import app.log.Logger;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.misavio.AppConstants;
import app.widget.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Protocol(name = "CLIENT_PROXY_UPLOADFILE")
public class ProxyUploadFileAction extends BaseProtocol {
    public static final String ACTION_RESULT = "CLIENT_PROXY_UPLOADFILE_RESULT";
    public static final String ACTION_UUID = "CLIENT_PROXY_UPLOADFILE_UUID";
    public static final String ACTION_PROGRESS = "CLIENT_PROXY_UPLOADFILE_PROGRESS";
    public static final String ACTION_STATUS = "CLIENT_PROXY_UPLOADFILE_STATUS";
    public static final String TAG;
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_IMAGE_FILE = "image_file";
    public static final String TYPE_FILE = "file";
    public static final int REQUEST_CODE_CHOOSE = 112;
    /**
     * Stays null until onServiceConnected runs; picks made before then are dropped without
     * uploading.
     */
    public UploadService.UploadBinder uploadBinder;
    /**
     * Describes the single pending request; each uploadFile call replaces it, so only the latest
     * request is uploaded when a pick returns.
     */
    public UploadInfo uploadInfo;
    public ProxyUploadFileAction.UploadServiceConnection serviceConnection = new ProxyUploadFileAction.UploadServiceConnection();
    /**
     * Where the camera is told to write its photo, used when the camera result comes back without
     * a data Intent.
     */
    public String cameraFilePath;
    public ProxyUploadFileAction.UploadCallback uploadCallback;
    /**
     * Taken from the request's "flag" field and passed unchanged to the upload service with each
     * upload.
     */
    public int uploadFlag;

    static {
        TAG = "e";
    }

    /**
     * Binding here is asynchronous; BIND_AUTO_CREATE starts the service if needed, and destory
     * undoes the binding.
     */
    public ProxyUploadFileAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
        Intent servicrIntent = new Intent(this.activity, UploadService.class);
        this.activity.bindService(servicrIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns null for null, empty or unparsable text, which the upload call receives as "no map".
     * Every value is read with getString, so a key like {"a":1} maps to "a" -> "1".
     */
    private Map<String, String> parseJsonToMap(String json) {
        if (json == null || StringUtils2.isEmpty(json)) {
            return null;
        }
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            Map<String, String> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Gallery pick with the camera as an extra option; when camera or storage permission is
     * missing, buildCameraIntent returns null and only the gallery is offered.
     */
    private Intent buildPickImageIntent() {
        Intent imageIntent = new Intent(Intent.ACTION_PICK);
        imageIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = createChooserIntent(buildCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, imageIntent);
        return chooserIntent;
    }

    private Intent buildVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * When either permission is missing this requests both and returns null; the current pick then
     * proceeds without the camera, and permission only helps on a later pick.
     */
    private Intent buildCameraIntent() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            return null;
        }
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photo = new File(photos.getAbsolutePath() + File.separator + "browser-photos");
        // Creates DCIM/browser-photos on first use so the camera has a folder to write into.
        photo.mkdirs();
        // A millisecond timestamp names the photo, for example 1700000000000.jpg, and overwrites
        // cameraFilePath, so only the latest camera target is remembered.
        setCameraFilePath(photo.getAbsolutePath() + File.separator + (System.currentTimeMillis() + ".jpg"));
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraFilePath())));
        return imageCaptureIntent;
    }

    /**
     * Used for any type other than the three known ones: any openable file, plus camera, video and
     * sound recording as extra options.
     */
    private Intent buildAllChooserIntent() {
        Intent chooserIntent;
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");
        chooserIntent = createChooserIntent(buildCameraIntent(), buildVideoCaptureIntent(), buildRecordSoundIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        return chooserIntent;
    }

    /**
     * No extra options are passed, so the chooser lists only apps that can return an openable file
     * of any type.
     */
    private Intent buildFileChooserIntent() {
        Intent chooserIntent;
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");
        chooserIntent = createChooserIntent();
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        return chooserIntent;
    }

    /**
     * Unlike buildPickImageIntent, this asks content providers via GET_CONTENT for images rather
     * than the media store's pick screen.
     */
    private Intent buildImageChooserIntent() {
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("image/*");
        Intent chooserIntent = createChooserIntent(buildCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        return chooserIntent;
    }

    private Intent buildRecordSoundIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * textJsonFiled and headJson are kept as JSON text and only parsed into maps when the upload
     * starts in onActivityResult. The uuid is returned before the user has picked anything, so the
     * page can match later events to this request.
     */
    public String uploadFile(String url, String acceptType, String textJsonFiled, String fileName, String headJson) {
        String uuid = UUID.randomUUID().toString();
        uploadInfo = new UploadInfo();
        uploadInfo.setUrl(url);
        uploadInfo.setAcceptType(acceptType);
        uploadInfo.setTextJsonFiled(textJsonFiled);
        uploadInfo.setFileName(fileName);
        uploadInfo.setHeadJson(headJson);
        uploadInfo.setUuid(uuid);
        openChooser(acceptType);
        return uuid;
    }

    @Override
    public void execute(String params) {
        try {
            // A malformed request is only logged; no uuid event is sent back to the page.
            JSONObject jsonObject = new JSONObject(params);
            String acceptType = jsonObject.optString("type");
            String fileName = jsonObject.optString("name");
            String postUrl = jsonObject.optString("url");
            // optInt yields 0 when "flag" is absent or not a number.
            uploadFlag = jsonObject.optInt("flag");
            if (postUrl != null && fileName != null) {
                // Requests from the page carry no form fields or headers, so both maps end up
                // null.
                String uuid = uploadFile(postUrl, acceptType, null, fileName, null);
                triggerJs(ACTION_UUID, String.format("{'%s':'%s'}", "uuid", uuid));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // Pending uploads are cancelled before unbinding, while the binder is still usable.
        if (uploadBinder != null) {
            uploadBinder.cancelAll();
        }
        // Unbinding a connection that is not bound throws IllegalArgumentException, so this must
        // run once per instance.
        activity.unbindService(serviceConnection);
        super.destory();
    }

    public void openChooser(String acceptType) {
        ToastUtils2.showToast(activity, "\u5f00\u59cb\u9009\u62e9_" + acceptType);
        Intent intent;
        // equals on acceptType means a null type throws here; anything other than the three
        // constants falls through to the all-types chooser.
        if (acceptType.equals(TYPE_IMAGE)) {
            intent = buildPickImageIntent(); // 拍照和相册
        } else if (acceptType.equals(TYPE_IMAGE_FILE)) {
            intent = buildImageChooserIntent(); // 拍照和选择图片
        } else if (acceptType.equals(TYPE_FILE)) {
            intent = buildFileChooserIntent(); // 选择所有文件
        } else {
            intent = buildAllChooserIntent();
        }
        if (intent == null) {
            return;
        }
        // Launched from the fragment, so the result comes back to onActivityResult with
        // REQUEST_CODE_CHOOSE.
        getFragment().startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

    public void setCameraFilePath(String filePath) {
        this.cameraFilePath = filePath;
    }

    public String getCameraFilePath() {
        return cameraFilePath;
    }

    /**
     * Null entries, from a missing camera permission, are dropped so the chooser gets only usable
     * extra options; callers set EXTRA_INTENT afterwards as the main action.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        List<Intent> initialIntents = new ArrayList<>();
        for (Intent item : intents) {
            if (item != null) {
                initialIntents.add(item);
            }
        }
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Intent[0]));
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE) {
            // Any cancel or non-OK result leaves result null, which reaches the empty-data toast
            // below.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // A capture app writing to EXTRA_OUTPUT may return RESULT_OK with no data Intent, so
            // the photo is taken from cameraFilePath when that file exists.
            if (result == null && data == null
                    && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(cameraFilePath == null ? "" : cameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    ToastUtils2.showToast(activity, "\u9009\u62e9\u5b8c\u6210_" + cameraFile.getAbsolutePath());
                    // Broadcast to the media scanner that we have a new photo so it will be added into the gallery.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The media scanner broadcast adds the new photo to the gallery; it does not
                    // affect the upload.
                    mediaScanIntent.setData(result);
                    getActivity().sendBroadcast(mediaScanIntent);
                }
            }
            if (result != null) {
                String filePath = null;
                if (result.toString().startsWith("content://")) {
                    try {
                        filePath = copyContentToFile(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    filePath = result.getPath();
                }

                // Each of these can be missing: the service may not have connected yet, no request
                // may be pending, or the copy may have thrown.
                if (uploadBinder != null && uploadInfo != null && filePath != null) {
                    File file = new File(filePath);
                    ToastUtils2.showToast(activity, "\u9009\u62e9\u5b8c\u6210_" + file.getAbsolutePath());
                    // isFile rules out directories and paths that do not exist, so nothing is
                    // uploaded for them.
                    if (file.isFile()) {
                        Map<String, File> files = new HashMap<>();
                        // The request's "name" value becomes the form field name the file is sent
                        // under, not the file's own name.
                        files.put(uploadInfo.getFileName(), file);
                        // A new callback per upload; its events are tagged by the uuid passed to
                        // the service, so the page can tell uploads apart.
                        uploadCallback = new ProxyUploadFileAction.UploadCallback();
                        uploadBinder.upload(uploadInfo.getUuid(), uploadInfo.getUrl(), parseJsonToMap(uploadInfo.getTextJsonFiled()),
                                files, parseJsonToMap(uploadInfo.getHeadJson()), uploadFlag, uploadCallback);
                    }
                }

            } else {
                ToastUtils2.showToast(activity, "\u9009\u62e9\u5b8c\u6210_\u6570\u636e\u662f\u7a7a\u7684");
            }
        }
    }

    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor;
        String path = null;
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                path = StringUtils3.getPathFromUri(activity, contentUri);
            } else {
                cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                path = cursor.getString(column_index);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Copies a content Uri into AppConstants.baseDir/cloud/temp under the provider's display name
     * and returns the copy's absolute path. Errors inside are caught and logged, so on failure the
     * returned path names no file and the isFile check in onActivityResult skips the upload.
     */
    private String copyContentToFile(Uri contentUri) throws Exception {
        Cursor returnCursor = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            // Cursor 所指向的数据集就只包含了一行的数据。并获取内容。
            returnCursor = activity.getContentResolver().query(contentUri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            // The display name is provider-supplied text, so it is reduced and checked before use
            // as a file name.
            String displayName = returnCursor.getString(nameIndex);
            // 根据返回的Uri获得InputStream
            is = activity.getContentResolver().openInputStream(contentUri);
            File temp_file_dir = new File(AppConstants.baseDir + "/cloud/temp/");
            if (!temp_file_dir.exists()) {
                temp_file_dir.mkdirs();
            }
            // getName keeps only the last path segment, so a display name such as "../../x.txt"
            // becomes "x.txt".
            File temp_file = new File(temp_file_dir, new File(displayName).getName());
            File canonicalParent = temp_file.getCanonicalFile().getParentFile();
            // Canonical paths also resolve symbolic links and dot segments, so the copy is refused
            // unless it lands directly in the temp folder.
            if (canonicalParent == null || !canonicalParent.equals(temp_file_dir.getCanonicalFile())) {
                throw new Exception("Invalid file name: " + displayName);
            }
            if (temp_file.exists()) {
                // A file from an earlier pick with the same display name is deleted and replaced.
                temp_file.delete();
            }
            fileOutputStream = new FileOutputStream(temp_file);
            IOUtils.copy(is, fileOutputStream);
            file = temp_file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and both streams are closed here whether or not the copy succeeded; a close
            // failure is only logged.
            try {
                if (returnCursor != null) {
                    returnCursor.close();
                }
                if (is != null) {
                    is.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file == null ? "" : file.getAbsolutePath();
    }

    public void dispatchEvent(String event, String key1, String value1, String key2, String value2) {
        // Built as JSON, so quotes or script text in a value stay inside its string.
        Map<String, String> data = new HashMap<>();
        // If key1 equals key2, the second value replaces the first in the map.
        data.put(key1, value1);
        data.put(key2, value2);
        triggerJs(event, new JSONObject(data).toString());
    }

    /**
     * Only stores the binder; nothing clears it on disconnect, so uploadBinder keeps the old
     * reference.
     */
    public class UploadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (UploadService.UploadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public class UploadCallback implements DownloadListener2 {
        @Override
        public void onUploadSuccess(String uuid, int flag, String result) {
            // Only this callback catches errors, logging them under TAG instead of letting them
            // reach the upload service.
            try {
                dispatchEvent(ACTION_RESULT, "uuid", uuid, "result", result);
            } catch (Exception e) {
                Logger.debug(TAG, e.toString());
            }
        }

        @Override
        public void onUploadStatusChanged(String uuid, int status) {
            dispatchEvent(ACTION_STATUS, "uuid", uuid, "status", String.valueOf(status));
        }

        @Override
        public void onUploadStopped(String uuid, int status) {
            // Stopped, failed and status-change events all reach the page as the same status
            // event, told apart only by the status number.
            dispatchEvent(ACTION_STATUS, "uuid", uuid, "status", String.valueOf(status));
        }

        @Override
        public void onUploadProgress(String uuid, long current, long total) {
            // A total of zero or less would mean division by zero or a meaningless percent, so
            // such progress is not reported.
            if (total > 0) {
                // Multiplying before the float division keeps the fraction, for example current 50
                // and total 200 gives 5000 / 200 = 25.
                int percent = (int) ((float) (current * 100) / total);
                dispatchEvent(ACTION_PROGRESS, "uuid", uuid, "percent", String.valueOf(percent));
            }
        }

        @Override
        public void onUploadFailed(String uuid, Throwable err, int status) {
            dispatchEvent(ACTION_STATUS, "uuid", uuid, "status", String.valueOf(status));
        }
    }
}
