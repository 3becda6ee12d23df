/*
 * Runs the camera screen and returns what was shot to the caller through setResult. onCreate
 * styles the window, then asks for the camera permission; only a grant, or a return from app
 * settings, runs doOnCreate, so config and cameraView stay null until then. doOnCreate loads and
 * defaults the config, configures the camera view with a CameraListener and hides the loading
 * view. Capture events reach private members through the static pass-throughs. Successful exits
 * store a JCameraResult under the "data" extra and finish; edit, settings and crop returns are
 * handled in onActivityResult.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.base.AppContext;
import app.log.Logger;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;

import com.elnoren.camera.JCameraView;
import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.file.FileNameGenerator;
import app.compress.VideoCompressor;
import app.compress.config.CompressConfig;
import app.widget.ToastUtils2;

import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * 相机预览界面
 */
public class JCameraActivity extends BaseActivity {

    /**
     * 修改方式：编辑
     */
    public static final int OPT_MODE_EDIT = 0;
    /**
     * 修改方式：仅拍照
     */
    public static final int OPT_MODE_PHOTO = OPT_MODE_EDIT + 1;
    /**
     * 修改方式：仅录影
     */
    public static final int OPT_MODE_VIDEO = OPT_MODE_PHOTO + 1;

    /**
     * 最大拍照张数
     */
    public static final int MAX_IMAGE_COUNT = 9;

    public final int maxSelectCount = 100;

    /**
     * 默认最大录制时长
     */
    public static final int DEFAULT_DURATION = 30 * 1000;

    /**
     * 编辑过图片的请求码
     */
    public final static int REQUEST_EDIT_IMAGE = 0xff00;

    /**
     * 跳转到权限设置页面
     */
    public final static int REQUEST_APP_SETTINGS = 0xff02;

    /**
     * 相机视图
     */
    public JCameraView cameraView;

    /**
     * Set from the compressor call so that onCancel can cancel the running compression through it.
     */
    public Future<Void> videoTask;
    /**
     * Hidden by initLoadingView, shown on the first compression progress, and hidden again on
     * success or failure.
     */
    public View loadingView;

    /**
     * Mutated in this file only by the step deleteCapturedFiles posts; onActivityResult decodes
     * its first entry to restore the preview after an unedited return.
     */
    public List<String> capturedPaths = new ArrayList<>();

    /**
     * Null until doOnCreate runs; after initConfig it is set, with folders, limits and crop
     * settings filled in.
     */
    public JCameraConfig config;
    public File imageFile = null;
    /**
     * One permit: CameraListener.editImage takes it with tryAcquire, so at most one edit save
     * starts while it is held.
     */
    public Semaphore captureSemaphore = new Semaphore(1);

    // 视频压缩首次回调进度时才切换到加载界面
    public boolean progressEnabled = true;

