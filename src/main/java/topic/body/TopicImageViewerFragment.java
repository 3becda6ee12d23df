/*
 * Shows one topic image inside a swipeable viewer: a zoomable SubsamplingScaleImageView for still
 * images and a GifImageView for GIFs, with long-press actions on the shown file. onCreateView
 * binds views, reads the arguments, and either resolves a cloud object first or goes straight to
 * loadImage. loadImage tries local files and caches, then downloads through Glide or Retrofit.
 * Every successful path ends in loadImageFiles, which sets savedFilePath; the menu, editor,
 * upload, forward, OCR and QR actions all read that field. While screen casting is active, pan and
 * zoom changes are debounced through ViewerMessageHandler and sent to the server as a scale and a
 * center offset.
 */
package topic.body;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.SmartTouchLayout;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.ocr.OcrCropImageActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.base.AppContext;
import app.base.StackFragment;
import app.base.popup.PopupManager;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.peltemex.PelteMexPopup;
import e.g.u.chat.api.ChatApi;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileUploadTask;
import app.cloud.upload.FileUploadTask2;
import app.dalnetia.request.DalneTiaRepository;
import json.ImageUtils;
import json.JsonParser;
import app.course.list.ResourceCollector;
import app.imageedit.ImageEditorCallback;
import app.imageedit.ImageEditorLauncher;
import app.file.FileNameGenerator;
import app.net.http2.DigestUtils;
import app.net.http2.DisplayUtils;
import app.net.http2.FileHelper;
import app.net.http2.FileUtils2;
import app.net.http2.StringUtils3;
import app.net.http2.Toasts;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.media.ProgressListener;
import app.progress.ProgressListenerManager;
import app.qr.QrUtils;
import app.base.BaseFragment;
import app.attachment.popup.AttachmentPopupHelper;
import app.common.storage.AppStorage;
import app.common.storage.PathUtils;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.text.TextSelectionHelper;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.util2.Md5Utils;
import app.speech.ScreenUtils;
import app.widget.ToastUtils2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import group.api.TopicApi;
import e.g.u.v0.topicutil.ColorUtils;
import e.g.u.v0.topicutil.NotchUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Fragment for a single page of the image viewer. Its onPreDraw callback fades the root background
 * in once it is registered on a ViewTreeObserver.
 */