    /**
     * Deletes on a worker thread from a copy so capturedPaths is never changed off the main
     * thread. The copy is emptied as files go, so the posted step removes only the deleted paths.
     */
    private void deleteCapturedFiles() {
        final List<String> pathsCopy = new ArrayList<>();
        pathsCopy.addAll(capturedPaths);
        // Snapshot taken before the worker empties pathsCopy, so it keeps every path that was
        // queued for deletion.
        final List<String> deletedPaths = new ArrayList<>(pathsCopy);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iterator = pathsCopy.iterator();
                while (iterator.hasNext()) {
                    FileNameGenerator.deleteFile(iterator.next());
                    iterator.remove();
                }

                getWeakHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: capturedPaths [a, b] gives deletedPaths [a, b] and an emptied
                        // pathsCopy; if c was added meanwhile, the list ends as [c].
                        capturedPaths.removeAll(deletedPaths);
                        capturedPaths.addAll(pathsCopy);
                    }
                });
            }
        }).start();
    }

    private String newVideoFileName() {
        // Name is the current time to the millisecond, 17 digits, plus ".mp4"; two calls in the
        // same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".mp4";
    }

    private String newImageFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
    }

    private String newImageBaseName() {
        // Same stamp as the image file name, but with an "img_" prefix and no extension;
        // CameraListener uses it for edit cache files.
        return "img_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    private void finishWithCancel() {
        // The result must be set before finish so the caller receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void initCameraView() {
        // Must run after initConfig, since each setter below reads config.
        cameraView = (JCameraView) findViewById(R.id.jcameraview);

        // 设置视频保存路径
        cameraView.doInitView();
        cameraView.setSaveVideoPath(config.getVideoHome());
        cameraView.setFeatures(config.getStatus());
        cameraView.setCaptureType(config.getCaptureType());
        cameraView.setRecordType(config.getRecordType());
        cameraView.setCameraId(config.getCameraId());
        cameraView.setShowEditButton(config.isShowEditButton());
        cameraView.setMaxPreviewWith(config.getMaxPreviewWith());
        cameraView.setMediaQuality(1600000);
        // Hands the view the same REQUEST_EDIT_IMAGE code that onActivityResult checks, with the
        // image limit that defaults to MAX_IMAGE_COUNT.
        cameraView.setShowMode(REQUEST_EDIT_IMAGE, config.getMaxImage());
        cameraView.setDuration(config.getDuration());
        // When compression is configured, the view does not stop the video itself; finishWithVideo
        // stops it before compressing.
        cameraView.setShouldStopVideo(!config.isVideoNeedCompress());

        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void AudioPermissionError(String warningMessage) {
                Logger.info("CJT", "AudioPermissionError");
                // Toasts are skipped once the activity is finishing; an empty message falls back
                // to a fixed text.
                if (isFinishing()) {
                    return;
                }
                if (StringUtils3.isEmpty(warningMessage)) {
                    warningMessage = "AudioPermissionError";
                }
                ToastUtils2.showToast(JCameraActivity.this, warningMessage);
            }

            @Override
            public void onError() {
                if (isFinishing()) {
                    return;
                }
                // runOnUiThread lets the dialog be built on the UI thread whichever thread the
                // view reports the error from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String camera = getResources().getString(R.string.camera_no_pression_title);
                        String no_camera = getResources().getString(R.string.public_permission_camera);
                        showPermissionDialog(JCameraActivity.this, camera, no_camera);
                    }
                });
            }

            @Override
            public void singerOptartionToast() {
                // Shown only when the config carries a message for this case.
                if (!StringUtils3.isEmpty(config.getSingleOptMessage())) {
                    ToastUtils2.showToast(JCameraActivity.this, config.getSingleOptMessage());
                }
            }
        });
        cameraView.setJCameraLisenter(new CameraListener(this));
    }

    private void initConfig() {
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Same key that start2 and startFromFragment use to pass the config.
                config = bundle.getParcelable("JCameraConfig");
            }
        }
        if (config == null) {
            config = new JCameraConfig();
        }
        if (StringUtils3.isEmpty(config.getImageHome())) {
            // Default folder under the external cache directory, ending with a separator because
            // file names are appended to it by plain concatenation.
            String homePath = getExternalCacheDir().getAbsolutePath() + File.separator + "camera" + File.separator
                    + "images" + File.separator;
            config.setImageHome(homePath);
        }
        if (StringUtils3.isEmpty(config.getVideoHome())) {
            String homePath = getExternalCacheDir().getAbsolutePath() + File.separator + "camera" + File.separator
                    + "video_cache" + File.separator;
            config.setVideoHome(homePath);
        }
        // Both folders are created if absent, before any capture writes into them.
        File imageHome = new File(config.getImageHome());
        File videoHome = new File(config.getVideoHome());
        if (!imageHome.exists()) {
            imageHome.mkdirs();
        }
        if (!videoHome.exists()) {
            videoHome.mkdirs();
        }
        // A zero value means unset: the image limit becomes 9 and the duration 30 000 ms, and a
        // zero feature status is replaced by a fixed default.
        if (config.getMaxImage() == 0) {
            config.setMaxImage(MAX_IMAGE_COUNT);
        }
        if (config.getDuration() == 0) {
            config.setDuration(DEFAULT_DURATION);
        }
        if (config.getStatus() == 0) {
            config.setStatus(259);
        }
        // Guarantees a crop config object, so its readers need no null check.
        if (config.getCutImageConfig() == null) {
            config.setCutImageConfig(new JCameraConfig.CutImageConfig());
        }
    }

    private void initLoadingView() {
        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Order matters because the camera view reads config. This runs after the permission grant and
     * again on return from app settings.
     */
    private void doOnCreate() {
        initConfig();
        initCameraView();
        initLoadingView();
    }

    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, so a 4000×3000 photo takes about 24 MB
        // rather than 48 MB; the full image is decoded, not just its bounds.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_EDIT_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                // The edit screen reports its output file under "save_file_path" and whether
                // anything changed under "image_is_edit".
                String path = data.getStringExtra("save_file_path");

                // 修改功能触发；
                // 修改完图片覆盖之前的图片
                if (data.getBooleanExtra("image_is_edit", false)) {
                    // A blank path or a missing file counts as a failed edit: captured files are
                    // deleted and the preview is left as it is.
                    if (StringUtils3.isBlank(path) || !(new File(path)).exists()) {
                        deleteCapturedFiles();
                        return;
                    }

                    // The edited file replaces the preview; a failed decode leaves the preview
                    // unchanged.
                    Bitmap b = decodeBitmap(path);
                    if (b != null && cameraView != null) {
                        cameraView.setBitmap(b, true);
                    }

                } else {
                    // Without an edit, the first captured file is decoded again to restore the
                    // preview.
                    if (capturedPaths != null && !capturedPaths.isEmpty()) {
                        Bitmap b = decodeBitmap(capturedPaths.get(0));
                        if (b != null && cameraView != null) {
                            cameraView.setBitmap(b, true);
                        }
                    }
                }
            }

            // Runs for every edit result, cancel included; the decodes above are synchronous, so
            // each bitmap is in memory before the worker deletes its file.
            deleteCapturedFiles();

        } else if (requestCode == REQUEST_APP_SETTINGS) {
            // Coming back from app settings runs the full setup, as a grant in onCreate would.
            doOnCreate();

        } else if (requestCode == 203) { // 裁剪界面的请求码
            // The crop result is read before resultCode is checked; on success its single URI is
            // returned in photo mode with no video.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> images = new ArrayList<>();
                images.add(result.getUri());
                finishWithImages(OPT_MODE_PHOTO, images, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lays the content out behind transparent status and navigation bars, which the window
        // then draws itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_jcamera);

        RxPermissions pr = new RxPermissions(this);
        // Setup waits for the grant; a refusal shows the dialog that leads either to app settings
        // or back out of the screen.
        pr.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    doOnCreate();
                } else {
                    String camera = getResources().getString(R.string.camera_no_pression_title);
                    String no_camera = getResources().getString(R.string.public_permission_camera);
                    showPermissionDialog(JCameraActivity.this, camera, no_camera);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cameraView is null until the permission is granted, so lifecycle calls before that are
        // skipped.
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onStart() {
        super.onStart();
        // From API 19, sticky immersive mode hides both bars until the user swipes; older versions
        // only hide the status bar. The flags are reapplied on each start.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Compresses into a new file in the video folder on API 18 and up; on failure or a missing
     * output the original recording is returned. On older versions, or if compress throws
     * IOException, no compression happens and the original recording is returned.
     */
    private void finishWithVideo(int optMode, Uri thumbnailUri, String videoPath) {
        if (cameraView != null) {
            // Recording is stopped here before any compression starts.
            cameraView.stopVideo();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Compressed output goes to a new timestamped file in the video folder, so the
            // recording itself is not overwritten.
            String outputPath = config.getVideoHome() + newVideoFileName();
            try {
                videoTask = VideoCompressor.getInstance().compress(videoPath, outputPath, new CompressConfig(), new VideoCompressor.CompressListener() {
                    @Override
                    public void onCancel() {
                        videoTask.cancel(true);
                    }

                    @Override
                    public void onProgress(double progress) {
                        // Only the first progress tick pauses the preview and shows the loading
                        // view; the flag then blocks later ticks.
                        if (progressEnabled) {
                            cameraView.onPause();
                            loadingView.setVisibility(View.VISIBLE);
                            progressEnabled = false;
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        loadingView.setVisibility(View.GONE);
                        // These video URIs are parsed from plain paths, so they carry no "file"
                        // scheme, unlike the thumbnail URIs made with Uri.fromFile.
                        Uri videoUri = Uri.parse(videoPath);
                        finishWithResult(optMode, thumbnailUri, videoUri);
                    }

                    @Override
                    public void onSuccess() {
                        loadingView.setVisibility(View.GONE);
                        if (new File(outputPath).exists()) {
                            Uri videoUri = Uri.parse(outputPath);
                            finishWithResult(optMode, thumbnailUri, videoUri);
                        } else {
                            Uri videoUri = Uri.parse(videoPath);
                            finishWithResult(optMode, thumbnailUri, videoUri);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                finishWithResult(optMode, thumbnailUri, Uri.parse(videoPath));
            }
        } else {
            Uri videoUri = Uri.parse(videoPath);
            finishWithResult(optMode, thumbnailUri, videoUri);
        }
    }

    private void finishWithResult(int optMode, Uri thumbnailUri, Uri videoUri) {
        JCameraResult result = new JCameraResult();
        List<Uri> thumbnailUris = new ArrayList<>();
        // The single thumbnail is wrapped in a list so both exits return the same JCameraResult
        // shape.
        thumbnailUris.add(thumbnailUri);
        result.setImageUris(thumbnailUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);

        Intent data = new Intent();
        data.putExtra("data", result);
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * The list is stored as given; CameraListener returns early on a null or empty list before
     * calling this.
     */
    private void finishWithImages(int optMode, List<Uri> thumbnailUris, Uri videoUri) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(thumbnailUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);

        Intent data = new Intent();
        data.putExtra("data", result);
        setResult(Activity.RESULT_OK, data);

        finish();
    }


    private void showPermissionDialog(final Activity context, String cameraTitle, String cameraMessage) {
        // No dialog is shown for a null or finishing activity.
        if (context == null || context.isFinishing()) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText(cameraTitle);
        dialog.setMessageText(cameraMessage);
        dialog.setConfirmButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(context);
            }
        }).setCancelButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel behaves like the back key, which leaves the screen.
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void openAppSettings(Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Opens the system details page for this app; REQUEST_APP_SETTINGS routes the return to
        // onActivityResult, which reruns setup.
        Uri uri = Uri.fromParts("package", AppContext.getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    /**
     * These static pass-throughs let CameraListener and the task callbacks reach private members;
     * each works on the given activity without a null check.
     */
    public static List<String> getCapturedPaths(JCameraActivity activity) {
        return activity.capturedPaths;
    }

    public static JCameraConfig getConfig(JCameraActivity activity) {
        return activity.config;
    }

    public static void finishCanceled(JCameraActivity activity) {
        activity.finishWithCancel();
    }

    public static String getNewImageFileName(JCameraActivity activity) {
        return activity.newImageFileName();
    }

    public static Semaphore getCaptureSemaphore(JCameraActivity activity) {
        return activity.captureSemaphore;
    }

    public static String getNewImageBaseName(JCameraActivity activity) {
        return activity.newImageBaseName();
    }

    public static void showPermissionDialog(JCameraActivity activity, Activity context, String title, String message) {
        activity.showPermissionDialog(context, title, message);
    }

    public static void finishWithImages(JCameraActivity activity, int optMode, List<Uri> thumbnailUris, Uri videoUri) {
        activity.finishWithImages(optMode, thumbnailUris, videoUri);
    }

    public static void finishWithVideo(JCameraActivity activity, int optMode, Uri thumbnailUri, String videoPath) {
        activity.finishWithVideo(optMode, thumbnailUri, videoPath);
    }

    public static void finishWithResult(JCameraActivity activity, int optMode, Uri thumbnailUri, Uri videoUri) {
        activity.finishWithResult(optMode, thumbnailUri, videoUri);
    }

    /**
     * 启动拍照/录影界面（需要从onActivityResult接收结果）
     *
     * @param context     上下文对象
     * @param config      拍摄配置
     * @param requestCode onActivityResult的请求码
     */
    public static void start2(Activity context, JCameraConfig config, int requestCode) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        if (ExamLiveManager.liveFlags.isActive()) { //直播中重置标志位
            ExamLiveManager.liveFlags.setPaused(true);
        }
        // The config travels under the "JCameraConfig" key that initConfig reads; the result comes
        // back to the caller's onActivityResult with requestCode.
        Bundle data = new Bundle();
        data.putParcelable("JCameraConfig", config);
        Intent intent = new Intent(context, JCameraActivity.class);
        intent.putExtras(data);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, JCameraConfig config, int requestCode) {
        if (fragment == null) {
            return;
        }
        if (ExamLiveManager.liveFlags.isActive()) { //直播中重置标志位
            ExamLiveManager.liveFlags.setPaused(true);
        }
        Bundle data = new Bundle();
        data.putParcelable("JCameraConfig", config);
        // Same as start2, but the intent uses the fragment's context and the result is delivered
        // to the fragment.
        Intent intent = new Intent(fragment.getContext(), JCameraActivity.class);
        intent.putExtras(data);
        fragment.startActivityForResult(intent, requestCode);
    }
}