public class TopicImageViewerFragment extends BaseFragment implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Bundle keys read by parseArguments and bindListeners. The bundle reaches the fragment
     * through newInstance, which stores it with setArguments.
     */
    public final static String TOTAL_COUNT_KEY = "totalCount";
    public final static String OFFSET_KEY = "offset";
    public final static String IMAGE_ITEM_KEY = "imageItem";
    public final static String CAN_CHECK_ORI_IMG_KEY = "canCheckOriImg";
    public final static String CAN_CLICK_CLOSE_KEY = "canClickClose";
    public final static String WEBP_KEY = "webp";

    /**
     * Request codes for startActivityForResult. REQUEST_CODE_FORWARD is the code the share menu
     * item uses and the one onActivityResult matches when a forward returns.
     */
    public final static int REQUEST_CODE_CLOUD = 16538;
    public final static int REQUEST_CODE_FORWARD = 16539;
    public final static int REQUEST_CODE_PREVIEW = 16540;

    public final static int MAX_RETRY_COUNT = 3;

    /**
     * What ViewerMessageHandler posts for a delayed cast sync. scheduleMessage removes any pending
     * copy before posting a new one, and onDestroy clears it so no sync runs after teardown.
     */
    public static final int MESSAGE_ID_SYNC_CENTER = 1;

    public static Executor EXECUTOR = ThreadPools.getExecutor();

    /**
     * The only orientations handed to imageView.setOrientation. Callers first normalise an angle
     * with (angle + 360) % 360, so -90 becomes 270 and 360 becomes 0 before this list is checked.
     */
    public final static List<Integer> ROTATION_ANGLES = Arrays.asList(0, 90, 180, 270);

    /**
     * Path copied from the TopicImage. When that file exists, loadFromLocalPath shows it ahead of
     * any cache lookup or network request.
     */
    public String localPath;
    /**
     * Full-size image address: the item's imgUrl, or the rewritten preview address when imgUrl is
     * empty. It is the target of the HEAD size probe and the original download, and it keys the
     * progress listener.
     */
    public String imageUrl;
    /**
     * Comes from the WEBP_KEY argument and defaults to true when the key is absent. buildImageUrl
     * forwards it to ImageUrls.rewriteUrl.
     */
    public boolean webpEnabled;
    public View rootView;
    /**
     * The most recent save-to-collection upload. The close button and onBackPressed cancel it, and
     * the failure retry button runs execute on it again.
     */
    public FileUploadTask uploadTask;
    public StackFragment.FragmentListener imageCallback;
    /**
     * Low-resolution preview source kept across loads. Whenever it is non-null, loadImageFiles
     * passes it to setImage as the preview under the full file.
     */
    public ImageSource imageSource;
    public Activity hostActivity;
    public TopicImage topicImage;
    public String originalUrl;
    /**
     * The "jsonSrt" argument, defaulting to an empty string. Its msgId, groupids, puid and tuid
     * fields are copied into the report payload.
     */
    public String extraJson;
    /**
     * Output file of the image editor, set only when the user changed the image. Upload and cloud
     * save prefer it over savedFilePath. Both upload callbacks delete it and null it after any
     * non-empty response.
     */
    public String editedPath;
    public int screenHeight;
    public int pressState;
    public TextView reviewText;
    public TextSelectionHelper textCopier;
    public PreviewConfig previewConfig;
    public PelteMexPopup popupMenu;
    /**
     * View center captured when the image finishes loading. syncCenterPosition measures the
     * current pan relative to this point.
     */
    public PointF focusPoint;
    public AppCompatActivity pendingActivity;
    /**
     * Most recent view center. rotateImage re-centres on it and restoreInitialScale resets it to
     * focusPoint.
     */
    public PointF centerPoint;
    public GestureDetector gestureDetector;
    public ProgressDialog scanDialog;
    /**
     * Glide target of the running original-image download. The cancel button clears it to stop the
     * transfer.
     */
    public Target<File> glideTarget;
    public ImageChangeListener imageUpdateListener;
    /**
     * Address or path loaded first. It normally holds the screen-sized preview URL, becomes
     * imageUrl for small files, and is also the key sent with each cast sync.
     */
    public String cachePath;
    public int position;
    public int totalCount;
    public SubsamplingScaleImageView imageView;
    public ProgressBar loadingBar;
    public TextView indicatorText;
    /**
     * Absolute path of the file currently on screen, written only by loadImageFiles. Every menu
     * action works on this file and returns early while it is empty.
     */
    public String savedFilePath;
    public TextView errorText;
    public TextView retryButton;
    public View errorView;
    public TextView errorTextNoImage;
    public View retryLayout;
    public View checkOriginalView;
    public TextView progressText;
    public ImageView cancelButton;
    public SmartTouchLayout touchLayout;
    public View uploadView;
    public ProgressBar uploadProgressBar;
    public TextView closeButton;
    public TextView uploadProgressText;
    public View uploadingView;
    public View uploadSuccessView;
    /**
     * Read from the Codes.KEY_DISPLAY_MODE argument. For CODE_15 and CODE_53 downloads go through
     * Retrofit instead of Glide, onReady leaves the loading bar up, and a missing cache file is
     * not redirected to PathUtils.getImagePath.
     */
    public int displayMode;
    public View uploadFailView;
    public GifImageView gifView;
    public TextView failRetryButton;
    /**
     * Whether the view-original button may appear. parseImageItem forces it to false when
     * _fileSize reports under 200 KB, because the original is then loaded directly.
     */
    public boolean canCheckOrigin = false;
    /**
     * Byte size of the original as reported by the HEAD request or the _fileSize parameter.
     * downloadOriginalImage divides by it when the progress callback's max is -1.
     */
    public long originalSize = 0;
    // 二维码识别状态，-1代表未识别，0代表未识别到二维码，1代表识别到二维码
    public int recognitionState = -1;
    // 1代表竖屏，0代表横屏
    public int orientationMode = 1;
    /**
     * Debounces cast syncs. Its enabled flag is switched off while a finger is down or the viewer
     * is closing, and any message that arrives while it is off is dropped.
     */
    public ViewerMessageHandler messageHandler = new ViewerMessageHandler();
    /**
     * Permits exactly one automatic retry per load. A failed download clears it before retrying
     * itself once, and the manual retry buttons set it back to true.
     */
    public boolean allowRetry = true;
    /**
     * Set while a cast sync request is in flight. syncCenterPosition returns early while it is
     * true, so at most one adjust request runs at a time.
     */
    public boolean imageLoading = false;

    /**
     * One click listener shared by several views; it picks an action by comparing view identity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == progressText) {
                // The original is saved under the cache path of cachePath. A later
                // loadImageFromPath(cachePath) therefore finds it there and flags it as already
                // original, which skips another size probe.
                final String savePath = PathUtils.getCachePath(cachePath);
                downloadOriginalImage(savePath, originalSize);
            } else if (v == cancelButton) {
                // Cancelling stops the Glide target, drops the progress listener and deletes the
                // partial cache file. It then restores the button and re-runs fetchOriginalSize so
                // the size label is rebuilt.
                RequestManager glide = Glide.with(hostActivity);
                if (glide != null) {
                    glide.clear(glideTarget);
                    ProgressListenerManager.removeListener(imageUrl);
                    final String savePath = PathUtils.getCachePath(cachePath);
                    if (!StringUtils3.isNullOrEmpty(savePath)) {
                        File file = new File(savePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    cancelButton.setVisibility(View.GONE);
                    progressText.setEnabled(true);

                    fetchOriginalSize();
                }
            } else if (v == closeButton) {
                // Closing the upload panel also cancels the task, so its result callback does not
                // pop the panel back up.
                if (uploadTask != null) {
                    uploadTask.onCancelled();
                }
                uploadView.setVisibility(View.GONE);
            } else if (v == failRetryButton) {
                if (uploadTask != null) {
                    uploadTask.execute();
                }
            } else if (v == imageView || v == errorView || v == gifView) {
                messageHandler.setEnabled2(false);
                finishWithAnimation();
            } else if (v == reviewText) {
                openImageEditor();
            }
        }
    };

    /**
     * Holds {initial, minimum, maximum} scales from computeScales for the file on screen. Null
     * until the first file is shown, and restoreInitialScale does nothing while it is null.
     */
    public float[] initialScales = null;

    /**
     * EXIF rotation of the current file, reapplied by restoreInitialScale after it is normalised
     * into ROTATION_ANGLES.
     */
    public int exifRotation = 0;

    /**
     * The first long press runs QR decoding, which opens the menu when it finishes. Later presses
     * reuse the cached recognitionState. Returning true keeps the long press from also counting as
     * a click.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            pressState = 0;
            if (recognitionState == -1) {
                recognizeQrCode();
            } else {
                showMenu(recognitionState);
            }
            return true;
        }
    };

    // 加载成功和失败时调用的接口
    public SubsamplingScaleImageView.OnImageEventListener imageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onImageLoaded() {
            // Both points start at the loaded view center. This gives syncCenterPosition a zero
            // offset until the user pans.
            focusPoint = imageView.getCenter();
            centerPoint = imageView.getCenter();
        }

        @Override
        public void onPreviewLoadError(Exception e) {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onReady() {
            retryLayout.setVisibility(View.GONE);
            // In display modes CODE_15 and CODE_53 the Retrofit download path owns the loading
            // bar, so onReady only hides the retry layout.
            if (displayMode != Codes.CODE_15 && displayMode != Codes.CODE_53) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onPreviewReleased() {
        }

        @Override
        public void onTileLoadError(Exception e) {
        }
    };

    public float currentScale = 1;

    /**
     * Every pan or zoom reschedules the cast sync. The most recent scale is also cached for
     * rotateImage.
     */
    public SubsamplingScaleImageView.OnStateChangedListener stateListener = new SubsamplingScaleImageView.OnStateChangedListener() {
        @Override
        public void onCenterChanged(PointF newCenter, int origin) {
            scheduleMessage();
        }

        @Override
        public void onScaleChanged(float newScale, int origin) {
            currentScale = newScale;
            scheduleMessage();
        }
    };

    /**
     * FileUploadTask2 listener. It reads the boolean "result" field of the raw JSON. Success shows
     * the success view and failure shows the fail view, and either way the panel hides itself 1000
     * ms later.
     */
    public FileUploadTask2.UploadListener uploadCallback = new FileUploadTask2.UploadListener() {
        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            final String json = result.getRawData();
            if (StringUtils3.isNullOrEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optBoolean yields false when "result" is missing or not boolean, so such a
                // response takes the failure branch.
                boolean status = jsonObject.optBoolean("result");
                if (status) {
                    uploadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The edited copy is temporary and is removed after any parsed or unparsed response.
            // The early returns above for a finishing page or an empty response leave it on disk
            // and keep editedPath set.
            if (!StringUtils3.isEmpty(editedPath)) {
                File file = new File(editedPath);
                if (file.exists()) {
                    file.delete();
                }
                editedPath = null;
            }
        }

        @Override
        public void onStart() {
            uploadView.setVisibility(View.VISIBLE);
            uploadingView.setVisibility(View.VISIBLE);
            uploadFailView.setVisibility(View.GONE);
            uploadSuccessView.setVisibility(View.GONE);
            uploadProgressBar.setProgress(0);
            uploadProgressText.setText("");
        }

        @Override
        public void onProgress2(int progress, int total) {
            uploadProgressBar.setMax(total);
            uploadProgressBar.setProgress(progress);
            // The percentage is computed in double before truncation. For example, 512 of 2048
            // gives 0.25 * 100 = 25, displayed as "25%".
            uploadProgressText.setText((int) (progress * 1.0d / total * 100) + "%");
        }
    };

    /**
     * Listener for startUploadTask's FileUploadTask. On success the panel hides at once and the
     * returned file is added to the user's resources. On failure the fail view shows and the panel
     * hides after 1000 ms.
     */
    public FileUploadTask.UploadListener saveCallback = new FileUploadTask.UploadListener() {
        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            final String json = result.getRawData();
            if (StringUtils3.isNullOrEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                boolean status = jsonObject.optBoolean("result");
                if (status) {
                    uploadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);

                    // The full JSON response is passed on, and addToResources reads its "data"
                    // object.
                    addToResources(json);

                    loadingBar.setVisibility(View.GONE);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!StringUtils3.isEmpty(editedPath)) {
                File file = new File(editedPath);
                if (file.exists()) {
                    file.delete();
                }
                editedPath = null;
            }
        }

        @Override
        public void onStart() {
            uploadingView.setVisibility(View.VISIBLE);
            uploadFailView.setVisibility(View.GONE);
            uploadSuccessView.setVisibility(View.GONE);
            uploadProgressBar.setProgress(0);
            uploadProgressText.setText("");
        }

        // onStart in this listener never shows uploadView, so the panel first appears with the
        // first progress callback.
        @Override
        public void onProgress(int progress, int total) {
            uploadView.setVisibility(View.VISIBLE);
            uploadProgressBar.setMax(total);
            uploadProgressBar.setProgress(progress);
            uploadProgressText.setText((int) (progress * 1.0d / total * 100) + "%");
        }
    };

    /**
     * Handler bound to the thread that creates the fragment. scanQrCode uses it to bring the
     * decode result back from its worker thread.
     */
    public Handler handler = new Handler();

    private void loadImage() {
        // A local file ends the search, using cachePath as the preview when it exists as a file.
        if (loadFromLocalPath()) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        // Cache file for the full-size URL. downloadOriginalImage and loadWithFallback write
        // originals to cache paths through PathUtils.getCachePath.
        String savePath = PathUtils.getCachePath(imageUrl);
        File savedFile = new File(savePath);
        String filePath = extractFilePath(imageUrl);
        if (!StringUtils3.isEmpty(filePath) && new File(filePath).exists()) {
            showFileImage(new File(filePath));
            checkImmediateEdit();
        } else if (savedFile.exists()) {
            if (!StringUtils3.isEmpty(cachePath)) {
                loadImageFiles(savedFile, new File(cachePath));
            } else {
                showFileImage(savedFile);
            }
            checkImmediateEdit();
        } else if (previewConfig.getJustShowOriginImg() == 1) {
            loadWithFallback(savePath, savedFile);
        } else {
            // If cachePath is a local file, it is remembered as the preview source before loading,
            // so the later full-size display keeps it underneath.
            File cacheFile = new File(cachePath);
            if (cacheFile.isFile()) {
                imageSource = ImageSource.uri(Uri.fromFile(cacheFile));
            }
            loadImageFromPath(cachePath);
            // Modes CODE_15 and CODE_53 load the preview and also fetch or show the original right
            // away.
            if (displayMode == Codes.CODE_15 || displayMode == Codes.CODE_53) {
                loadWithFallback(savePath, savedFile);
            }
        }
    }

    /**
     * Decodes savedFilePath off the main thread. A null result records 0 and any decoded code
     * records 1, and the long-press menu then opens with or without the QR item. Errors are
     * ignored, so no menu appears in that case.
     */
    private void recognizeQrCode() {
        TaskExecutor.getInstance().execute(new BackgroundTask<com.google.zxing.Result>() {
            @Override
            public com.google.zxing.Result doInBackground() {
                return QrUtils.decodeQrFile(savedFilePath);
            }
        }).then(new TaskCallback<com.google.zxing.Result>() {
            @Override
            public void onComplete(com.google.zxing.Result result) {
                if (!isFinishing()) {
                    if (result == null) {
                        recognitionState = 0;
                    } else {
                        recognitionState = 1;
                    }
                    showMenu(recognitionState);
                }
            }

            @Override
            public void onError(Throwable reason) {

            }
        });
    }

    /**
     * Runs after every successful display. The flag is cleared before the editor opens, so only
     * the first image shown honours immediate edit.
     */
    private void checkImmediateEdit() {
        if (previewConfig.getImmediatelyEdit() == 1) {
            // 只编辑一次
            previewConfig.setImmediatelyEdit(0);
            openImageEditor();
        }
    }

    /**
     * Only HTTP or HTTPS addresses containing "star3" get the view-original button, through
     * updateCheckOriginal.
     */
    private boolean isStar3Url() {
        return CommonUtils2.isNotBlank(imageUrl) && imageUrl.toLowerCase().startsWith("http") && imageUrl.contains("star3");
    }

    /**
     * Asks for external storage write access before copying. Both kinds of denial show the same
     * toast and leave the page through onBackPressed.
     */
    private void saveImageToGallery() {
        new RxPermissions(this).requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Consumer<Permission>) permission -> {
            if (permission.granted) {
                saveImageToAlbum(savedFilePath);
            } else if (permission.shouldShowRequestPermissionRationale) {
                ToastUtils2.showToast(getContext(), com.fanzhou.R.string.public_permission_external_storage_failed);
                onBackPressed();
            } else {
                ToastUtils2.showToast(getContext(), com.fanzhou.R.string.public_permission_external_storage_failed);
                onBackPressed();
            }
        });
    }

    /**
     * Opens the cloud folder chooser. After a folder is chosen the file is saved there and any
     * editor activity kept in pendingActivity is finished. Cancelling only forgets that activity.
     */
    private void showDalneTiaDialog() {
        CloudChooseHelper.launch(getContext(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 targetFile, DalneTiaFile1 newFile) {
                saveToDalneTia(targetFile, newFile);
                // pendingActivity is set by the editor's save-to-cloud action just after this
                // chooser launches, so the chooser must return asynchronously for the editor to be
                // closed here.
                if (pendingActivity != null) {
                    pendingActivity.finish();
                    pendingActivity = null;
                }
            }

            @Override
            public void onCancel() {
                pendingActivity = null;
            }
        });
    }

    /**
     * Returns -1 when the platform has no status_bar_height dimension. computeScales then
     * subtracts -1, which makes the usable height one pixel taller than the screen.
     */
    private int getStatusBarHeight() {
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = -1;
        if (statusBarHeightId > 0) {
            statusHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusHeight;
    }

    /**
     * CLEAR_TOP brings back an existing bookshelf activity in the task instead of stacking a new
     * one.
     */
    private void openBookShelf() {
        Intent tonavigate = new Intent(getContext(), BookShelf.class);
        tonavigate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tonavigate);
    }

    /**
     * Launches the image editor on savedFilePath. Its menu depends on displayMode and the preview
     * config, and the callback routes the chosen action for the edited file. Nothing happens when
     * no file is on screen.
     */
    private void openImageEditor() {

        if (StringUtils3.isEmpty(savedFilePath)) {
            return;
        }

        File editFile = new File(savedFilePath);

        if (!editFile.exists()) {
            return;
        }

        String fileName = editFile.getName();

        // A fresh md5 name is used for each edit, so repeated edits never overwrite each other or
        // the source file.
        String md5Name = Md5Utils.md5(FileNameGenerator.generate());

        // The file name is swapped in place inside the full path. For example, /dir/a.jpg becomes
        // /dir/<md5>.jpg, so the output sits beside the source.
        String path = savedFilePath.replace(fileName, md5Name + ".jpg");

        // The order of labels here is the order of the editor menu, and the callback matches the
        // chosen action by these same localized strings.
        ArrayList<String> menuList = new ArrayList<>();
        menuList.add(getString(com.elnoren.mobile.R.string.image_edit_forward));

        if (displayMode == Codes.CODE_15) {
            menuList.add(getString(com.elnoren.mobile.R.string.image_edit_direct_send));
        }

        if (previewConfig.getReplace() == 1) {
            menuList.add(getString(com.elnoren.mobile.R.string.image_edit_replace_image));
        }

        menuList.add(getString(com.elnoren.mobile.R.string.image_edit_save_to_cloud));
        menuList.add(getString(com.elnoren.mobile.R.string.image_edit_save_image));

        EditorParams params = new EditorParams();
        params.setImagePath(savedFilePath);
        params.setOutputPath(path);
        params.setMenuList(menuList);
        params.setShowMenu(previewConfig.getShowOpt());

        // When the edit is unchanged the callback returns false. When it is changed, the edited
        // file either triggers the chosen action (showOpt 1) or is returned to the host activity
        // with the original URL as the result.
        ImageEditorLauncher.getInstance().launch(getContext(), params, new ImageEditorCallback() {
            @Override
            public boolean onEditFinished(AppCompatActivity activity, String filePath, boolean modified, String action) {
                if (modified) {
                    editedPath = filePath;
                    File editFile = new File(filePath);
                    // The path is recorded before it is validated, so editedPath may point to a
                    // file that does not exist when this branch returns.
                    if (StringUtils3.isEmpty(filePath) || !editFile.exists()) {
                        return true;
                    }
                    // With showOpt 1, cloud save and forward return true and leave the editor
                    // open. It is finished later through pendingActivity once the chooser or
                    // forward completes.
                    if (previewConfig.getShowOpt() == 1) {
                        if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_save_to_cloud), action)) {
                            // 保存到云盘
                            showDalneTiaDialog();
                            // Kept so that onChosen or onActivityResult can finish the editor once
                            // the save or forward is done.
                            pendingActivity = activity;
                            return true;
                        }
                        if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_forward), action)) {
                            // 转发
                            forwardImage(filePath, activity, 241);
                            return true;
                        }
                        if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_save_image), action)) {
                            // 保存至本地
                            saveImageToAlbum(filePath);
                        } else if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_replace_image), action)) {
                            // 替换原图
                            notifyImageChanged(filePath, position);
                        } else if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_direct_send), action)) {
                            // 直接发送
                            Intent intent = new Intent();
                            intent.putExtra("filePath", editedPath);
                            hostActivity.setResult(Activity.RESULT_OK, intent);
                            hostActivity.finish();
                        }
                    } else {
                        // Without editor options, the edited path and the original URL go back to
                        // the host as RESULT_OK and the whole viewer closes.
                        Intent intent = new Intent();
                        intent.putExtra("filePath", editedPath);
                        intent.putExtra("originalUrl", imageUrl);
                        hostActivity.setResult(Activity.RESULT_OK, intent);
                        hostActivity.finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sets up view-level helpers. These need hostActivity, so they run after onAttach and after
     * findViews.
     */
    private void initView() {
        // On notched screens the page indicator is pushed below the status bar area, keeping it
        // horizontally centred.
        if (NotchUtils.hasNotch(hostActivity)) {
            int notchHeight = NotchUtils.getStatusBarHeight(hostActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, notchHeight, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indicatorText.setLayoutParams(params);
        }
        screenHeight = DisplayUtils.getScreenHeight(getActivity());
        updateOrientation();
        textCopier = new TextSelectionHelper(this);
        // Double-tap zoom does not pass through the touch listener's ACTION_UP path, so it
        // schedules its own cast sync.
        gestureDetector = new GestureDetector(hostActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scheduleMessage();
                return super.onDoubleTap(e);
            }
        });
    }

    /**
     * Resolves the addresses for a plain image item and starts the permission-gated load. It runs
     * only from parseArguments when the item has at least one of imgUrl, litimg or localPath.
     */
    private void parseImageItem() {
        // The thumbnail URL is preferred and imgUrl is the fallback. Either one is then rewritten
        // to the screen size by buildImageUrl.
        String previewUrl = topicImage.getLitimg();
        if (StringUtils3.isEmpty(previewUrl)) {
            previewUrl = topicImage.getImgUrl();
        }
        previewUrl = buildImageUrl(previewUrl);

        cachePath = previewUrl;
        imageUrl = topicImage.getImgUrl();

        if (StringUtils3.isNullOrEmpty(imageUrl)) {
            imageUrl = cachePath;
        }

        // For example, _fileSize=150000 is below 204800, so the original is used as the first load
        // and the view-original option is turned off. A missing parameter (-1) leaves the preview
        // in place.
        int fileSize = parseFileSizeParam(imageUrl);
        if (fileSize != -1 && fileSize < 1024 * 200) {
            // 文件较小时直接加载原图，不再提供查看原图功能
            cachePath = imageUrl;
            canCheckOrigin = false;
        }

        // previewConfig must be set before loading, because loadImage reads getJustShowOriginImg
        // and getImmediatelyEdit.
        localPath = topicImage.getLocalPath();

        previewConfig = topicImage.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }

        // Every load path ends in loadImage, and only after WRITE_EXTERNAL_STORAGE has been
        // granted.
        loadImageWithPermission();
    }

    /**
     * Wires click, long-press, image-event and state listeners. When casting is active it also
     * adds a touch listener that syncs the view after real drags.
     */
    private void bindListeners() {
        // Defaults to true only when there are no arguments. A bundle without CAN_CLICK_CLOSE_KEY
        // reads false, so taps then do not close the page.
        boolean canClickClose = true;
        Bundle args = getArguments();
        // Long-press on the image or GIF opens the action menu, and swipe-to-exit is on while
        // pinch zoom on the touch layout is off.
        if (args != null) {
            canClickClose = args.getBoolean(CAN_CLICK_CLOSE_KEY);
        }
        progressText.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        if (canClickClose) {
            imageView.setOnClickListener(clickListener);
            errorView.setOnClickListener(clickListener);
            gifView.setOnClickListener(clickListener);
        }
        reviewText.setOnClickListener(clickListener);
        imageView.setOnImageEventListener(imageEventListener);
        touchLayout.setMoveExitEnable(true);
        touchLayout.setZoomEnable(false);
        imageView.setOnLongClickListener(longClickListener);
        gifView.setOnLongClickListener(longClickListener);
        imageView.setOnStateChangedListener(stateListener);
        // 检查投屏，如果有投屏，每一次都要同步视角
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            // Added only if casting is already active when listeners are bound; starting a cast
            // later does not install it.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public float downX;
                public float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    // On lift the sync handler is re-enabled. A movement under 5 dp on both axes
                    // counts as a tap and sends nothing.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        messageHandler.setEnabled2(true);
                        // 移动距离很小时视为点击，不同步
                        if (Math.abs(event.getX() - downX) < DisplayUtils.dpToPx(hostActivity, 5.0F)
                                && Math.abs(event.getY() - downY) < DisplayUtils.dpToPx(hostActivity, 5.0F)) {
                            return false;
                        }
                        scheduleMessage();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // While a finger is down the handler drops sync messages, so only the
                        // final position after lifting is sent.
                        messageHandler.setEnabled2(false);
                        downX = event.getX();
                        downY = event.getY();
                    }
                    // Returning false lets the image view still receive the event for its own pan
                    // and zoom handling.
                    return false;
                }
            });
        }
    }

    /**
     * computeScales reads orientationMode: 1 for portrait and any non-landscape value, 0 for
     * landscape.
     */
    private void updateOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 0;
        } else {
            orientationMode = 1;
        }
    }

    /**
     * Retry for a failed cloud lookup. It re-arms the one automatic download retry and asks the
     * repository for the object again.
     */
    private void showCloudRetryLayout() {
        loadingBar.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowRetry = true;
                loadCloudObject();
            }
        });
    }

    /**
     * Retry for a failed preview download. It re-arms the automatic retry and reloads cachePath
     * from scratch.
     */
    private void showRetryLayout() {
        loadingBar.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowRetry = true;
                loadImageFromPath(cachePath);
            }
        });
    }

    /**
     * Observes the repository for this image's resource and object ids, tied to the fragment
     * lifecycle. Loading states and errors are ignored, and only a successful non-null object is
     * applied.
     */
    private void loadCloudObject() {
        if (topicImage.getImageObject() != null) {
            DalneTiaRepository.getInstance().getCloudObject(topicImage.getImageObject().getResId(), topicImage.getImageObject().getObjectId())
                    .observe(this, new Observer<Resource2<CloudObject>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudObject> listResource2) {
                            if (listResource2 == null || listResource2.isLoading()) {
                                return;
                            }
                            if (listResource2.isSuccess()) {
                                CloudObject object = listResource2.data;
                                if (object != null) {
                                    applyCloudObject(object);
                                }
                            } else if (listResource2.isError()) {

                            }
                        }
                    });
        }
    }

    /**
     * Sends the current zoom and pan to the cast server. The pan is given as the offset of the
     * view center from focusPoint, expressed as a fraction of the source image size.
     */
    private void syncCenterPosition() {
        if (StringUtils3.isEmpty(cachePath)) {
            // 没有加载到图片
            return;
        }
        // Skips the update while an earlier adjust request is still in flight; the next pan or
        // zoom schedules another one.
        if (imageLoading) {
            return;
        }
        PointF viewerCenter = imageView.getCenter();
        if (viewerCenter == null) {
            return;
        }

        centerPoint = viewerCenter;
        final float xPercent;
        final float yPercent;
        final float viewerCenterX = viewerCenter.x;
        final float viewerCenterY = viewerCenter.y;

        int orientation = imageView.getOrientation();

        // Zero source dimensions mean no image is decoded yet, and the division below would not be
        // meaningful.
        if (imageView.getSWidth() == 0 || imageView.getSHeight() == 0) {
            return;
        }

        if (focusPoint == null) {
            return;
        }

        // At 90 or 270 degrees the screen axes map to the other source dimension. For example,
        // with sWidth 1000, sHeight 2000, orientation 0, focus (500,1000) and center (600,900),
        // xPercent = -100/1000 = -0.1 and yPercent = 100/2000 = 0.05.
        if (orientation == 90 || orientation == 270) {
            yPercent = (focusPoint.y - viewerCenterY) / imageView.getSWidth();
            xPercent = (focusPoint.x - viewerCenterX) / imageView.getSHeight();
        } else {
            yPercent = (focusPoint.y - viewerCenterY) / imageView.getSHeight();
            xPercent = (focusPoint.x - viewerCenterX) / imageView.getSWidth();
        }
        final float scale = imageView.getScale();

        // Builds a client whose converter keeps the raw JSON and lets DataParser fill in the
        // status before the result reaches the observer.
        try {
            ApiClients.interceptedBuilder()
                    .converter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            Result result = new Result<>();
                            result.setRawData(json);
                            DataParser.parseResultStatus(hostActivity, result);
                            return result;
                        }
                    }).baseUrl("https://x.service.example/")
                    .create(TopicApi.class)
                    .adjustImageZoomAndMove(cachePath, scale, xPercent, yPercent)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> resultResource2) {
                            // The loading state shows the bar and sets imageLoading. Success or
                            // error clears it, and a success whose status is not 1 shows the
                            // server message.
                            if (resultResource2.isLoading()) {
                                loadingBar.setVisibility(View.VISIBLE);
                                imageLoading = true;
                            } else if (resultResource2.isSuccess()) {
                                Result result = resultResource2.data;
                                if (result.getStatus() != 1) {
                                    Toasts.show(hostActivity, result.getMessage());
                                }
                                imageLoading = false;
                                loadingBar.setVisibility(View.GONE);
                            } else if (resultResource2.isError()) {
                                imageLoading = false;
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            imageLoading = false;
        }
    }

    /**
     * Leaves through the activity's back handling and then swaps the exit animation for a fade.
     */
    private void finishWithAnimation() {
        if (isFinishing()) {
            return;
        }
        getActivity().onBackPressed();
        getActivity().overridePendingTransition(com.elnoren.mobile.R.anim.fade_in, com.elnoren.mobile.R.anim.fade_out);
    }

    /**
     * Uploads a copy of the edited file if one exists, otherwise of the shown file. The copy is
     * made in the app's image directory under a display name, and progress is reported through
     * saveCallback.
     */
    private void startUploadTask() {
        String filePath = StringUtils3.isEmpty(editedPath) ? savedFilePath : editedPath;
        if (StringUtils3.isNullOrEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            File copy = getCacheFile(file);
            if (copy != null) {
                uploadTask = new FileUploadTask(copy, getContext());
                uploadTask.setListener(saveCallback);
                uploadTask.execute();
            }
        }

    }

    /**
     * Only runs while casting. Each call cancels the pending sync and posts a new one 200 ms
     * later, so a burst of pan events sends one request after the user pauses.
     */
    private void scheduleMessage() {
        if (ClassCastScreenManager.getInstance().getStatus() != 1) {
            return;
        }
        messageHandler.removeMessages(MESSAGE_ID_SYNC_CENTER);
        messageHandler.sendEmptyMessageDelayed(MESSAGE_ID_SYNC_CENTER, 200);
    }

    /**
     * Builds the view-original label. It either asks the server for Content-Length with a HEAD
     * request or reads the _fileSize URL parameter, then shows or hides the button based on the
     * size.
     */
    private void fetchOriginalSize() {

        if (isFinishing()) {
            return;
        }

        // getContentLength returns -1 when the header is absent, and any exception yields 0. Both
        // are at most 204800, so the button is hidden in those cases.
        if (previewConfig.getGetOriginSize() == 1) {
            // 从网络获取原图的大小
            TaskExecutor.getInstance().execute(new BackgroundTask<Integer>() {
                @Override
                public Integer doInBackground() {
                    int length;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(imageUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("HEAD");
                        length = connection.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                        length = 0;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return length;
                }
            }).then(new TaskCallback<Integer>() {
                @Override
                public void onComplete(Integer length) {
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        return;
                    }
                    // The button appears only above 200 KB, for example 350000 bytes gives
                    // "(341.8K)", and even then only for "star3" addresses through
                    // updateCheckOriginal.
                    if (length > 1024 * 200) {
                        progressText.setText(getString(com.elnoren.mobile.R.string.check_original_img) + "(" + formatFileSize(length) + ")");
                        originalSize = length;
                        updateCheckOriginal();
                    } else {
                        checkOriginalView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable reason) {
                }
            });
            // Runs right after the probe is queued, so the plain label shows first and the sized
            // label replaces it when the probe finishes.
            progressText.setText(com.elnoren.mobile.R.string.check_original_img);
        } else {
            // 尝试解析imgurl中的_fileSize参数
            int fileSize = parseFileSizeParam(imageUrl);
            // Unlike the HEAD path, any parsed size, however small, shows the sized label.
            if (fileSize != -1) {
                long size = fileSize;
                progressText.setText(getString(com.elnoren.mobile.R.string.check_original_img) + "(" + formatFileSize(size) + ")");
                originalSize = size;
                updateCheckOriginal();
            } else {
                progressText.setText(com.elnoren.mobile.R.string.check_original_img);
                checkOriginalView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when localPath exists and has been displayed, with cachePath as its preview
     * when that is also a file; loadImage then stops.
     */
    private boolean loadFromLocalPath() {
        if (!StringUtils3.isEmpty(localPath) && new File(localPath).exists()) {
            if (!StringUtils3.isEmpty(cachePath)) {
                loadImageFiles(new File(localPath), new File(cachePath));
            } else {
                loadImageFiles(new File(localPath), null);
            }
            checkImmediateEdit();
            return true;
        }
        return false;
    }

    /**
     * Hides the view-original row for any address that isStar3Url rejects, even when a size is
     * known.
     */
    private void updateCheckOriginal() {
        if (isStar3Url()) {
            checkOriginalView.setVisibility(View.VISIBLE);
        } else {
            checkOriginalView.setVisibility(View.GONE);
        }
    }

    /**
     * The cancel-slot button is labelled to go to the bookshelf and opens it. The confirm-slot
     * button is labelled cancel and only dismisses.
     */
    private void showAddedToBookshelfDialog() {
        new CustomerDialog(getContext()).setMessageRes(com.elnoren.mobile.R.string.already_add_to_bookshelf)
                .setCancelButton(com.elnoren.mobile.R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到书架
                        openBookShelf();
                    }
                }).setConfirmButton(com.elnoren.mobile.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * RxPermissions emits one Permission per requested name. Only a grant starts loadImage, and
     * both refusal kinds leave the page.
     */
    public void loadImageWithPermission() {
        new RxPermissions(this).requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Consumer<Permission>) permission -> {
            if (permission.granted) {
                loadImage();
            } else if (permission.shouldShowRequestPermissionRationale) {
                ToastUtils2.showToast(getContext(), com.fanzhou.R.string.public_permission_external_storage_failed);
                onBackPressed();
            } else {
                ToastUtils2.showToast(getContext(), com.fanzhou.R.string.public_permission_external_storage_failed);
                onBackPressed();
            }
        });
    }

    /**
     * Reads the page arguments and chooses how the image will be found: nothing to load, a cloud
     * object lookup, or direct addresses through parseImageItem.
     */
    public void parseArguments() {
        Bundle args = getArguments();
        if (args == null) {
            previewConfig = new PreviewConfig();
        }
        canCheckOrigin = args.getBoolean(CAN_CHECK_ORI_IMG_KEY, false);
        webpEnabled = args.getBoolean(WEBP_KEY, true);
        topicImage = (TopicImage) args.getParcelable(IMAGE_ITEM_KEY);
        position = args.getInt(OFFSET_KEY);
        totalCount = args.getInt(TOTAL_COUNT_KEY);
        displayMode = args.getInt(Codes.KEY_DISPLAY_MODE);
        extraJson = args.getString("jsonSrt", "");
        // With no image item, a default config is used and nothing is loaded.
        if (topicImage == null) {
            previewConfig = new PreviewConfig();
        } else if (topicImage.getConfig() != null && topicImage.getImageObject() != null) {
            previewConfig = topicImage.getConfig();
            loadCloudObject();
        } else if (StringUtils3.isEmpty(topicImage.getImgUrl()) && StringUtils3.isEmpty(topicImage.getLitimg())
                && StringUtils3.isEmpty(topicImage.getLocalPath())) {
            previewConfig = new PreviewConfig();
        } else {
            parseImageItem();
        }
        // Arithmetic runs before concatenation. Offset 0 of 5 gives 0 + 1 = 1 and then "1/5".
        indicatorText.setText(position + 1 + "/" + totalCount);
        if (previewConfig != null) {
            if (previewConfig.getShowReview() == 1) {
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For cloud images whose address is already resolved, tells the host viewer to send this
     * single image as preview info to the cast target and to show its cast controls.
     */
    public void initViewState() {
        if (topicImage != null && topicImage.getImageObject() != null && !StringUtils3.isEmpty(cachePath)) {
            List<String> photoList = new ArrayList<>();
            photoList.add(cachePath);
            if (getActivity() instanceof TopicImageViewerActivity) {
                ((TopicImageViewerActivity) getActivity()).sendPreviewInfo(1, 1, photoList, position);
                ((TopicImageViewerActivity) getActivity()).showCastControls();
            }
        }
    }

    /**
     * Returns the view to its initial scale and EXIF orientation, anchored at (0,0), using the
     * scales from the last loadImageFiles.
     */
    public void restoreInitialScale() {
        if (!isFinishing()) {
            float[] scales = initialScales;
            if (scales != null) {
                centerPoint = focusPoint;
                currentScale = scales[0];
                // For example, an EXIF rotation of 90 stays 90, while -90 would become 270 and
                // pass the ROTATION_ANGLES check.
                int rotation = (exifRotation + 360) % 360;
                if (ROTATION_ANGLES.contains(rotation)) {
                    imageView.setOrientation(rotation);
                }
                // Anchored at (0,0), like the initial ImageViewState in loadImageFiles, so the
                // reset matches the first display.
                imageView.setScaleAndCenter(initialScales[0], new PointF(0, 0));
            }
        }
    }

    /**
     * Rotates the image a quarter turn counter-clockwise, stepping 0 → 270 → 180 → 90 → 0, and
     * keeps the current zoom and center.
     */
    public void rotateImage() {
        int orientation = imageView.getOrientation();
        if (orientation == 0) {
            imageView.setOrientation(270);
        } else {
            // -1 means the library is following EXIF, so the orientation actually applied is used
            // as the starting angle.
            if (orientation == -1) {
                orientation = imageView.getAppliedOrientation();
            }
            // For example, applied 90 gives 0 and (0 + 360) % 360 = 0. Starting at 180 gives 90.
            orientation -= 90;
            int rotation = (orientation + 360) % 360;
            if (ROTATION_ANGLES.contains(rotation)) {
                imageView.setOrientation(rotation);
            }
        }
        // setOrientation resets the view, so scale and center are applied again to keep the user's
        // place.
        imageView.setScaleAndCenter(currentScale, centerPoint);
    }

    /**
     * A successful forward from the editor finishes that editor activity. pendingActivity is
     * cleared for any forward result, including cancellation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FORWARD) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = pendingActivity;
                if (activity != null) {
                    activity.finish();
                }
            }
            pendingActivity = null;
        } else if (requestCode == 993 && resultCode == 1) {
            // This request code with result 1 reports that an item was added to the bookshelf.
            showAddedToBookshelfDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Kept for Glide, dialogs and intents, which need a context before and after the view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * While the upload panel is showing, back only hides it and cancels the upload. The method
     * returns false on both paths.
     */
    @Override
    public boolean onBackPressed() {
        if (uploadView.getVisibility() == View.VISIBLE) {
            uploadView.setVisibility(View.GONE);
            if (uploadTask != null) {
                uploadTask.onCancelled();
            }
        } else {
            super.onBackPressed();
        }
        return false;
    }

    /**
     * After rotating the screen, the current file is shown again so computeScales can recompute
     * the scales for the new width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 0;
        } else {
            orientationMode = 1;
        }
        if (StringUtils3.isEmpty(savedFilePath)) {
            return;
        }
        showFileImage(new File(savedFilePath));
    }

    /**
     * Order matters: parseArguments writes to indicatorText and reviewText and may start loading
     * into the views, so findViews must run first. bindListeners needs the gesture detector that
     * initView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_image_viewer, container, false);
        findViews(view);
        parseArguments();
        initView();
        bindListeners();
        return view;
    }

    /**
     * Stops pending cast syncs, closes an open action menu and releases the shared editor
     * launcher. The progress listener is unregistered so no download progress reaches dead views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler.removeMessages(MESSAGE_ID_SYNC_CENTER);
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        ImageEditorLauncher.release();
        ProgressListenerManager.removeListener(imageUrl);
    }

    /**
     * Each animation frame blends the root background by the animator's 0..1 fraction over 300 ms.
     * Returning true lets the pending draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 背景由透明渐变为黑色
                rootView.setBackgroundColor(ColorUtils.blendColors((Float) animator.getAnimatedValue(), 0, 0xFF000000));
            }
        });
        animator.setDuration(300);
        animator.start();
        return true;
    }

    /**
     * Returns the integer value of the _fileSize query parameter, or -1. Invalid URLs, a missing
     * query or key, an empty value and non-numeric values all give -1; for example
     * "?a=1&_fileSize=150000" returns 150000.
     */
    private int parseFileSizeParam(String url) {
        try {
            if (!URLUtil.isValidUrl(url)) {
                return -1;
            }
            String query = new URL(url).getQuery();
            if (query != null) {
                String[] pairs = query.split("&");
                if (pairs != null) {
                    for (String pair : pairs) {
                        int index = pair.indexOf("=");
                        // A pair with no '=' is treated as a bare key. Such a key can match but
                        // has no value, so the loop moves on.
                        String key = index > 0 ? URLDecoder.decode(pair.substring(0, index), "UTF-8") : pair;
                        if (key.equals("_fileSize")) {
                            String value;
                            // ++index steps past the '=' and requires at least one character after
                            // it, so "_fileSize=" is skipped.
                            if (index > 0 && pair.length() > ++index) {
                                value = URLDecoder.decode(pair.substring(index), "UTF-8");
                            } else {
                                value = null;
                            }
                            if (!StringUtils3.isEmpty(value)) {
                                return Integer.parseInt(value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Removing the long-press listeners keeps the action menu from acting on an image that never
     * loaded.
     */
    private void showNoImageError(String message) {
        errorView.setVisibility(View.VISIBLE);
        if (imageView != null) {
            imageView.setOnLongClickListener(null);
        }
        if (gifView != null) {
            gifView.setOnLongClickListener(null);
        }
        errorTextNoImage.setText(message);
    }

    /**
     * Copies the file into the app's image directory under a millisecond-timestamp JPEG name and
     * inserts a MediaStore row pointing at it so it appears in the gallery.
     */
    private void saveImageToAlbum(String path) {
        try {
            File dir = AppStorage.getInstance().getDir("chaoxingmobile_images");
            File target = new File(dir, System.currentTimeMillis() + ".jpg");
            FileUtils2.copyFileTo(new File(path), target);
            ContentValues values = new ContentValues();
            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            values.put("mime_type", "image/jpeg");
            values.put("_data", target.getAbsolutePath());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Toasts.showText(getActivity(), getString(com.elnoren.mobile.R.string.preview_image_save));
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                Toasts.showText(getActivity(), "保存失败");
            }
        }
    }

    /**
     * Decodes on a plain thread behind a non-cancelable dialog. The result is posted back with a
     * fixed 1000 ms delay; a failed decode shows an alert, otherwise the text is copied.
     */
    private void scanQrCode(final String path) {
        scanDialog = new ProgressDialog(hostActivity, com.elnoren.mobile.R.style.ScanProgressDialog);
        scanDialog.setMessage("正在识别...");
        scanDialog.setCancelable(false);
        scanDialog.show();
        PopupManager.getInstance().register(scanDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final com.google.zxing.Result result = QrUtils.decodeQrFile(path);
                // The dialog is checked before dismissal because it may already be gone. Both
                // dialogs are registered with PopupManager.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scanDialog != null && scanDialog.isShowing()) {
                            scanDialog.dismiss();
                        }
                        if (result == null) {
                            AlertDialog dialog = new AlertDialog.Builder(hostActivity)
                                    .setTitle(com.fanzhou.R.string.cscan_tip)
                                    .setMessage(com.fanzhou.R.string.cscan_empty_result)
                                    .setPositiveButton(com.fanzhou.R.string.cscan_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                            PopupManager.getInstance().register(dialog);
                        } else {
                            copyText(result.getText());
                        }
                    }
                }, 1000);
            }
        }).start();
    }

    /**
     * Resolves a path or URL to a local file when one exists and shows it. Otherwise it downloads,
     * keeping the resolved cache path as the save target.
     */
    @SuppressLint("CheckResult")
    private void loadImageFromPath(String path) {
        retryLayout.setVisibility(View.GONE);
        boolean fromOriginCache = false;
        String filePath;
        // Anything starting with "/" or "file" is used as the path itself; other addresses are
        // mapped to cache locations.
        if (!path.startsWith("/") && !path.startsWith("file")) {
            filePath = extractFilePath(path);
            if (StringUtils3.isEmpty(filePath)) {
                filePath = PathUtils.getCachePath(path);
                // A hit here is the original saved by downloadOriginalImage, so no size probe is
                // needed afterwards.
                if (new File(filePath).exists()) {
                    fromOriginCache = true;
                } else if (displayMode != Codes.CODE_15 && displayMode != Codes.CODE_53) {
                    filePath = PathUtils.getImagePath(path);
                }
            }
        } else {
            filePath = path;
        }
        if (!StringUtils3.isNullOrEmpty(filePath) && new File(filePath).exists()) {
            showFileImage(new File(filePath));
            checkImmediateEdit();
            // The size probe runs only when the shown file may be a reduced copy.
            if (canCheckOrigin && !fromOriginCache) {
                fetchOriginalSize();
            }
        } else {
            // filePath may be null or missing here, and the downloaders skip saving when it is
            // empty.
            loadImageWithGlide(filePath, path);
        }
    }

    private void showToastMessage(String message) {
        Toasts.show(getActivity(), message);
    }

    /**
     * Turns the upload response's "data" object into a resource entry for the current account and
     * reports the collector's message as a toast.
     */
    private void addToResources(String json) {
        try {
            JSONObject object = new JSONObject(json);
            DalneTiaFile1 file = JsonParser.getInstance().fromJson(object.optString("data"), DalneTiaFile1.class);
            // Nameless uploads get a timestamp name such as 图片20240101120000.jpg.
            if (StringUtils3.isNullOrEmpty(file.getName())) {
                file.setName("图片" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
            }
            Resource resource = DalneTiaUtils.toResource(file, AccountManager.getInstance().getAccount());
            ResourceCollector.collectResource(getContext(), resource, new ResourceCollector.ResultCallback2() {
                @Override
                public void onResult(Result result) {
                    if (isFinishing()) {
                        return;
                    }
                    Toasts.showText(getActivity(), result.getMessage());
                }

                @Override
                public void onStart() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the long-press labels in display order. Edit appears only when the config allows it
     * and the file is not a GIF, and the QR item only when a code was recognised.
     */
    private List<String> buildMenuItems(int recognition) {
        List<String> names = new ArrayList<>();
        names.add(getResources().getString(com.elnoren.mobile.R.string.forward_shard));
        names.add(getResources().getString(com.elnoren.mobile.R.string.forward_copy));
        names.add(getString(com.elnoren.mobile.R.string.ocr_text_recognition));
        if (previewConfig.getEdit() == 1 && !FileHelper.isGif(new File(savedFilePath))) {
            names.add(getResources().getString(com.elnoren.mobile.R.string.common_edit_img));
        }
        names.add(getResources().getString(com.elnoren.mobile.R.string.save_cloud));
        names.add(getResources().getString(com.elnoren.mobile.R.string.save_image_to_gallery));
        if (recognition == 1) {
            names.add(getResources().getString(com.elnoren.mobile.R.string.extact_qr_code));
        }
        names.add(getResources().getString(com.elnoren.mobile.R.string.topic_Report));
        return names;
    }

    // 打开长按菜单，识别到二维码时增加提取二维码选项
    private void showMenu(int recognition) {
        if (isFinishing()) {
            return;
        }
        // A new popup per press; the field keeps it so onDestroy can dismiss it if it is still
        // showing.
        popupMenu = new PelteMexPopup();
        popupMenu.showOptions(getContext(), buildMenuItems(recognition));
        popupMenu.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                onMenuItemSelected(option);
            }

            @Override
            public void onCancel() {
            }
        });
        popupMenu.show(imageView);
    }

    /**
     * Matches the chosen label against the same localized strings buildMenuItems used, so every
     * branch depends on those strings being identical.
     */
    private void onMenuItemSelected(String option) {
        if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.forward_shard), option)) {
            // Sharing forwards a named copy from the app directory rather than the cache file. It
            // is started from this fragment, so the result comes back through onActivityResult.
            if (!TextUtils.isEmpty(savedFilePath) && new File(savedFilePath).isFile()) {
                File file = new File(savedFilePath);
                if (file.exists()) {
                    File copy = getCacheFile(file);
                    if (copy != null) {
                        forwardImage(copy.getAbsolutePath(), null, REQUEST_CODE_FORWARD);
                    }
                }
            } else {
                Toasts.showRes(hostActivity, com.elnoren.mobile.R.string.image_note_found);
            }
        } else if (StringUtils3.isEqual(getResources().getString(com.fanzhou.R.string.common_collection), option)) {
            startUploadTask();
        } else if (Objects.equals(getString(com.elnoren.mobile.R.string.ocr_text_recognition), option)) {
            try {
                // OCR opens only for an existing file, and any launch failure is caught and
                // logged.
                if (CommonUtils2.isNotBlank(savedFilePath) && new File(savedFilePath).exists()) {
                    Intent intent = new Intent(getContext(), OcrCropImageActivity.class);
                    intent.putExtra("image_path", savedFilePath);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.common_edit_img), option)) {
            openImageEditor();
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.save_cloud), option)) {
            showDalneTiaDialog();
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.save_image_to_gallery), option)) {
            saveImageToGallery();
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.extact_qr_code), option)) {
            // The QR item exists only after recognition succeeded. It decodes again so that the
            // text itself can be copied.
            if (!StringUtils3.isEmpty(savedFilePath)) {
                scanQrCode(savedFilePath);
            }
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.forward_copy), option)) {
            if (TextUtils.isEmpty(savedFilePath)) {
                return;
            }
            AttachmentPopupHelper.copyImage(hostActivity, savedFilePath);
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.topic_Report), option)) {
            if (topicImage != null && !TextUtils.isEmpty(topicImage.getImgUrl())) {
                // The md5 of imgUrl serves as the report source id. The payload holds the image
                // address and, if extraJson is present, its message and group fields.
                String sourceId = DigestUtils.md5(topicImage.getImgUrl());
                JSONObject object = new JSONObject();
                try {
                    object.put("image", topicImage.getImgUrl());
                    if (!TextUtils.isEmpty(extraJson)) {
                        JSONObject extra = new JSONObject(extraJson);
                        object.put("msgId", extra.optString("msgId"));
                        object.put("groupids", extra.optString("groupids"));
                        object.put("puid", extra.optString("puid"));
                        object.put("tuid", extra.optString("tuid"));
                    }
                    openGroupReport("image", sourceId, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String extractFilePath(String url) {
        if (StringUtils3.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("file://")) {
            try {
                return Uri.parse(url).getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Rewrites a URL to request screen-sized pixels, or the URL's own rw and rh when both are
     * positive and smaller than the screen on either axis.
     */
    public String buildImageUrl(String url) {
        int height = DisplayUtils.getScreenHeight(getActivity());
        int width = DisplayUtils.getScreenWidth(getActivity());
        int requestWidth = 0;
        int requestHeight;
        try {
            Uri uri = Uri.parse(url);
            String rw = uri.getQueryParameter("rw");
            String rh = uri.getQueryParameter("rh");
            // If rw parses but rh fails, requestHeight ends as 0 in the catch, so the URL size is
            // ignored.
            if (!StringUtils3.isNullOrEmpty(rw) && !StringUtils3.isNullOrEmpty(rh)) {
                requestWidth = Integer.parseInt(rw);
                requestHeight = Integer.parseInt(rh);
            } else {
                requestHeight = 0;
                requestWidth = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestHeight = 0;
        }
        // 地址中带有更小的尺寸时按该尺寸请求
        if (requestWidth > 0 && requestHeight > 0 && (requestWidth < width || requestHeight < height)) {
            // For example, a 1080x2340 screen with rw=800 and rh=600 requests 800x600, while
            // rw=2000 and rh=3000 keeps the screen size.
            height = requestHeight;
            width = requestWidth;
        }
        return ImageUrls.rewriteUrl(url, width, height, 0, webpEnabled);
    }

    /**
     * Downloads through Glide as a file for most display modes and hands modes CODE_15 and CODE_53
     * to Retrofit. Whenever a valid file comes back, it is copied to the save path and shown.
     */
    private void loadImageWithGlide(final String savePath, final String url) {
        if (FileUtils2.isContextInvalid(getActivity())) {
            return;
        }
        if (displayMode != Codes.CODE_15 && displayMode != Codes.CODE_53) {
            loadingBar.setVisibility(View.VISIBLE);
            RequestManager glide = Glide.with(hostActivity);
            RequestBuilder<File> fileRequestBuilder = glide.asFile();
            RequestOptions options = new RequestOptions();
            options.dontTransform().dontAnimate();
            // Changes the default options of the activity-wide RequestManager, so later Glide
            // loads for that activity also skip transforms and animations.
            glide.applyDefaultRequestOptions(options);
            fileRequestBuilder.load(url);
            fileRequestBuilder.listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    // The first failure retries once by itself. The second shows the manual retry
                    // layout.
                    if (allowRetry) {
                        allowRetry = false;
                        loadImageWithGlide(savePath, url);
                    } else {
                        showRetryLayout();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    if (!isAdded()) {
                        return false;
                    }
                    loadingBar.setVisibility(View.GONE);
                    // The resource is copied into the cache before it is shown, so later loads
                    // find it without the network.
                    if (resource != null && resource.isFile() && resource.exists()) {
                        if (!StringUtils3.isEmpty(savePath)) {
                            FileUtils2.copyFile(resource, new File(savePath));
                        }
                        showFileImage(resource);
                        checkImmediateEdit();
                    }
                    if (canCheckOrigin) {
                        fetchOriginalSize();
                    }
                    return false;
                }
            });
            fileRequestBuilder.submit();
            return;
        }
        loadImageWithRetrofit(savePath, url);
    }

    /**
     * Picks binary units from the size: 500 gives "500B", 1536 gives "1.5K" and 5242880 gives
     * "5.0M". Larger sizes use G with one decimal place.
     */
    public static String formatFileSize(long size) {
        float value = size;
        if (value < 1024.0F) {
            return size + "B";
        }
        return size < 1048576L ? String.format("%.1f", Float.valueOf(value / 1024.0F)) + "K"
                : size < 1073741824L ? String.format("%.1f", Float.valueOf(value / 1.048576E06F)) + "M"
                : String.format("%.1f", Double.valueOf(size / 1.073741824E09)) + "G";
    }

    /**
     * Downloads with the chat API instead of Glide. A 404 shows the not-exist message, and a
     * success is written to savePath on a background task and then shown.
     */
    private void loadImageWithRetrofit(final String savePath, final String url) {
        if (FileUtils2.isContextInvalid(getActivity())) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        // Non-HTTP addresses cannot be fetched here, so a toast is shown instead.
        if (!url.startsWith("http")) {
            ToastUtils2.showToast(getContext(), "图片预览地址出错了！");
            return;
        }
        ApiClients.forBaseUrl("https://apps.service.example/").create(ChatApi.class).downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (FileUtils2.isContextInvalid(getContext())) {
                    return;
                }
                // 404 is checked before success so a missing image gets its own message instead of
                // a retry.
                if (response.code() == 404) {
                    loadingBar.setVisibility(View.GONE);
                    showNoImageError(getString(com.elnoren.mobile.R.string.img_load_not_exist));
                } else if (response.isSuccessful()) {
                    if (!isAdded()) {
                        return;
                    }
                    // With an empty savePath nothing is written, so the body is not read and
                    // nothing is shown.
                    if (!StringUtils3.isEmpty(savePath)) {
                        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                            @Override
                            public Boolean doInBackground() {
                                try {
                                    FileHelper.writeStream(savePath, response.body().byteStream(), null);
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }).then(new TaskCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean saved) {
                                loadingBar.setVisibility(View.GONE);
                                if (saved) {
                                    File file = new File(savePath);
                                    showFileImage(file);
                                    checkImmediateEdit();
                                    if (canCheckOrigin) {
                                        fetchOriginalSize();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable reason) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (FileUtils2.isContextInvalid(getContext())) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                // A network failure retries once on its own. After that the no-image error
                // replaces the viewer.
                if (allowRetry) {
                    allowRetry = false;
                    loadImageWithRetrofit(savePath, url);
                } else {
                    showNoImageError(getString(com.elnoren.mobile.R.string.img_load_fail2));
                }
            }
        });
    }

    /**
     * Creates the page with its bundle; all other setup happens in onCreateView.
     */
    public static TopicImageViewerFragment newInstance(Bundle args) {
        TopicImageViewerFragment fragment = new TopicImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a file with no extra preview file; the stored imageSource may still be used as the
     * preview.
     */
    private void showFileImage(File savedFile) {
        loadImageFiles(savedFile, null);
    }

    private Button findButton(View view, int id) {
        return (Button) view.findViewById(id);
    }

    /**
     * Uses a resolved cloud object as the image's address, builds the screen-sized preview URL and
     * starts the normal load. If this page is the host's current image, it also sets up casting.
     */
    private void applyCloudObject(CloudObject cloudObject) {
        int standardHeight = ScreenUtils.getScreenHeight(getContext());
        int standardWidth = ScreenUtils.getScreenWidth(getContext());
        String previewUrl = ImageUrls.toSizedUrl(cloudObject.getHttp(), standardWidth, standardHeight);
        // A blank HTTP address means no image is reachable, so the cloud retry layout is shown.
        if (CommonUtils2.isBlank(cloudObject.getHttp())) {
            showCloudRetryLayout();
            return;
        }

        // topicImage is updated as well, so later actions such as report and forward see the
        // resolved addresses.
        topicImage.setLitimg(previewUrl);
        topicImage.setImgUrl(cloudObject.getHttp());

        cachePath = topicImage.getLitimg();

        imageUrl = topicImage.getImgUrl();

        localPath = topicImage.getLocalPath();

        previewConfig = topicImage.getConfig();

        loadImageWithPermission();

        // Casting setup runs only when the object ids show this page is the one the host is
        // currently displaying.
        if (getActivity() instanceof TopicImageViewerActivity) {
            TopicImage currentTopicImage = ((TopicImageViewerActivity) getActivity()).getCurrentTopicImage();
            if (currentTopicImage != null && currentTopicImage.getImageObject() != null
                    && Objects.equals(currentTopicImage.getImageObject().getObjectId(), cloudObject.getObjectid())) {
                initViewState();
            }
        }
    }

    /**
     * Binds every view by id. The upload panel starts hidden and the loading bar visible until a
     * load finishes.
     */
    private void findViews(View view) {
        loadingBar = (ProgressBar) view.findViewById(com.elnoren.mobile.R.id.pbLoading);
        loadingBar.setVisibility(View.VISIBLE);
        indicatorText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvIndicator);
        imageView = (SubsamplingScaleImageView) view.findViewById(com.fanzhou.R.id.ivImage);
        errorText = (TextView) view.findViewById(com.elnoren.mobile.R.id.error_text);
        retryButton = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_retry);
        errorView = view.findViewById(com.elnoren.mobile.R.id.vg_error_view2);
        errorTextNoImage = (TextView) view.findViewById(com.elnoren.mobile.R.id.error_text_no_image);
        retryLayout = view.findViewById(com.elnoren.mobile.R.id.rl_error_view);
        checkOriginalView = view.findViewById(com.elnoren.mobile.R.id.rlCheckOriginalImg);
        progressText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvProgress);
        cancelButton = (ImageView) view.findViewById(com.elnoren.mobile.R.id.ivCanncel);
        rootView = view.findViewById(com.elnoren.mobile.R.id.rootView);
        uploadView = view.findViewById(com.elnoren.mobile.R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = (ProgressBar) uploadView.findViewById(com.fanzhou.R.id.progress_bar);
        closeButton = (TextView) uploadView.findViewById(com.elnoren.mobile.R.id.btn_close);
        uploadProgressText = (TextView) uploadView.findViewById(com.fanzhou.R.id.tv_progress);
        uploadingView = uploadView.findViewById(com.elnoren.mobile.R.id.rl_upload);
        uploadSuccessView = uploadView.findViewById(com.elnoren.mobile.R.id.rl_upload_success);
        uploadFailView = uploadView.findViewById(com.elnoren.mobile.R.id.rl_upload_fail);
        failRetryButton = (TextView) uploadView.findViewById(com.elnoren.mobile.R.id.tv_fail_reload);
        failRetryButton.setText("上传失败");
        touchLayout = (SmartTouchLayout) view.findViewById(com.elnoren.mobile.R.id.fingerGroup);
        reviewText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvReview);
        gifView = (GifImageView) view.findViewById(com.elnoren.mobile.R.id.ivGifView);
    }

    /**
     * Shows the cached original when present, otherwise downloads imageUrl into the same cache
     * path.
     */
    private void loadWithFallback(String savePath, File savedFile) {
        if (savedFile.exists()) {
            showFileImage(savedFile);
        } else {
            // 从网络加载
            loadImageWithGlide(savePath, imageUrl);
        }
    }

    /**
     * Displays a file and records everything later steps use: savedFilePath, the EXIF rotation and
     * the three scales. GIFs go to gifView and other images to the tiling view.
     */
    private void loadImageFiles(File file, File previewFile) {
        if (!isFinishing() && file != null && file.exists()) {
            try {
                savedFilePath = file.getAbsolutePath();
                // The EXIF rotation feeds both the scale calculation and the swap of the preview
                // dimensions.
                int rotation = ImageUtils.getExifRotation(file.getAbsolutePath());
                exifRotation = rotation;
                BitmapFactory.Options options = decodeBounds(file);

                // Computed for GIFs too, so restoreInitialScale has values after any load.
                float[] scales = computeScales(options, rotation);
                initialScales = scales;
                if (FileHelper.isGif(file)) {
                    // GIF
                    gifView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    gifView.setImageURI(Uri.fromFile(file));
                } else {
                    // 非GIF图
                    gifView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Zoom limits are set before setImage so the first layout already uses this
                    // image's range.
                    imageView.setMinScale(scales[1]);
                    imageView.setMaxScale(scales[2]);
                    // 隐藏进度条
                    loadingBar.setVisibility(View.GONE);
                    imageView.setMinimumScaleType(3);
                    // Tiling is disabled, so the whole file is decoded as one bitmap rather than
                    // as tiles.
                    ImageSource imageSource = ImageSource.uri(Uri.fromFile(file)).tilingDisabled();
                    // The library needs the full image's dimensions when a preview is supplied.
                    // Width and height are swapped for 90 or 270 so they match the rotated image.
                    if (previewFile != null && previewFile.exists()) {
                        this.imageSource = ImageSource.uri(Uri.fromFile(previewFile));
                        if (rotation == 90 || rotation == 270) {
                            imageSource.dimensions(options.outHeight, options.outWidth);
                        } else {
                            imageSource.dimensions(options.outWidth, options.outHeight);
                        }
                        imageView.setImage(imageSource, this.imageSource, new ImageViewState(scales[0], new PointF(0, 0), -1));
                    } else if (this.imageSource != null) {
                        if (rotation == 90 || rotation == 270) {
                            imageSource.dimensions(options.outHeight, options.outWidth);
                        } else {
                            imageSource.dimensions(options.outWidth, options.outHeight);
                        }
                        imageView.setImage(imageSource, this.imageSource, new ImageViewState(scales[0], new PointF(0, 0), -1));
                    } else {
                        // Without a preview, the EXIF rotation is passed directly as the initial
                        // orientation.
                        imageView.setImage(imageSource, new ImageViewState(scales[0], new PointF(0, 0), rotation));
                    }
                    imageView.setDoubleTapZoomStyle(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a file into the app's image directory under the cloud preview name or a timestamp
     * name. It returns null, without copying, when it had to create the directory.
     */
    private File getCacheFile(File file) {

        File dir = AppStorage.getInstance().getDir("chaoxingmobile_images");

        if (!dir.exists()) {

            dir.mkdirs();

            return null;
        }

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();

        String fileName;

        // The timestamp name is used unless the cloud object has a non-empty preview name.
        if (topicImage == null) {
            fileName = "图片" + timeStampFormat.format(date) + ".jpg";
        } else {
            if (topicImage.getImageObject() == null) {
                fileName = "图片" + timeStampFormat.format(date) + ".jpg";
            } else {
                if (!StringUtils3.isEmpty(topicImage.getImageObject().getPreviewName())) {
                    fileName = topicImage.getImageObject().getPreviewName();
                } else {
                    fileName = "图片" + timeStampFormat.format(date) + ".jpg";
                }
            }
        }

        File copyFile = new File(dir, fileName);
        // A preview name whose canonical path leaves the directory, for example one containing
        // "../", falls back to the timestamp name.
        if (!isInsideDir(dir, copyFile)) {
            copyFile = new File(dir, "图片" + timeStampFormat.format(date) + ".jpg");
        }

        FileUtils2.copyFile(file, copyFile);

        return copyFile;
    }

    /**
     * Compares canonical paths and adds a separator, so a sibling such as images2 does not pass as
     * inside images. IO errors return false.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The directory itself does not count, because the target must start with the base
            // followed by a separator.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads imageUrl with Glide and shows percent progress on progressText. When done, it
     * copies the file to savePath, shows it and hides the view-original row. The request target is
     * kept so the cancel button can stop it.
     */
    private void downloadOriginalImage(final String savePath, final long totalSize) {
        if (cancelButton.getVisibility() == View.GONE) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        progressText.setText("0%");
        progressText.setEnabled(false);
        // Progress is keyed by imageUrl, so removing that key in onLoadFailed, cancel or onDestroy
        // detaches this listener.
        ProgressListenerManager.addListener(imageUrl, new ProgressListener() {
            @Override
            public void onProgress(long current, long max, boolean done) {
                // 拿不到总长度时使用预先得到的原图大小
                int progress = (int) (current * 100.0f / (max == -1 ? totalSize : max));
                // For example, 512000 read with max -1 and a known size of 1024000 gives 50%.
                progressText.setText(progress + "%");
                if (done) {
                    ProgressListenerManager.removeListener(imageUrl);
                    checkOriginalView.setVisibility(View.GONE);
                }
            }
        });
        RequestManager glide = Glide.with(hostActivity);
        RequestBuilder<File> fileRequestBuilder = glide.asFile();
        RequestOptions options = new RequestOptions();
        options.dontTransform().dontAnimate();
        glide.applyDefaultRequestOptions(options);
        fileRequestBuilder.load(imageUrl);
        fileRequestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (!isAdded()) {
                    return false;
                }
                if (isFinishing()) {
                    return false;
                }
                // A valid file replaces the shown image at full resolution and overwrites
                // savePath.
                if (resource != null && resource.isFile() && resource.exists()) {
                    if (!StringUtils3.isEmpty(savePath)) {
                        FileUtils2.copyFile(resource, new File(savePath));
                    }
                    showFileImage(resource);
                    checkOriginalView.setVisibility(View.GONE);
                } else {
                    // Without a usable file the button returns to its idle state and the size
                    // label is rebuilt.
                    cancelButton.setVisibility(View.GONE);
                    progressText.setEnabled(true);
                    fetchOriginalSize();
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                ProgressListenerManager.removeListener(imageUrl);
                return false;
            }
        });
        // submit starts the request without a view, so the result arrives only through the
        // listener above.
        glideTarget = fileRequestBuilder.submit();
    }

    /**
     * Opens the report screen with the current account's uid and puid plus the given type, source
     * id and content in an "args" bundle.
     */
    private void openGroupReport(String type, String sourcesrc, String context) {
        Intent intent = new Intent(hostActivity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putString("sourceIdstr", sourcesrc);
        bundle.putString("sourceContent", context);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * inJustDecodeBounds fills outWidth and outHeight without decoding pixels. An unreadable file
     * leaves both at 0.
     */
    private BitmapFactory.Options decodeBounds(File resource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
        return options;
    }

    // 返回初始缩放、最小缩放和最大缩放
    private float[] computeScales(BitmapFactory.Options options, int rotation) {
        // The available height is the screen height minus the status bar.
        int viewWidth = DisplayUtils.getScreenWidth(getActivity());
        int statusBarHeight = getStatusBarHeight();
        int viewHeight = DisplayUtils.getScreenHeight(getActivity()) - statusBarHeight;
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // Width and height are swapped unless the rotation falls in (0,90] or (180,270]. So for 0
        // and 180 imageWidth holds the file's height and imageHeight its width.
        if ((rotation <= 0 || rotation > 90) && (rotation <= 180 || rotation > 270)) {
            int temp = imageHeight;
            imageHeight = imageWidth;
            imageWidth = temp;
        }
        options.inJustDecodeBounds = false;
        // Zero dimensions fall through to {1,1,1}.
        if (imageWidth != 0 && imageHeight != 0) {
            float xScale;
            float yScale;
            float maxScale;
            // Portrait with a tall image, for example a 1000x4000 file at rotation 0 with a
            // 1080x2120 view: xScale 1.08 fills the width, yScale min(0.53, 1.08) = 0.53 fits the
            // whole height, and max is max(1.59, 2.16) = 2.16.
            if (imageWidth >= viewHeight) {
                if (orientationMode == 1) {
                    xScale = (float) viewWidth / imageHeight;
                    yScale = Math.min((float) viewHeight / imageWidth, xScale);
                    maxScale = Math.max(3 * yScale, 2 * xScale);
                } else {
                    yScale = (float) viewHeight / imageWidth;
                    maxScale = Math.max(3 * yScale, (float) viewWidth / imageHeight);
                    xScale = yScale;
                }
            } else {
                // Portrait with a shorter image, for example 540x800 at rotation 0: xScale 2.0,
                // yScale min(2.65, 2.0) = 2.0, max 6.0.
                if (orientationMode == 1) {
                    xScale = (float) viewWidth / imageHeight;
                    yScale = Math.min((float) viewHeight / imageWidth, xScale);
                } else {
                    // In landscape, both initial and minimum scale become the smaller of the two
                    // fit ratios, so the whole image fits inside the view.
                    float heightScale = (float) viewHeight / imageWidth;
                    xScale = (float) viewWidth / imageHeight;
                    if (!(heightScale > xScale)) {
                        xScale = heightScale;
                    }
                    yScale = Math.min(heightScale, xScale);
                }
                maxScale = yScale * 3;
            }
            return new float[]{xScale, yScale, maxScale};
        }
        return new float[]{1, 1, 1};
    }

    /**
     * Builds forward data for one local file, also carrying the preview URL unless the config is
     * originals-only, and starts forwarding in mode 2.
     */
    private void forwardImage(String savePath, AppCompatActivity activity, int requestCode) {
        List<ForwardPictureInfo> imageItems = new ArrayList<>();
        ForwardPictureInfo imageItem = new ForwardPictureInfo();
        imageItem.setLocalPath(savePath);
        if (previewConfig.getJustShowOriginImg() != 1) {
            imageItem.setImgUrl(cachePath);
        }
        imageItems.add(imageItem);

        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(imageItems);
        // When an editor activity is passed in, it receives the result. Otherwise the result comes
        // back to this fragment's onActivityResult.
        startForward(activity, 2, sourceData, null, requestCode);
    }

    public void startForward(AppCompatActivity activity, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachment,
                             int requestCode) {
        Intent intent = new Intent(hostActivity, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachment);
        intent.putExtras(bundle);
        // Starting from the editor keeps it on the back stack while the forward screen is open.
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Saves a copy of the edited file if one exists, otherwise of the shown file, into the chosen
     * cloud folder and toasts the saver's message.
     */
    private void saveToDalneTia(DalneTiaFile1 targetFile, DalneTiaFile1 newFile) {
        String filePath = StringUtils3.isEmpty(editedPath) ? savedFilePath : editedPath;
        if (StringUtils3.isNullOrEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            File copy = getCacheFile(file);
            if (copy != null) {
                DalneTiaSaver.getInstance(getActivity()).saveFile(getActivity(), copy, targetFile, newFile, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onSaveResult(int status, String message) {
                        Toasts.show(getActivity(), message);
                    }
                });
            }
        }
    }

    /**
     * The listener hears about the replacement only when editor options are enabled, but the new
     * file is shown in every case.
     */
    public void notifyImageChanged(String path, int position) {
        if (imageUpdateListener != null && previewConfig.getShowOpt() == 1) {
            imageUpdateListener.onImageChanged(path, position);
        }
        showFileImage(new File(path));
    }

    /**
     * Opens this app's system details screen, using the application package name.
     */
    private void openAppSettings(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent appSettingsIntent = new Intent();
            appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.fromParts("package", AppContext.get().getPackageName(), null));
            activity.startActivity(appSettingsIntent);
        }
    }

    /**
     * Passes the decoded QR text to the selection helper for copying.
     */
    public void copyText(CharSequence selectedText) {
        String text = selectedText.toString();
        textCopier.copy(text);
    }

    public void setImageChangeListener(ImageChangeListener listener) {
        imageUpdateListener = listener;
    }

    /**
     * Puts value on the clipboard as HTML clip data, with tag as the HTML version. A null value is
     * stored as an empty string.
     */
    private void copyToClipboard(Context context, String tag, String value) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newHtmlText("HTML Text", (value == null) ? "" : value, tag));
    }

    /**
     * Receives the path of a replacement image and the page position it belongs to.
     */
    public interface ImageChangeListener {
        void onImageChanged(String path, int position);
    }

    /**
     * Runs the debounced cast sync on the handler's thread. It tells the host viewer whether the
     * image is at minimum scale and then sends the current position.
     */
    public class ViewerMessageHandler extends Handler {

        /**
         * Switched off while a finger is down or the page is closing. Messages that arrive then
         * are discarded, not held back.
         */
        public boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Exact float equality with the minimum scale picks mode 0; any other scale picks mode 1
         * for the zoom button and the pending loads.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isEnabled()) {
                return;
            }
            if (imageView.getScale() == imageView.getMinScale()) {
                if (getActivity() instanceof TopicImageViewerActivity) {
                    ((TopicImageViewerActivity) getActivity()).setZoomButtonEnabled(0, true);
                    ((TopicImageViewerActivity) getActivity()).adjustPendingLoads(0);
                }
            } else if (getActivity() instanceof TopicImageViewerActivity) {
                ((TopicImageViewerActivity) getActivity()).setZoomButtonEnabled(1, true);
                ((TopicImageViewerActivity) getActivity()).adjustPendingLoads(1);
            }
            // The host state is updated first; the server sync may then return early on its own
            // guards.
            syncCenterPosition();
        }

        /**
         * Named setEnabled2 and used for both disabling and re-enabling.
         */
        public void setEnabled2(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Glide cache key that combines a text with another key, so the same wrapped key gets separate
     * cache entries for different texts.
     */
    public class SignatureCacheKey implements Key {
        public final String signatureText;
        public final Key cacheKey;

        public SignatureCacheKey(String signatureText, Key cacheKey) {
            this.signatureText = signatureText;
            this.cacheKey = cacheKey;
        }

        /**
         * Writes the UTF-8 bytes of the text and then the wrapped key, so both parts shape the
         * disk cache digest.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            try {
                messageDigest.update(signatureText.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cacheKey.updateDiskCacheKey(messageDigest);
        }

        /**
         * Equal only for the same class with equal text and an equal wrapped key. This matches
         * hashCode, which keys must keep in step for cache lookups.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || SignatureCacheKey.class != o.getClass()) return false;

            SignatureCacheKey other = (SignatureCacheKey) o;

            if (!signatureText.equals(other.signatureText)
                    || !cacheKey.equals(other.cacheKey)) {
                return false;
            }

            return true;
        }

        /**
         * Combines the two hashes with the usual 31 multiplier, so equal keys hash equally.
         */
        @Override
        public int hashCode() {
            int result = signatureText.hashCode();
            result = 31 * result + cacheKey.hashCode();
            return result;
        }
    }

}
